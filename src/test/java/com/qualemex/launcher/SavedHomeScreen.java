package com.qualemex.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * What the host holds before the launcher starts: a few installed apps, and the home screen the
 * launcher saved in its database. Page 0 holds Alpha, Beta and the folder Tools (Gamma, Delta),
 * page 1 holds Epsilon, and Phone sits in the dock.
 */
final class SavedHomeScreen {
    static final Uri FAVORITES = Uri.parse("content://com.qualemex.launcher.settings/favorites?notify=false");
    static final long FOLDER_ID = 3;
    private static final String[][] APPS = {{"com.example.alpha", "Alpha"}, {"com.example.beta", "Beta"},
            {"com.example.gamma", "Gamma"}, {"com.example.delta", "Delta"},
            {"com.example.epsilon", "Epsilon"}, {"com.example.phone", "Phone"}};

    private SavedHomeScreen() {
    }

    static ComponentName component(String packageName) {
        return new ComponentName(packageName, packageName + ".MainActivity");
    }

    static Intent launchIntent(String packageName) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(component(packageName))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /** Installs the apps, each with one activity that the app list and LauncherApps show. */
    static void installApps(Context context) {
        for (String[] app : APPS) {
            installApp(context, app[0], app[1]);
        }
    }

    /**
     * Installs one app with one launchable activity, listed in LauncherApps too. As Android does,
     * the package is stamped with the time of its install, as first install and last update.
     */
    static ActivityInfo installApp(Context context, String packageName, String label) {
        final ActivityInfo info = shadowOf(context.getPackageManager()).addActivityIfNotPresent(component(packageName));
        final PackageInfo installed = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(packageName);
        installed.firstInstallTime = System.currentTimeMillis();
        installed.lastUpdateTime = installed.firstInstallTime;
        info.nonLocalizedLabel = label;
        info.applicationInfo.nonLocalizedLabel = label;
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component(packageName), filter);
        HostLauncherApps.list(context, info);
        return info;
    }

    /**
     * Writes the home screen rows through the launcher's own content provider, with the desktop
     * search bar turned on in the settings.
     */
    static void save(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("qsb_enabled", true).commit();
        app(context, 1, "Alpha", "com.example.alpha", -100, 0, 0, 0);
        app(context, 2, "Beta", "com.example.beta", -100, 0, 1, 0);
        context.getContentResolver().insert(FAVORITES, row(FOLDER_ID, "Tools", -100, 0, 2, 0, 2));
        app(context, 4, "Gamma", "com.example.gamma", FOLDER_ID, 0, 0, 0);
        app(context, 5, "Delta", "com.example.delta", FOLDER_ID, 0, 1, 0);
        app(context, 6, "Epsilon", "com.example.epsilon", -100, 1, 0, 0);
        app(context, 7, "Phone", "com.example.phone", -101, 0, 0, 0);
    }

    private static void app(Context context, long id, String title, String packageName,
                            long container, long screen, int x, int y) {
        final ContentValues values = row(id, title, container, screen, x, y, 0);
        values.put("intent", launchIntent(packageName).toUri(0));
        context.getContentResolver().insert(FAVORITES, values);
    }

    private static ContentValues row(long id, String title, long container, long screen, int x, int y, int itemType) {
        final ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", x);
        values.put("cellY", y);
        values.put("spanX", 1);
        values.put("spanY", 1);
        values.put("rank", x);
        values.put("itemType", itemType);
        values.put("iconType", 0);
        return values;
    }
}
