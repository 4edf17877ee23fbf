/*
 * A device-admin receiver that only logs: ACTION_DEVICE_ADMIN_ENABLED is logged verbosely, and any
 * other action is logged as a warning.
 */
package com.qualemex.launcher;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.launcher.TaggedLogger;

public class NovaDeviceAdminReceiver extends DeviceAdminReceiver {
    public static final ComponentName component =
            new ComponentName("com.qualemex.launcher", NovaDeviceAdminReceiver.class.getName());

    /**
     * Replacing onReceive without calling super means DeviceAdminReceiver's own dispatch to
     * callbacks such as onEnabled does not take place.
     */
    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!ACTION_DEVICE_ADMIN_ENABLED.equals(action)) {
            TaggedLogger.forTag("NovaDeviceAdminReceiver").warn("Ignoring %s due to invalid action", intent.toUri(0));
        } else {
            TaggedLogger.forTag("NovaDeviceAdminReceiver").verboseFormat("onReceive %s", intent.toUri(0));
        }
    }
}
