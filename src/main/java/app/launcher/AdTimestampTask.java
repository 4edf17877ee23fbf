/*
 * Runnable that passes a captured timestamp to the tracker's recordTimestamp, deferring that call
 * until run is invoked.
 */
package app.launcher;

final class AdTimestampTask implements Runnable {
    private AdVisibilityTracker store;
    private long timestamp;

    @Override
    public final void run() {
        this.store.recordTimestamp(this.timestamp);
    }

    AdTimestampTask(AdVisibilityTracker store, long timestamp) {
        this.store = store;
        this.timestamp = timestamp;
    }
}
