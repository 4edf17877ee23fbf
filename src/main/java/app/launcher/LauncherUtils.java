package app.launcher;

import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.DeadObjectException;
import android.os.TransactionTooLargeException;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Small lookups on packages and displays that LauncherAppState and the widget model share.
 */
public final class LauncherUtils {

    /**
     * A partner APK as "package:versionCode", the form stored in firstrun_oem_partner_apkinfo,
     * so a later start can tell whether the partner APK changed.
     */
    public static final class OemApkInfo {
        private final String packageName;
        private final int versionCode;

        public OemApkInfo(final String packageName, final int versionCode) {
            this.packageName = packageName;
            this.versionCode = versionCode;
        }

        public String getInfo() {
            return packageName + ":" + versionCode;
        }
    }

    private LauncherUtils() {
    }

    public static boolean isPackageInstalled(final PackageManager pm, final String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The whole display, including the parts that system bars cover.
     */
    public static void getRealSize(final Display display, final Point outSize) {
        display.getRealSize(outSize);
    }

    /**
     * Metrics of the whole display, including the parts that system bars cover.
     */
    public static void getDisplayMetrics(final Display display, final DisplayMetrics outMetrics) {
        display.getRealMetrics(outMetrics);
    }

    /**
     * Tells the views that follow the grid's desktop specs (through getChangeObservable) that the
     * sizes were computed again.
     */
    public static void applyProfile(final CellIconSpecs profile) {
        profile.changeListeners.call(profile);
    }

    /**
     * A package-manager answer too large for the binder, or from a system server that died, fails
     * only this load; the next load asks again.
     */
    public static boolean isIgnorable(final Exception e) {
        return e.getCause() instanceof TransactionTooLargeException || e.getCause() instanceof DeadObjectException;
    }
}
