/*
 * On a theme-change broadcast, deletes cached widget previews, clears the icon cache and reloads
 * the workspace, but only when the broadcast lists icon or overlay components. Whether the
 * platform theme class is present is decided once, in the static initializer; if it is absent, the
 * broadcast is only logged.
 */
package com.qualemex.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.launcher3.LauncherModel;

import java.util.ArrayList;

import app.launcher.FileUtil;
import app.launcher.IntentLogger;
import app.launcher.LauncherAppState;
import app.launcher.ReflectionUtil;
import app.launcher.WidgetPreviewCache;

public class CyanogenThemeReceiver extends BroadcastReceiver {

    /**
     * True when the reflective lookup of the action constant returned something other than its
     * null fallback.
     */
    public static final boolean themeUtilsAvailable;

    static {

        String actionThemeChanged = ReflectionUtil.getStringField("android.content.pm.ThemeUtils", "ACTION_THEME_CHANGED", (String) null);
        themeUtilsAvailable = actionThemeChanged != null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (themeUtilsAvailable) {
            if (intent != null) {
                ArrayList<String> components = intent.getStringArrayListExtra("components");
                boolean iconChanged;

                // A missing or empty components list counts as no icon change.
                if (components != null && components.size() != 0) {
                    iconChanged = components.contains("mods_icons") || components.contains("mods_overlays");
                } else {
                    iconChanged = false;
                    IntentLogger.debug("Nova.Cyan", "ACTION_THEME_CHANGED without components. We were woken up for no reason because Cyanogen doesn't like CATEGORY intents!");
                }

                // Previews and icons are cleared before the reload, so the workspace rebuilds with
                // the new icons.
                if (iconChanged) {
                    FileUtil.deleteRecursively(WidgetPreviewCache.getWidgetPreviewDir(context));
                    LauncherAppState.getInstance().getModel();
                    LauncherModel.clearIconCache(context);
                    LauncherAppState.getInstance();
                    LauncherAppState.reloadWorkspace();
                }
            }
        } else {
            IntentLogger.debug("Nova.Cyan", "Ignoring ACTION_THEME_CHANGED as action.content.pm.ThemeUtils.ACTION_THEME_CHANGED doesn't exist");
        }
    }
}
