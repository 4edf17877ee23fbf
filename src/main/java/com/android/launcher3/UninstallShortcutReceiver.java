package com.android.launcher3;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.launcher.GroupContract;

/**
 * Removes from the home screen the shortcuts that another app asks to remove with the
 * UNINSTALL_SHORTCUT broadcast: those with the same name and intent. The write goes through the
 * notifying URI, so a running launcher reloads.
 */
public class UninstallShortcutReceiver extends BroadcastReceiver {
    public static final ComponentName COMPONENT = new ComponentName("com.qualemex.launcher", UninstallShortcutReceiver.class.getName());
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!ACTION_UNINSTALL_SHORTCUT.equals(intent.getAction())) {
            return;
        }
        final Intent target = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        final String name = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        if (target == null || name == null) {
            return;
        }
        final PendingResult result = goAsync();
        LauncherModel.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                try {
                    context.getContentResolver().delete(GroupContract.Favorites.CONTENT_URI,
                            "itemType = 1 AND title = ? AND intent = ?", new String[]{name, target.toUri(0)});
                } finally {
                    result.finish();
                }
            }
        });
    }
}
