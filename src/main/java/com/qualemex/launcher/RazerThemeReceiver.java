/*
 * Responds to a vendor theme-change broadcast by reloading the launcher model, deleting the cached
 * widget preview directory, resetting the loader and asking the running launcher to reset. Every
 * broadcast is ignored when the vendor power permission flag is false, and any other intent action
 * is ignored too.
 */
package com.qualemex.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.launcher3.LauncherModel;

import app.launcher.FileUtil;
import app.launcher.IntentLogger;
import app.launcher.LauncherAppState;
import app.launcher.VendorFeatures;
import app.launcher.WidgetPreviewCache;

public class RazerThemeReceiver extends BroadcastReceiver {

    @Override public void onReceive (Context context, Intent data) {
        if (!VendorFeatures.hasRazerPowerPermission) {
            IntentLogger.debug("Nova", "Ignoring ACTION_THEME_CHANGED as not Razer");
            return;
        }

        if (data != null && "com.razerzone.intent.action.THEME_CHANGED".equals(data.getAction())) {
            LauncherModel model = LauncherAppState.getInstance().getModel();

            // The model is null-checked at each use. The preview cache is deleted even when there
            // is no model.
            if (model != null)
                model.reload(true, true);

            FileUtil.deleteRecursively(WidgetPreviewCache.getWidgetPreviewDir(context));
            if (model != null) model.resetLoader(true);

            // A reset is requested only when a launcher instance exists.
            NovaLauncher novaLauncher = NovaLauncher.getInstance();
            if (novaLauncher != null)
                novaLauncher.requestReset();
        }
    }
}
