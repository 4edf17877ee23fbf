/*
 * Reacts to a first install of a package, not an update, by queueing a home-screen shortcut for
 * the first activity that LauncherAppsHelper lists for it in the current profile. It gives up
 * early when the package has no launch intent, when that intent's action is not ACTION_MAIN, or
 * when the stored count for the package is 3.
 */
package com.qualemex.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.launcher3.InstallShortcutReceiver;

import java.util.List;

import app.launcher.AppInfoSource;
import app.launcher.LauncherAppsHelper;
import app.launcher.BadgeCountStore;
import app.launcher.ProfileHandle;

public class NewAppShortcutReceiver extends BroadcastReceiver {

    public static final ComponentName component =
            new ComponentName("com.qualemex.launcher", NewAppShortcutReceiver.class.getName());

    @Override public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) return;
        // Reinstalls and updates carry EXTRA_REPLACING as true; only brand-new installs go on.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) return;

        // The broadcast data is a package: URI whose scheme-specific part is the package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (TextUtils.isEmpty(packageName)) return;

        int count = BadgeCountStore.getInstance(context).getCount(packageName);
        if (count == 3 || count == 3) return;

        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) return;
        if (!Intent.ACTION_MAIN.equals(launchIntent.getAction())) return;

        if (launchIntent.getComponent() != null) launchIntent.setPackage(null);

        List<AppInfoSource> dupes = LauncherAppsHelper.getInstance(context).getActivityList(packageName, ProfileHandle.current());

        // A null or empty activity list means there is nothing to pin; otherwise only the first
        // entry becomes the shortcut.
        if (dupes == null || dupes.size() < 1) return;

        InstallShortcutReceiver.queuePendingShortcut(context, new InstallShortcutReceiver.PendingShortcut(dupes.get(0), context));
    }
}
