/*
 * Returns true when the launcher signature check passes or when GestureController reports itself
 * enabled for the context.
 */
package app.launcher;

import android.content.Context;

public final class DeviceChecks {
    public static final boolean isNightOrDark(final Context context) {
        return LauncherAppState.isLauncherSignatureValid(context)
                || GestureController.isEnabled(context);

    }
}
