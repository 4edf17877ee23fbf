package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Whether the user has granted the launcher's notification listener access in the system
 * settings. Only then do notifications reach badges and popup menus.
 */
public final class NotificationAccess {
    private final ComponentName listener;

    public NotificationAccess(final ComponentName listener) {
        this.listener = listener;
    }

    /**
     * Asked of the system on each call, since the user may change it at any time. False before
     * the launcher state exists.
     */
    public boolean isEnabled() {
        final LauncherAppState state = LauncherAppState.getExistingInstance();
        if (state == null) {
            return false;
        }
        final Context context = state.getAppContext();
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(listener.getPackageName());
    }
}
