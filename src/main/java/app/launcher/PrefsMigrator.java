/*
 * Upgrades stored launcher preferences and files from an older installed version to the current
 * layout. upgradePreferences runs a chain of independent version checks in order: each block reads
 * old values from prefs, writes replacements through the supplied editor, and may queue icon-cache
 * clears or model reloads into onlaunch for the caller to run later. Reads go to prefs while
 * writes go to the uncommitted editor, so every block sees the values stored before the migration
 * began, not edits made by earlier blocks. Helpers cover device fingerprinting, locale-based
 * weather units and grid sizing from display metrics.
 */
package app.launcher;

import android.appwidget.AppWidgetHost;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;

import com.android.launcher3.LauncherModel;
import com.qualemex.launcher.NewAppShortcutReceiver;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PrefsMigrator {
    /**
     * oldversion is the previously installed version code; every block compares it with fixed
     * thresholds, so a value of 0 runs each block that has only an upper bound and skips those
     * needing a lower bound or an exact match.
     */
    public static final void upgradePreferences(Context ctx, SharedPreferences prefs, SharedPreferences.Editor ed, int oldversion, List<Runnable> onlaunch) {

        {
            // These two deletions run on every call whatever oldversion is; deleting a file that
            // does not exist just returns false.
            ctx.getFileStreamPath("fc.txt").delete();
            deleteLegacyGifFile(ctx);

            if(oldversion < 30101) {
                if("lge".equals(Build.BRAND) && "g3".equals(Build.DEVICE)) {
                    // The cache clear is not done now: it is queued in onlaunch and runs only when
                    // the caller executes that list.
                    onlaunch.add(() -> {
                        LauncherModel.clearIconCache(ctx);
                    });
                }
            }

            if(oldversion < 30201) {
                Set<String> set = new HashSet<>();
                // Turns the single drawer_menu_action value into a set, leaving the set empty for
                // NONE; with nothing stored, the default MENU becomes the only member.
                String sDaction = prefs.getString("drawer_menu_action", BadgePrefs.SettingsTypes.DrawerMenuAction.MENU.name());
                if(!"NONE".equals(sDaction))
                    set.add(sDaction);
                ed.putStringSet("drawer_menu_action_set", set);
            }

            if(oldversion < 32004) {
                if(BuildVersionFlags.isLollipop) {
                    RootManager.getInstance(ctx).getBinaryFile().delete();
                }
            }

            if(oldversion < 39000) {
                // Any style other than SMALL enables tabs, including the COLORBLOCK default when
                // nothing is stored; SMALL is replaced by COLORBLOCK instead.
                if(!"SMALL".equals(prefs.getString("drawer_tab_style", BadgePrefs.SettingsTypes.TabStyle.COLORBLOCK.name())))
                    ed.putBoolean("drawer_enable_tabs", true);
                else
                    ed.putString("drawer_tab_style", BadgePrefs.SettingsTypes.TabStyle.COLORBLOCK.name());
                String desktop_icon_font = prefs.getString("desktop_icon_font", "DEFAULT");
                int n = prefs.getInt("app_icon_size", -1);
                String[] prefixes;
                // Copies the global label font and icon size into each of the four per-area keys,
                // skipping a font of DEFAULT and a size of -1, which is what getInt returns here
                // when no size is stored.
                for(String name: prefixes = new String[]{"desktop", "dock", "drawer", "folder"}) {
                    if(!"DEFAULT".equals(desktop_icon_font))
                        ed.putString(BadgePrefs.SettingsTypes.join(name, "label_font_family"), desktop_icon_font);
                    if(n != -1)
                        ed.putInt(BadgePrefs.SettingsTypes.join(name, "icon_size"), n);
                }

                boolean use_small_icons = prefs.getBoolean("dock_use_small_icons", false);
                if(use_small_icons) {
                    int icon_size = (n == -1) ? 100 : n;
                    // Scales the dock icon size to 80 percent and rounds it to the nearest
                    // multiple of 5: with no stored size, 100 gives 0.8*100/5+0.5 = 16.5,
                    // truncated to 16, times 5 = 80; a size of 90 gives 14.9, then 14, then 70.
                    ed.putInt(BadgePrefs.SettingsTypes.join("dock", "icon_size"), (int)((0.8F*icon_size)/5.0F + 0.5F)*5);
                }

                if(prefs.getBoolean("dock_show_label", false)) {
                    ed.putBoolean(BadgePrefs.SettingsTypes.join("dock", "show_labels"), true);
                    if(use_small_icons)
                        ed.putString(BadgePrefs.SettingsTypes.join("dock", "label_size"), "SMALL");
                }

                // Acts only when drawer_cards was never stored: it is fixed to false, and the
                // drawer label color is set to -1 unless that key already exists.
                if(!prefs.contains("drawer_cards")) {
                    ed.putBoolean("drawer_cards", false);
                    if(!prefs.contains(BadgePrefs.SettingsTypes.join("drawer", "label_color")))
                        ed.putInt(BadgePrefs.SettingsTypes.join("drawer", "label_color"), -1);
                }
            }

            // Only versions strictly between 39000 and 39004 run this; it rewrites favorites rows
            // with profileId 0 to -1 through the content resolver, which changes the database at
            // once, not through the editor.
            if(oldversion > 39000 && oldversion < 39004) {
                ContentResolver res = ctx.getContentResolver();
                ContentValues vals = new ContentValues();
                vals.put("profileId", -1L);
                res.update(GroupContract.Favorites.CONTENT_URI, vals, "profileId = 0", null);
            }

            if(oldversion < 39006) {
                // The old show-label flags default to true, so only an explicit false is carried
                // over to the new per-area keys.
                if(!prefs.getBoolean("favorites_show_label", true)) {
                    ed.putBoolean(BadgePrefs.SettingsTypes.join("desktop", "show_labels"), false);
                }
                if(!prefs.getBoolean("folder_favorites_show_label", true)) {
                    ed.putBoolean(BadgePrefs.SettingsTypes.join("folder", "show_labels"), false);
                }
                if(!prefs.getBoolean("folder_favorites_show_label", true)) {
                    ed.putBoolean(BadgePrefs.SettingsTypes.join("folder", "show_labels"), false);
                }
            }

            if(oldversion < 39008) {
                if(prefs.getBoolean("auto_add_shortcuts", false)) {
                    PackageManager pm = ctx.getPackageManager();
                    // Enables the new-app shortcut receiver without killing the app, but only when
                    // the old auto-add option was on.
                    pm.setComponentEnabledSetting(NewAppShortcutReceiver.component, pm.COMPONENT_ENABLED_STATE_ENABLED, pm.DONT_KILL_APP);
                }
            }

            if(oldversion < 39013) {
                // Only the LINE indicator inherits the old theme color; with no stored theme color
                // it gets white.
                if(BadgePrefs.SettingsTypes.ScrollIndicator.LINE.name().equals(prefs.getString("desktop_scroll_indicator", BadgePrefs.SettingsTypes.ScrollIndicator.CIRCLE.name()))) {
                    ed.putInt("desktop_scroll_indicator_color", prefs.getInt("theme_holo_color", Color.WHITE));
                }
            }

            if(oldversion > 39000 && oldversion < 39024) {
                String[] prefixes;
                for(String name: prefixes = new String[]{"drawer", "dock", "desktop", "folder"}) {
                    // Converts each area's named label size to sp: SMALL 11, MEDIUM 14.4, LARGE
                    // 18, XLARGE 21, any other string 13; a missing key reads as MEDIUM, so it
                    // becomes 14.4.
                    String size = prefs.getString(BadgePrefs.SettingsTypes.join(name, "label_size"), "MEDIUM");
                    float f;
                    if("SMALL".equals(size)) f = 11.0f;
                    else if("MEDIUM".equals(size)) f = 14.4f;
                    else if("LARGE".equals(size)) f = 18.0f;
                    else if("XLARGE".equals(size)) f = 21.0f;
                    else f = 13.0f;
                    ed.putFloat(BadgePrefs.SettingsTypes.join(name, "label_size_sp"), f);
                }
            }

            if(oldversion <= 39024) {
                // Removes the widget preview database, its journal and the preview folder; the
                // next block clears the folder again for versions up to 39027.
                new File(ctx.getCacheDir(), "widgetpreviews.db").delete();
                new File(ctx.getCacheDir(), "widgetpreviews.db-journal").delete();
                FileUtil.deleteRecursively(WidgetPreviewCache.getWidgetPreviewDir(ctx));
            }

            if(oldversion <= 39027) {
                FileUtil.deleteRecursively(WidgetPreviewCache.getWidgetPreviewDir(ctx));
            }

            if(oldversion <= 39028) {
                // Tabs that are enabled but have no stored style get COLORBLOCK written
                // explicitly.
                if(prefs.getBoolean("drawer_enable_tabs", false) && !prefs.contains("drawer_tab_style")) {
                    ed.putString("drawer_tab_style", BadgePrefs.SettingsTypes.TabStyle.COLORBLOCK.name());
                }
            }

            if(oldversion <= 40200) {
                ed.putBoolean("sanify_icon_size", false);
            }

            if(oldversion <= 41000) {
                if(!prefs.contains("drawer_predictive_apps"))
                    ed.putBoolean("drawer_predictive_apps", false);
                if(!prefs.contains("drawer_style"))
                    ed.putString("drawer_style", BadgePrefs.SettingsTypes.DrawerStyle.HORIZONTAL_PAGINATED.name());
                ed.remove("search_overlay");
            }
            if(oldversion <= 42200) {
                // Releases the old search widget id through an AppWidgetHost with host id 1024;
                // any failure is reported and swallowed so the rest of the migration still runs,
                // and the key is removed either way.
                int appid = prefs.getInt("googleSearchAppWidgetId", -1);
                if(appid != -1) {
                    try {
                        new AppWidgetHost(ctx, 1024).deleteAppWidgetId(appid);
                    } catch (Throwable e) {
                        ErrorLogger.reportError(e);
                    }
                }
                ed.remove("googleSearchAppWidgetId");
            }
            if(oldversion <= 42900) {
                // Maps the old search bar style name to a colon-separated style string; NONE means
                // the bar was off, so qsb_enabled becomes false and the separate novawidget style,
                // defaulting to MARSHMALLOW_GRAY, is translated instead, while unknown names fall
                // to the default style.
                String qsb_style = prefs.getString("qsb_style", "NONE");
                boolean enabled = true;

                if("NONE".equals(qsb_style)) {
                    enabled = false;
                    qsb_style = prefs.getString("novawidget_qsb_style", "MARSHMALLOW_GRAY");
                }

                String style;
                switch(qsb_style) {
                    case "HONEYCOMB":
                        style = "CLASSIC_MONO:HONEYCOMB:#FFFFFFFF:56";
                        break;
                    case "ICS":
                        style = "CLASSIC_MONO:WIRE:#FFFFFFFF:56";
                        break;
                    case "JELLYBEAN":
                    case "KITKAT":
                        style = "CLASSIC_MONO:ROUNDRECT:#64FFFFFF:56";
                        break;
                    case "L":
                        style = "CLASSIC_MONO:ROUNDRECT:#FFFFFFFF:56";
                        break;
                    case "MARSHMALLOW":
                        style = "M_COLOR:ROUNDRECT:#FFFFFFFF:56";
                        break;
                    case "MARSHMALLOW_GRAY":
                    default:
                        style = SearchBarStyle.defaultStyle.describe();
                        break;
                }

                ed.putString("qsb_style", style);
                ed.putBoolean("qsb_enabled", enabled);
            }

            if(oldversion < 49901) {
                String screen_off_subsystem;
                // Root mode takes precedence over an active device admin; with neither,
                // screen_off_mode is left unchanged.
                if(prefs.getBoolean("root_helper_screen_off", false))
                    screen_off_subsystem = ScreenOffHelper.ROOT.name();
                else if(ScreenOffHelper.DEVICE_ADMIN.isAdminActive(ctx))
                    screen_off_subsystem = ScreenOffHelper.DEVICE_ADMIN.name();
                else
                    screen_off_subsystem = null;

                if(screen_off_subsystem != null) {
                    ed.putString("screen_off_mode", screen_off_subsystem);
                }

                if("DEFAULT".equals(prefs.getString("night_mode", "DEFAULT")))
                    ed.putString("night_mode", BadgePrefs.SettingsTypes.DetectMode.NEVER.name());

                File dock_back = ctx.getFileStreamPath("dock_back.png");
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The dock background image is decoded and deleted when it is at most 16 by 16
                // pixels; a missing or undecodable file gives null and is left alone.
                Bitmap bitmap = BitmapFactory.decodeFile(ctx.getFileStreamPath("dock_back.png").getAbsolutePath(), options);
                if((bitmap != null) && bitmap.getWidth() <= 16 && bitmap.getHeight() <= 16) {
                    dock_back.delete();
                }

                // drawer_cards defaults to true here, so only an explicitly stored false with no
                // background color gets the fixed color.
                if(!prefs.getBoolean("drawer_cards", true) && !prefs.contains("drawer_background_color")) {
                    ed.putInt("drawer_background_color", 0x8C080808);
                }
            }

            if(oldversion <= 49907) {
                PrefsMigrator.setDefaultWeatherUnits(ctx, ed);
            }
            if(oldversion <= 49908) {
                // Turns weather on when the stored search bar style needs a location, and records
                // that the change came from an upgrade.
                if(SearchBarStyle.parse(prefs.getString("qsb_style", "")).needsLocation()) {
                    ed.putBoolean("labs_show_weather", true);
                    ed.putBoolean("labs_show_weather_from_upgrade", true);
                }

                if(prefs.getBoolean("drawer_swipe_from_dock", false) && !prefs.contains("desktop_indicator_drawerdock_swipe")) {
                    ed.putBoolean("desktop_indicator_drawerdock_swipe", false);
                }
            }
            if(oldversion <= 49911) {
                if(!prefs.contains("drawer_persistent_search"))
                    ed.putBoolean("drawer_persistent_search", false);
                ed.putBoolean("did_quickstart", true);
            }

            if(oldversion <= 50903) {
                // Both sizes default to 100, so a cache clear is queued only when the drawer icon
                // size is stored larger than the desktop one.
                if(prefs.getInt("drawer_icon_size", 100) > prefs.getInt("desktop_icon_size", 100)) {
                    onlaunch.add(() -> {
                        LauncherModel.clearIconCache(ctx);
                    });
                }
            }

            if(oldversion <= 50905) {
                if(IconProvider.shouldUseThemeIcons(ctx)) {
                    onlaunch.add(() -> {
                        LauncherModel.clearIconCache(ctx);
                    });
                }
            }

            if (oldversion<=51000) {
            	// With unread counts on and no provider chosen, an explicit unread provider is
            	// stored.
            	if(prefs.getBoolean("unread_count", false) && !prefs.contains("unread_count_provider")) {
		            ed.putString("unread_count_provider", BadgePrefs.SettingsTypes.UnreadProvider.TESLA.name());
	            }
            }

            if(oldversion <= 53002) {
                if(isSesameUpgradeNeeded(ctx, ed)) {
	                ed.putBoolean("upgraded_to_beta_for_sesame", true);
                }
            }

            if(oldversion <= 53004) {
                // Sets appsearch_background from drawer_card_color with alpha forced to 255; a
                // missing card color reads as -1.
                ed.putInt("appsearch_background", ColorUtils.withAlpha(prefs.getInt("drawer_card_color", -1), 255));
            }

            // The two ranges do not overlap: versions after 53004 already have
            // appsearch_background, so only its alpha is forced to 255.
            if(oldversion > 53004 && oldversion <= 54000) {
            	ed.putInt("appsearch_background", ColorUtils.withAlpha(prefs.getInt("appsearch_background", -1), 255));
            }

            // Only version 54901 exactly, with adaptive icons available through the backport flag
            // or API 26+, and with the plate option on, queues an icon cache clear.
            if(oldversion == 54901 && (prefs.getBoolean("adaptive_icon_backport", false) || Build.VERSION.SDK_INT >= 26) && prefs.getBoolean("adaptive_icon_plate", false)) {
                onlaunch.add(() -> {
                    LauncherModel.clearIconCache(ctx);
                });
            }

            // Runs for every version below 54904 and again for the 55900 to 55999 range.
            if(oldversion < 54904 || (oldversion >= 55900 && oldversion < 56000)) {
                if(!prefs.contains("qsb_style"))
                    ed.putString("qsb_style", SearchBarStyle.monoStyle.describe());

                onlaunch.add(() -> {
                    LauncherModel.forceReload(ctx);
                });
                ed.putBoolean("show_drop_targets", true);
                // NOUGAT is written below API 21, or whenever neither adaptive icons on API 26+
                // without the legacy preference nor the backport flag apply.
                if (android.os.Build.VERSION.SDK_INT < 21 || !(Build.VERSION.SDK_INT >= 26 && !prefs.getBoolean("adaptive_icon_prefer_legacy", false) || prefs.getBoolean("adaptive_icon_backport", false))) {
	                ed.putString("popup_menu_style", LauncherPrefs.PopupMenuStyle.NOUGAT.name());
	            }
                if(!prefs.contains("folder_background")) {
                    ed.putString("folder_background", BadgePrefs.SettingsTypes.FolderBackground.CIRCLE_WHITE.name());
                }
                if(!prefs.contains("folder_preview")) {
                    ed.putString("folder_preview", BadgePrefs.SettingsTypes.FolderPreview.LINE.name());
                }
            }

            if(oldversion <= 54905) {
                // Every version up to 54905 queues a forced reload, so versions below 54904 end up
                // with two reload runnables in onlaunch.
                onlaunch.add(() -> {
                    LauncherModel.forceReload(ctx);
                });
            }

            if(oldversion == 55900 && !prefs.contains("workspace_screen_count")) {
                // Only 55900 exactly with no stored workspace screen count gets a partner info
                // string of package and version.
                ed.putString("firstrun_oem_partner_apkinfo", "com.qualemex.launcher:55900");
            }

            if(oldversion >= 54901 && oldversion <= 54906) {
	            // Versions 54901 through 54906 inclusive get widget_cleanup_ids set to true.
	            ed.putBoolean("widget_cleanup_ids", true);
            }
        }
    }

    public static final void deleteLegacyGifFile(Context ctx) {
        // Deletes libgif.so from the app's private files directory; the delete result is ignored,
        // so a missing file is not an error.
        File file = ctx.getFileStreamPath("libgif.so");
        file.delete();
    }

    public static String computeDeviceFingerprint(Context ctx) {
        String s;
        // Joins many Build fields with no separators, plus the display metrics' string form, and
        // hashes the result with MD5.
        StringBuilder sb = new StringBuilder();
        sb.append(Build.BOARD).append(Build.BRAND).append(Build.CPU_ABI)
		 .append(Build.DEVICE).append(Build.DISPLAY).append(Build.HOST)
		 .append(Build.ID).append(Build.MANUFACTURER).append(Build.MODEL)
		 .append(Build.PRODUCT).append(Build.TAGS).append(Build.TYPE)
		 .append(Build.USER).append(Build.VERSION.BASE_OS)
		 .append(Build.VERSION.CODENAME).append(Build.VERSION.INCREMENTAL)
		 .append(Build.VERSION.PREVIEW_SDK_INT).append(Build.VERSION.SDK_INT)
		 .append(Build.VERSION.RELEASE).append(Build.VERSION.SECURITY_PATCH)
		 .append(ctx.getResources().getDisplayMetrics());
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(sb.toString().getBytes());
            // Building the hex through a positive BigInteger drops leading zeros, so the result
            // can be shorter than 32 characters.
            BigInteger n = new BigInteger(1, md5.digest());
            s = n.toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        return s;
    }

    public static void setDefaultWeatherUnits(Context ctx, SharedPreferences.Editor ed) {
        // Countries that use Fahrenheit by default
        boolean usesFahrenheit = true;
        // Writes weather_units only for the listed country codes; for any other country the key is
        // left as it is rather than set to another unit.
        switch (ctx.getResources().getConfiguration().locale.getCountry()) {
            case "US":
            case "PR":
            case "VI":
            case "UM":
            case "PW":
            case "FM":
            case "MH":
            case "BS":
            case "BZ":
            case "KY":
                break;
            default:
                usesFahrenheit = false;
                break;
        }
        if(usesFahrenheit) {
            ed.putString("weather_units", TemperatureUnit.FAHRENHEIT.name());
        }

    }

    // Default grid columns and rows from the screen's short and long side in dp
    public static int[] computeGridSize(DisplayMetrics dm) {
        // Width comes from the shorter pixel side and height from the longer one, so the result
        // does not depend on orientation.
        int minWidthDps = MathUtil.round((Math.min(dm.widthPixels, dm.heightPixels) / dm.density));
        int minHeightDps = MathUtil.round((Math.max(dm.widthPixels, dm.heightPixels) / dm.density));

        // Example: a 1080x1920 screen at density 3.0 gives 360 by 640 dp, so 4 columns (under 406)
        // and 5 rows (491 to 693).
        int columns = minWidthDps >= 1527 ? 7 : (minWidthDps >= 575 ? 6 : (minWidthDps >= 406 ? 5 : 4));
        int rows;
        if(minHeightDps >= 2527)
            rows = 7;
        else if(minHeightDps >= 694)
            rows = 6;
        else if(minHeightDps >= 491)
            rows = 5;
        else if(minHeightDps >= 400)
            rows = 4;
        else if(minHeightDps >= 300)
            rows = 3;
        else
            rows = 4;
        // Returned as columns first, then rows.
        return new int[]{columns, rows};
    }

    public static boolean isSesameUpgradeNeeded(Context ctx, SharedPreferences.Editor ed) {
		return false;
    }
}
