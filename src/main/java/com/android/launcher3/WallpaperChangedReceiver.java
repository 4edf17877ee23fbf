/*
 * Handles wallpaper-changed broadcasts by initializing the shared launcher state with the
 * application context and marking a reset as pending. Broadcasts with any other action are logged
 * with their URI and dropped.
 */
package com.android.launcher3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.launcher.LauncherAppState;
import app.launcher.TaggedLogger;

public class WallpaperChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_WALLPAPER_CHANGED.equals(intent.getAction())) {
            TaggedLogger.forTag("WallpaperChangeReceiver").log(
                    "Ignoring %s due to invalid action", intent.toUri(0));
            return;
        }
        // init runs before getInstance so that the instance exists when setPendingReset is called.
        LauncherAppState.init(context.getApplicationContext());
        LauncherAppState.getInstance().setPendingReset();
    }
}
