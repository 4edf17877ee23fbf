/*
 * When the vendor theme-manager flag is set, any broadcast received here deletes cached widget
 * previews, clears the icon cache and reloads the workspace. Without the flag it only logs and
 * ignores the broadcast.
 */
package com.qualemex.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.launcher3.LauncherModel;

import app.launcher.FileUtil;
import app.launcher.IntentLogger;
import app.launcher.LauncherAppState;
import app.launcher.VendorFeatures;
import app.launcher.WidgetPreviewCache;

public class HuaweiThemeReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        Log.d("Nova.HuaweiTheme", "onReceive() called with: " + "[ " + intent.toUri(0) + "]");

        // Unlike the other theme receiver, the intent contents are not inspected beyond the null
        // check.
        if (VendorFeatures.hasHwThemeManager) {
            if (intent != null) {
                FileUtil.deleteRecursively(WidgetPreviewCache.getWidgetPreviewDir(context));
                LauncherAppState.getInstance().getModel();
                LauncherModel.clearIconCache(context);
                LauncherAppState.getInstance();
                LauncherAppState.reloadWorkspace();
            }
        }
        else {
            IntentLogger.debug("Nova.HuaweiTheme", "Ignoring ACTION_THEME_CHANGED as not Huawei");
        }
    }
}
