package app.launcher;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import com.qualemex.launcher.NovaDeviceAdminReceiver;
import com.qualemex.launcher.screenoff.TimeOutActivity;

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

    /**
     * Turns the screen off this way. The active device admin locks at once; while it is not
     * active, the system's prompt to activate it shows instead. ROOT takes no lock: the blank
     * TimeOutActivity lets the screen time out almost at once.
     */
    public void screenOff(final Activity activity) {
        if (this == ROOT) {
            activity.startActivity(new Intent(activity, TimeOutActivity.class));
        } else if (isAdminActive(activity)) {
            ((DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE)).lockNow();
        } else {
            activity.startActivity(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                    .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, NovaDeviceAdminReceiver.component));
        }
    }
}
