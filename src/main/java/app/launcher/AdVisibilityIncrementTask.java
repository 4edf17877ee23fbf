/*
 * Runnable that counts one more sighting of an ad key in the tracker's visibleAdCounts map, after
 * the tracker's thread check and a non-null check on the key. The first key in an empty map sets
 * firstVisibleTime. Each newly added key also gets its first timestamp stored in adTimestamps.
 */
package app.launcher;

import com.google.android.gms.common.internal.Preconditions;

public final class AdVisibilityIncrementTask implements Runnable {
    private String adKey;
    private AdVisibilityTracker store;
    private long timestamp;

    @Override
    public final void run() {
        AdVisibilityTracker adVisibilityTracker = this.store;
        String adKey = this.adKey;
        long timestamp = this.timestamp;
        adVisibilityTracker.checkThread();
        Preconditions.checkNotNull(adKey);
        // An empty map means no ad was counted yet, so this timestamp becomes the start of the
        // visible period even if the key is later refused.
        if (adVisibilityTracker.visibleAdCounts.isEmpty()) {
            adVisibilityTracker.firstVisibleTime = timestamp;
        }
        Integer count = adVisibilityTracker.visibleAdCounts.get(adKey);
        if (count != null) {
            adVisibilityTracker.visibleAdCounts.put(adKey, Integer.valueOf(count.intValue() + 1));
        } else if (adVisibilityTracker.visibleAdCounts.size() >= 100) {
            adVisibilityTracker.getLogger().error().log("Too many ads visible");
        } else {
            adVisibilityTracker.visibleAdCounts.put(adKey, Integer.valueOf(1));
            // The timestamp is stored only on a key's first sighting, so later increments keep the
            // original time.
            adVisibilityTracker.adTimestamps.put(adKey, Long.valueOf(timestamp));
        }
    }

    public AdVisibilityIncrementTask(AdVisibilityTracker store, String adKey, long timestamp) {
        this.store = store;
        this.adKey = adKey;
        this.timestamp = timestamp;
    }
}
