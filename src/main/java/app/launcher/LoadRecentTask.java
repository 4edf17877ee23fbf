package app.launcher;

import android.content.ComponentName;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the stored launch history (see ClickRefreshTask) into a LaunchTracker on a background
 * thread, then wakes the readers that wait for it.
 */
final class LoadRecentTask implements Runnable {
    private final LaunchTracker tracker;

    LoadRecentTask(final LaunchTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        final LaunchSet<AppLaunchKey> launches = new LaunchSet<>();
        final HashMap<AppLaunchKey, Long> launchTimes = new HashMap<>();
        try {
            final SharedPreferences prefs = tracker.launcher.getSharedPreferences(ClickRefreshTask.PREFS_NAME, 0);
            final UserProfileManager users = UserProfileManager.getInstance(tracker.launcher);
            for (final Map.Entry<String, ?> stored : prefs.getAll().entrySet()) {
                // Key "component#userSerial", value "count:time"; entries of removed users or in
                // another shape are skipped.
                final String key = stored.getKey();
                final int hash = key.lastIndexOf('#');
                if (hash < 0 || !(stored.getValue() instanceof String)) {
                    continue;
                }
                final ComponentName component = ComponentName.unflattenFromString(key.substring(0, hash));
                final String[] value = ((String) stored.getValue()).split(":");
                if (component == null || value.length != 2) {
                    continue;
                }
                try {
                    final ProfileHandle user = users.getItemById(Long.parseLong(key.substring(hash + 1)));
                    if (user == null) {
                        continue;
                    }
                    final AppLaunchKey launchKey = new AppLaunchKey(component, user);
                    launches.add(launchKey, Integer.parseInt(value[0]));
                    launchTimes.put(launchKey, Long.parseLong(value[1]));
                } catch (NumberFormatException e) {
                    ErrorLogger.log(e);
                }
            }
        } finally {
            // Readers are released even when reading failed; they then see an empty history.
            synchronized (tracker.lock) {
                tracker.launches = launches;
                tracker.launchTimes = launchTimes;
                tracker.ready = true;
                tracker.lock.notifyAll();
            }
        }
    }
}
