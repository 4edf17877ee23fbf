package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the activity an intent launches, for any user profile. LauncherApps sees the apps of
 * work profiles from API 21; before that only the current user's apps exist, found through the
 * package manager.
 */
public class LauncherAppsHelper {
    private static final Object LOCK = new Object();
    private static LauncherAppsHelper instance;

    private final Context context;
    private final PackageManager packageManager;
    private final LauncherApps launcherApps;

    private LauncherAppsHelper(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.launcherApps = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE) : null;
    }

    /**
     * One instance for the process, bound to the application context whatever context the first
     * caller passes.
     */
    public static LauncherAppsHelper getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new LauncherAppsHelper(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Null when nothing in that profile handles the intent.
     */
    public AppInfoSource resolveActivity(Intent intent, ProfileHandle user) {
        if (launcherApps != null) {
            final LauncherActivityInfo info = launcherApps.resolveActivity(intent, user.handle);
            if (info == null) {
                return null;
            }
            long lastUpdateTime = 0;
            try {
                lastUpdateTime = packageManager.getPackageInfo(
                        info.getComponentName().getPackageName(), 0).lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                ErrorLogger.log(e);
            }
            return new LauncherActivityInfoCompat(info, lastUpdateTime);
        }
        final ResolveInfo info = packageManager.resolveActivity(intent, 0);
        return info == null || info.activityInfo == null ? null : new ResolveInfoCompat(context, info);
    }

    /**
     * The launcher activities of one package in that profile; empty when it has none.
     */
    public List<AppInfoSource> getActivityList(String packageName, ProfileHandle user) {
        final List<AppInfoSource> result = new ArrayList<>();
        if (launcherApps != null) {
            long lastUpdateTime = 0;
            try {
                lastUpdateTime = packageManager.getPackageInfo(packageName, 0).lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                ErrorLogger.log(e);
            }
            for (final LauncherActivityInfo info : launcherApps.getActivityList(packageName, user.handle)) {
                result.add(new LauncherActivityInfoCompat(info, lastUpdateTime));
            }
            return result;
        }
        final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        for (final ResolveInfo info : packageManager.queryIntentActivities(main, 0)) {
            if (info.activityInfo != null) {
                result.add(new ResolveInfoCompat(context, info));
            }
        }
        return result;
    }
}
