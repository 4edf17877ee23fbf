package com.android.launcher3;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.Map;
import java.util.TreeMap;

import app.launcher.AppInfoSource;
import app.launcher.BadgePrefs;
import app.launcher.GroupContract;
import app.launcher.ItemValues;
import app.launcher.LauncherAppState;
import app.launcher.ProfileHandle;
import app.launcher.ShortcutData;

/**
 * Puts on the desktop the shortcuts that other apps send with the INSTALL_SHORTCUT broadcast:
 * in the first free cell of the desktop pages, or on a new page after the last one when all are
 * full. The write goes through the notifying URI, so a running launcher reloads.
 */
public class InstallShortcutReceiver extends BroadcastReceiver {
    public static final ComponentName COMPONENT = new ComponentName("com.qualemex.launcher", InstallShortcutReceiver.class.getName());
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!ACTION_INSTALL_SHORTCUT.equals(intent.getAction())) {
            return;
        }
        final Intent target = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        final String name = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        if (target == null || name == null) {
            return;
        }
        // The grid size and the icon cache come from the launcher state, which a broadcast may
        // start before any activity.
        LauncherAppState.init(context);
        final PendingResult result = goAsync();
        LauncherModel.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                try {
                    install(context, intent, target, name);
                } finally {
                    result.finish();
                }
            }
        });
    }

    /**
     * A shortcut the launcher itself asks for, held in the shape of an INSTALL_SHORTCUT broadcast
     * so that it is placed the same way.
     */
    public static class PendingShortcut {
        final Intent data;
        final Intent target;
        final String name;

        /**
         * The launch shortcut of an app activity, with its label and its icon at the screen's
         * density; no second copy is made if the same shortcut is already on the desktop.
         */
        public PendingShortcut(final AppInfoSource app, final Context context) {
            target = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(app.getComponentName())
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            final CharSequence label = app.getLabel();
            name = label != null ? label.toString() : app.getComponentName().getPackageName();
            data = new Intent(ACTION_INSTALL_SHORTCUT)
                    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                    .putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
                    .putExtra("duplicate", false);
            final Bitmap icon = toBitmap(app.getIcon(context.getResources().getDisplayMetrics().densityDpi));
            if (icon != null) {
                data.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            }
        }

        /**
         * An app shortcut that an app asks to pin (confirmed in AddItemActivity), with its label
         * and its icon at the screen's density.
         */
        public PendingShortcut(final ShortcutData shortcut, final Context context) {
            target = shortcut.makeIntent();
            final CharSequence label = shortcut.getLabel();
            name = label != null ? label.toString() : shortcut.getId();
            data = new Intent(ACTION_INSTALL_SHORTCUT)
                    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                    .putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
                    .putExtra("duplicate", false);
            final Bitmap icon = toBitmap(shortcut.getIcon(context, context.getResources().getDisplayMetrics().densityDpi));
            if (icon != null) {
                data.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            }
        }

        private static Bitmap toBitmap(final Drawable drawable) {
            if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return null;
            }
            final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Places the shortcut on the worker thread, as a received broadcast would be.
     */
    public static void queuePendingShortcut(final Context context, final PendingShortcut shortcut) {
        final Context appContext = context.getApplicationContext();
        LauncherAppState.init(appContext);
        LauncherModel.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                install(appContext, shortcut.data, shortcut.target, shortcut.name);
            }
        });
    }

    /**
     * A sender that passes "duplicate" false gets no second copy of a shortcut already there.
     */
    private static void install(final Context context, final Intent data, final Intent target, final String name) {
        final String uri = target.toUri(0);
        final int cols = Math.max(1, BadgePrefs.DEFAULT.desktopGridCols);
        final int rows = Math.max(1, BadgePrefs.DEFAULT.desktopGridRows);
        final TreeMap<Long, boolean[][]> pages = new TreeMap<>();
        boolean exists = false;
        final Cursor c = context.getContentResolver().query(GroupContract.Favorites.CONTENT_URI,
                new String[]{"screen", "cellX", "cellY", "spanX", "spanY", "title", "intent"},
                "container = ?", new String[]{"-100"}, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    exists |= name.equals(c.getString(5)) && uri.equals(c.getString(6));
                    boolean[][] used = pages.get(c.getLong(0));
                    if (used == null) {
                        used = new boolean[cols][rows];
                        pages.put(c.getLong(0), used);
                    }
                    for (int x = c.getInt(1); x < Math.min(cols, c.getInt(1) + Math.max(1, c.getInt(3))); x++) {
                        for (int y = c.getInt(2); y < Math.min(rows, c.getInt(2) + Math.max(1, c.getInt(4))); y++) {
                            if (x >= 0 && y >= 0) {
                                used[x][y] = true;
                            }
                        }
                    }
                }
            } finally {
                c.close();
            }
        }
        if (exists && !data.getBooleanExtra("duplicate", true)) {
            return;
        }

        long screen = pages.isEmpty() ? 0 : pages.lastKey() + 1;
        int cellX = 0;
        int cellY = 0;
        search:
        for (final Map.Entry<Long, boolean[][]> page : pages.entrySet()) {
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    if (!page.getValue()[x][y]) {
                        screen = page.getKey();
                        cellX = x;
                        cellY = y;
                        break search;
                    }
                }
            }
        }

        final ItemValues values = new ItemValues(context);
        values.put("title", name);
        values.put("intent", target);
        values.put("container", -100L);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", 1);
        values.put("spanY", 1);
        values.put("itemType", 1);
        final Intent.ShortcutIconResource iconResource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        final Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if (icon != null) {
            values.put("iconType", 1);
            values.putIcon(icon, ProfileHandle.current());
        } else if (iconResource != null) {
            values.put("iconType", 0);
            values.put("iconPackage", iconResource.packageName);
            values.put("iconResource", iconResource.resourceName);
        }
        context.getContentResolver().insert(GroupContract.Favorites.CONTENT_URI, values.build());
    }
}
