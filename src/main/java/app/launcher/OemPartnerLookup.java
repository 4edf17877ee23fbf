package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Finds the device maker's partner-customization APK: a system app with a receiver for the
 * launcher's PARTNER_CUSTOMIZATION action. LauncherAppState records it at first run and resets the
 * home screen when a later start finds another one.
 */
public final class OemPartnerLookup {
    private static final String ACTION_PARTNER_CUSTOMIZATION = "com.android.launcher3.action.PARTNER_CUSTOMIZATION";

    private OemPartnerLookup() {
    }

    /**
     * Null when no system app offers the customization.
     */
    public static LauncherUtils.OemApkInfo find(final Context context) {
        final PackageManager pm = context.getPackageManager();
        for (final ResolveInfo info : pm.queryBroadcastReceivers(new Intent(ACTION_PARTNER_CUSTOMIZATION), 0)) {
            final ApplicationInfo app = info.activityInfo.applicationInfo;
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            try {
                final PackageInfo pkg = pm.getPackageInfo(app.packageName, 0);
                return new LauncherUtils.OemApkInfo(pkg.packageName, pkg.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                ErrorLogger.log(e);
            }
        }
        return null;
    }

    /**
     * The first-run form. The caller writes the partner's info through the editor itself; the
     * partner brings no other settings.
     */
    public static LauncherUtils.OemApkInfo find(final Context context, final SharedPreferences.Editor editor) {
        return find(context);
    }
}
