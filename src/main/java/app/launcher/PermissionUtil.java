/*
 * Asks the PackageManager whether the app's own package holds a permission, true only for
 * PERMISSION_GRANTED.
 */
package app.launcher;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtil {

    public static final boolean hasPermission(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

}
