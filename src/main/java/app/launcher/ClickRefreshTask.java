package app.launcher;

import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Stores a LaunchTracker's history after a launch, so the recent and most launched apps are
 * still known after a restart. Runs on a background thread.
 */
final class ClickRefreshTask implements Runnable {
    /** The preferences file of the history, read back by LoadRecentTask. */
    static final String PREFS_NAME = "launch_history";

    private final LaunchTracker tracker;

    ClickRefreshTask(final LaunchTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        final HashMap<AppLaunchKey, Integer> counts = new HashMap<>();
        final HashMap<AppLaunchKey, Long> times;
        synchronized (tracker.lock) {
            tracker.awaitReady();
            for (final LaunchSet.LaunchEntry<AppLaunchKey> entry : tracker.launches.entries()) {
                counts.put(entry.getElement(), entry.getCount());
            }
            times = new HashMap<>(tracker.launchTimes);
        }
        final UserProfileManager users = UserProfileManager.getInstance(tracker.launcher);
        final SharedPreferences.Editor editor = tracker.launcher.getSharedPreferences(PREFS_NAME, 0).edit().clear();
        for (final AppLaunchKey key : times.keySet()) {
            final Integer count = counts.get(key);
            editor.putString(key.componentName.flattenToString() + "#" + users.getSizeBytes(key.user),
                    (count == null ? 0 : count) + ":" + times.get(key));
        }
        editor.apply();
    }
}
