/*
 * Reads the running app's own package record from the PackageManager to report its version name
 * and version code, falling back to an empty name or a zero code when the lookup fails.
 */
package app.launcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppInfo {

    static public int CODE_NONE = -1;
    static public int CODE_ONE = 1;
    static public int CODE_TWO = 2;
    static public int CODE_THREE = 3;

    static public int declared = 4;

    private static Integer cachedValue = null;


    public static String getVersionName(Context context) {
        String version;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            try {
                // Keeps only the text before the first space, so "2.1 beta" becomes "2.1". With no
                // space, indexOf gives -1 and substring throws, so the catch returns the whole
                // name. A null versionName also lands in the catch and is returned as null.
                version = packageInfo.versionName.substring(0, packageInfo.versionName.indexOf(' '));
            }
            catch (Exception ex) {
                version = packageInfo.versionName;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("AcmeUtils", "Package name not found", e);
            version = "";
        }

        return version;
    }

    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails.
        int version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("AcmeUtils", "Package name not found", e);
        }

        return version;
    }
}
