package com.android.launcher3;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.launcher.FileUtil;
import app.launcher.WidgetPreviewCache;

/**
 * A changed package may bring other widgets or previews, so the saved widget previews are
 * dropped and drawn again when next shown. LauncherAppState switches it on below Android O,
 * where the manifest's package broadcasts still reach it.
 */
public class PackageChangedReceiver extends BroadcastReceiver {
    public static final ComponentName COMPONENT = new ComponentName("com.qualemex.launcher", PackageChangedReceiver.class.getName());

    @Override
    public void onReceive(final Context context, final Intent intent) {
        FileUtil.deleteRecursively(WidgetPreviewCache.getWidgetPreviewDir(context));
    }
}
