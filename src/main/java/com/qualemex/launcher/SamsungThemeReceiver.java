/*
 * Reacts to a theme-change broadcast. On devices flagged with the Samsung overlay theme, it
 * deletes the cached widget preview folder, clears the launcher icon cache and then asks for a
 * workspace reload. On other devices it only logs that the broadcast was ignored.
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

public class SamsungThemeReceiver extends BroadcastReceiver {
	@Override public void onReceive(Context context, Intent intent) {
		Log.d("Nova.SamsungTheme", "onReceive() called with: [ " + intent.toUri(0) + "]");
		if (VendorFeatures.hasSamsungOverlayTheme) {
			if (intent != null) {
				FileUtil.deleteRecursively(WidgetPreviewCache.getWidgetPreviewDir(context));
				LauncherAppState.getInstance().getModel();
				LauncherModel.clearIconCache(context);
				LauncherAppState.getInstance();
				LauncherAppState.reloadWorkspace();
			}
		} else {
			IntentLogger.debug("Nova.SamsungTheme", "Ignoring ACTION_THEME_CHANGED as not Samsung");
		}
	}
}
