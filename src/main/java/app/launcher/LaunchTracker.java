/*
 * Keeps per-app launch records (a LaunchSet plus a map of last launch times) keyed by component
 * and user profile. Clicks arrive through onItemClick, which filters them and records a copied
 * intent. Readers then build drawer usage, a newest-first list or a sorted recent list from those
 * records. Every access holds lock and first calls awaitReady, which blocks until ready is true.
 * The constructor submits LoadRecentTask, and nothing in this class sets ready, so it has to be
 * set, and lock notified, from outside.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Intent;
import android.view.View;

import com.android.launcher3.Launcher;
import com.qualemex.launcher.preferences.SettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LaunchTracker
{
    /**
     * Sorts newest first by comparing the second value to the first: timestamps 100 and 200 sort
     * as 200, then 100.
     */
    private static final Comparator<Map.Entry<AppLaunchKey, Long>> recentOrder = new Comparator<Map.Entry<AppLaunchKey, Long>>()
    {
        public int compare(Map.Entry<AppLaunchKey, Long> first, Map.Entry<AppLaunchKey, Long> second)
        {
            return ((Long) second.getValue()).compareTo((Long) first.getValue());
        }
    };
    HashMap<AppLaunchKey, Long> launchTimes;
    final Launcher launcher;
    LaunchSet<AppLaunchKey> launches;
    private final String permission;
    boolean ready = false;
    Object lock = new Object();

    public LaunchTracker(Launcher launcher)
    {
        this.launcher = launcher;
        this.permission = this.launcher.getResources().getString(R.string.receive_launch_broadcasts_permission);
        Utilities.THREAD_POOL_EXECUTOR.submit(new LoadRecentTask(this));
    }

    /**
     * Callers already hold lock; wait() releases it so another thread can fill the data and set
     * ready. The loop re-checks after each wakeup, and an interrupt is swallowed, so the wait
     * continues.
     */
    void awaitReady()
    {
        synchronized (this.lock)
        {
            if (!this.ready) {}
            while (!this.ready) {
                try
                {
                    this.lock.wait();
                }
                catch (InterruptedException e) {}
            }
            return;
        }
    }

    public void recordLaunch(Intent intent)
    {
        if (!ClickSource.shouldRecord(intent)) {
            return;
        }
        // The profile comes from the "profile" long extra, with -1 passed as the fallback when the
        // extra is missing.
        AppLaunchKey launchKey = new AppLaunchKey(intent.getComponent(), UserProfileManager.getInstance(this.launcher).getItemById(intent.getLongExtra("profile", -1L)));
        synchronized (this.lock)
        {
            awaitReady();
            // A repeat launch of the same key replaces its time with the newer one.
            this.launches.add(launchKey);
            this.launchTimes.put(launchKey, Long.valueOf(System.currentTimeMillis()));
            return;
        }
    }

    public void onItemClick(View view, Intent intent, ClickSource source)
    {
        // Ignores missing intents or components, and any component in the launcher's own package,
        // except the settings activity, which is still recorded.
        if ((intent == null) || (intent.getComponent() == null) || ((!SettingsActivity.componentName.equals(intent.getComponent())) && ("com.qualemex.launcher".equals(intent.getComponent().getPackageName())))) {
            return;
        }
        // Works on a copy so clearing the source bounds does not change the caller's intent.
        Intent launchIntent = new Intent(intent);
        launchIntent.setSourceBounds(null);
        recordLaunch(launchIntent);
        // After recording, a ClickRefreshTask runs on the shared pool.
        Utilities.THREAD_POOL_EXECUTOR.submit(new ClickRefreshTask(this));
    }

    /**
     * Gives the drawer's apps their launch count and last launch time, which the drawer search
     * orders them by (SearchUtils.itemComparator).
     */
    public void copyUsageTo(List<ItemDisplay> items)
    {
        synchronized (this.lock)
        {
            awaitReady();
            // Flattens the LaunchSet entries into key to count, so each app needs one map lookup.
            HashMap<AppLaunchKey, Integer> counts = new HashMap<>();
            for (LaunchSet.LaunchEntry<AppLaunchKey> entry : this.launches.entries()) {
                counts.put(entry.getElement(), entry.getCount());
            }
            for (ItemDisplay item : items) {
                if (item instanceof AppItem) {
                    AppItem app = (AppItem) item;
                    Long time = this.launchTimes.get(app.getIconKey());
                    Integer count = counts.get(app.getIconKey());
                    // Apps with no recorded time or count get 0 for both; items that are not
                    // AppItem are left untouched.
                    app.lastUsed = time == null ? 0 : time;
                    app.useCount = count == null ? 0 : count;
                }
            }
        }
    }

    public List<AppLaunchKey> getLaunchesByTime()
    {
        ArrayList<AppLaunchKey> byTime = new ArrayList<>();
        synchronized (this.lock)
        {
            awaitReady();
            // Sorts a snapshot, so the time map is never reordered and the returned list belongs
            // to the caller.
            ArrayList<Map.Entry<AppLaunchKey, Long>> entries = new ArrayList<>(this.launchTimes.entrySet());
            Collections.sort(entries, recentOrder);
            Iterator<Map.Entry<AppLaunchKey, Long>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                byTime.add(iterator.next().getKey());
            }
        }
        return byTime;
    }

    public List<AppLaunchKey> getRecentLaunches()
    {
        ArrayList<AppLaunchKey> recent = new ArrayList<>();
        synchronized (this.lock)
        {
            awaitReady();
            LaunchSet.LaunchEntry[] entries = (LaunchSet.LaunchEntry[]) this.launches.entries().toArray(new LaunchSet.LaunchEntry[0]);
            // The order is decided entirely by Comparators.EntryOrder; only the elements of the
            // sorted entries are returned.
            Arrays.sort(entries, Comparators.EntryOrder.INSTANCE);
            Iterator iterator = Streams.from(Arrays.asList(entries)).elements().iterator();
            while (iterator.hasNext()) {
                recent.add((AppLaunchKey) iterator.next());
            }
        }
        return recent;
    }
}
