package app.launcher;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.qualemex.launcher.NovaDeviceAdminReceiver;

/**
 * The ways the launcher can turn the screen off: through its device admin receiver, which the
 * user has to activate in the system settings, or through the root helper. Stored by name in
 * the screen_off_mode preference.
 */
public enum ScreenOffHelper {
    DEVICE_ADMIN,
    ROOT;

    /**
     * Whether this way can be used now: the launcher's device admin is active, or, for ROOT,
     * root access has been set up.
     */
    public boolean isAdminActive(final Context context) {
        if (this == ROOT) {
            return RootManager.getInstance(context).isReady();
        }
        final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isAdminActive(NovaDeviceAdminReceiver.component);
    }
}
