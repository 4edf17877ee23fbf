/*
 * Imports favorites from another launcher's legacy settings provider. populateItem decodes
 * container, page and rank, including a dock format that packs page and rank into one number, and
 * reads each shortcut's icon. fixIntent drops one specific activity shortcut entirely. It maps the
 * source app's named launcher actions to LauncherAction intents, with stock icons unless the item
 * has its own bitmap. It clears the intent for two other actions, then lets BaseFavoritesSource
 * finish every item except the dropped one.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.android.launcher3.LauncherModel;

import java.util.Locale;

public class AnddoesLauncherSettings extends BaseFavoritesSource {

    @Override
    protected Uri getFavoritesUri() {
        return Uri.parse("content://com.anddoes.launcher.settings/favorites?notify=true");
    }

    @Override
    protected void populateItem(IconCache info, Cursor c, ColumnIndexes columnIndexes) {
        info.id = c.getLong(columnIndexes.idCol);
        // The container code is read from the container-type column. -101 marks dock rows, -100
        // desktop rows, and anything else is used as the container directly.
        int itemType = c.getInt(columnIndexes.containerTypeCol);

        info.cellX = c.getInt(columnIndexes.cellXCol);
        info.cellY = c.getInt(columnIndexes.cellYCol);
        info.spanX = c.getInt(columnIndexes.spanXCol);
        info.spanY = c.getInt(columnIndexes.spanYCol);

        int value = c.getInt(columnIndexes.valueCol);

        // Dock rows pack page and rank into the value column. Values below 100 are page 0, 100 to
        // 999 and 1000 and up each use their own formula, and rank is always value % 100.
        if (itemType == -101) {
            // Dock item: page and rank are packed into value
            info.container = -101L;
            int screen;
            if (value >= 1000) {
                // For example, value 1203 gives (203 * 2) / 100 + 2 = 406 / 100 + 2 = 6 with
                // integer division, and rank 3.
                screen = ((value - 1000) * 2) / 100 + 2;
            } else if (value >= 100) {
                // For example, value 150 gives (50 * 2) / 100 + 1 = 2, and rank 150 % 100 = 50.
                screen = ((value - 100) * 2) / 100 + 1;
            } else {
                // For example, value 42 stays on page 0 with rank 42.
                screen = 0;
            }

            info.rank = value % 100;
            info.screen = screen;
        } else if (itemType == -100) {
            info.container = -100L;
            // Desktop rows take their screen index from the value column.
            info.screen = value;
        } else {
            info.container = itemType;
            info.screen = 0;
            // Rank is row-major over a ten-wide grid. For example, cellY 1 and cellX 6 give 1 * 10
            // + 6 = 16.
            info.rank = MathUtil.round(info.cellY) * 10 + MathUtil.round(info.cellX);
        }

        if (info instanceof ShortcutItemInfo) {
            ShortcutItemInfo shortcutItemInfo = (ShortcutItemInfo) info;

            // Icon type 0 records a package and resource name. Type 1 decodes a bitmap from the
            // icon column and sets hasCustomBitmap, which keeps fixIntent from replacing that
            // icon. Any other type leaves the icon unset by this method.
            int intentType = c.getInt(columnIndexes.iconTypeCol);
            switch (intentType) {
                case 0:
                    shortcutItemInfo.iconResource = new Intent.ShortcutIconResource();
                    shortcutItemInfo.iconResource.packageName = c.getString(columnIndexes.iconPackageCol);
                    shortcutItemInfo.iconResource.resourceName = c.getString(columnIndexes.iconResourceCol);
                    break;
                case 1:
                    shortcutItemInfo.hasCustomBitmap = true;
                    shortcutItemInfo.iconBitmap = LauncherModel.getIconFromCursor(c, columnIndexes.iconCol, LauncherAppState.getInstance().getAppContext());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void fixIntent(IntentItemInfo itemInfo, Cursor c) {
        Context context = LauncherAppState.getInstance().getAppContext();
        // The intent must not be null here, since getComponent is called on it.
        Intent intent = itemInfo.intent;

        // The component is null-checked before its package and class are compared. This one
        // activity shortcut gets a null intent and returns without calling super.fixIntent, so the
        // base class never sees it.
        if (intent.getComponent() != null && "com.anddoes.launcher".equals(intent.getComponent().getPackageName())
                && "com.anddoes.launcher.ui.LuckyAppActivity".equals(intent.getComponent().getClassName())) {
            itemInfo.intent = null;
        } else {
            // Actions are named by the LAUNCHER_ACTION string extra. A missing or unknown name
            // keeps the original intent and still goes through the base class.
            if ("com.anddoes.launcher.ACTION".equals(intent.getAction())) {
                String action = intent.getStringExtra("LAUNCHER_ACTION");
                if ("APP_DRAWER".equals(action)) {
                    itemInfo.intent = LauncherAction.APP_DRAWER.toIntent();
                    if (!itemInfo.hasCustomBitmap) {
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_allapps);
                    }
                } else if ("SHOW_PREVIEWS".equals(action) || "MANAGE_SCREENS".equals(action)) {
                    itemInfo.intent = LauncherAction.SHOW_PREVIEWS.toIntent();
                    if (!itemInfo.hasCustomBitmap) {
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_preview);
                    }
                } else if ("GOTO_DEFAULT_SCREEN".equals(action)) {
                    itemInfo.intent = LauncherAction.GOTO_DEFAULT_SCREEN.toIntent();
                    if (!itemInfo.hasCustomBitmap) {
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_default_screen);
                    }
                } else if ("SHOW_NOTIFICATIONS".equals(action)) {
                    itemInfo.intent = LauncherAction.EXPAND_STATUS_BAR.toIntent();
                    if (!itemInfo.hasCustomBitmap) {
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_expand_notification_bar);
                    }
                } else if ("TOGGLE_STATUS_BAR".equals(action)) {
                    itemInfo.intent = LauncherAction.TOGGLE_STATUS_BAR.toIntent();
                    if (!itemInfo.hasCustomBitmap) {
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_toggle_notification_bar);
                    }
                } else if ("TOGGLE_DOCK".equals(action)) {
                    itemInfo.intent = LauncherAction.TOGGLE_DOCK.toIntent();
                    if (!itemInfo.hasCustomBitmap) {
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_toggle_dock);
                    }
                } else if ("RECENT_APPS".equals(action)) {
                    itemInfo.intent = LauncherAction.SHOW_RECENT_APPS.toIntent();
                    if (!itemInfo.hasCustomBitmap) {
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_recent_apps);
                    }
                } else if ("APEX_MENU".equals(action)) {
                    // This menu action and the desktop-lock action below end with a null intent
                    // but still pass through super.fixIntent.
                    itemInfo.intent = null;
                } else if ("APEX_SETTINGS".equals(action)) {
                    itemInfo.intent = LauncherAction.NOVA_SETTINGS.toIntent();
                    // Lower-casing with a fixed locale keeps the check independent of device
                    // locale. Only titles containing the substring are renamed, and other custom
                    // titles are kept.
                    if (itemInfo.title.toString().toLowerCase(Locale.ENGLISH).contains("apex")) {
                        itemInfo.title = context.getString(R.string.nova_settings);

                    }
                    if (!itemInfo.hasCustomBitmap) {
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher_settings);
                    }
                } else if ("LOCK_DESKTOP".equals(action)) {
                    itemInfo.intent = null;
                } else if ("GOTO_SCREEN1".equals(action)) {
                    // GOTO_SCREENn maps to page n - 1. For example, GOTO_SCREEN3 becomes
                    // PAGE_NUMBER 2 with the third-screen icon, and only screens 1 to 9 are
                    // recognised.
                    itemInfo.intent = LauncherAction.GOTO_SCREEN.toIntent().putExtra("PAGE_NUMBER", 0);
                    if (!itemInfo.hasCustomBitmap) {
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_screen_1);
                    }
                } else if ("GOTO_SCREEN2".equals(action)) {
                    itemInfo.intent = LauncherAction.GOTO_SCREEN.toIntent().putExtra("PAGE_NUMBER", 1);
                    if (!itemInfo.hasCustomBitmap) {
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_screen_2);
                    }
                } else if ("GOTO_SCREEN3".equals(action)) {
                    itemInfo.intent = LauncherAction.GOTO_SCREEN.toIntent().putExtra("PAGE_NUMBER", 2);
                    if (!itemInfo.hasCustomBitmap) {
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_screen_3);
                    }
                } else if ("GOTO_SCREEN4".equals(action)) {
                    itemInfo.intent = LauncherAction.GOTO_SCREEN.toIntent().putExtra("PAGE_NUMBER", 3);
                    // Without braces, only the icon assignment depends on the custom-bitmap check,
                    // the same as in the braced branches.
                    if (!itemInfo.hasCustomBitmap)
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_screen_4);
                } else if ("GOTO_SCREEN5".equals(action)) {
                    itemInfo.intent = LauncherAction.GOTO_SCREEN.toIntent().putExtra("PAGE_NUMBER", 4);
                    if (!itemInfo.hasCustomBitmap)
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_screen_5);
                } else if ("GOTO_SCREEN6".equals(action)) {
                    itemInfo.intent = LauncherAction.GOTO_SCREEN.toIntent().putExtra("PAGE_NUMBER", 5);
                    if (!itemInfo.hasCustomBitmap)
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_screen_6);
                } else if ("GOTO_SCREEN7".equals(action)) {
                    itemInfo.intent = LauncherAction.GOTO_SCREEN.toIntent().putExtra("PAGE_NUMBER", 6);
                    if (!itemInfo.hasCustomBitmap)
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_screen_7);
                } else if ("GOTO_SCREEN8".equals(action)) {
                    itemInfo.intent = LauncherAction.GOTO_SCREEN.toIntent().putExtra("PAGE_NUMBER", 7);
                    if (!itemInfo.hasCustomBitmap)
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_screen_8);
                } else if ("GOTO_SCREEN9".equals(action)) {
                    itemInfo.intent = LauncherAction.GOTO_SCREEN.toIntent().putExtra("PAGE_NUMBER", 8);
                    if (!itemInfo.hasCustomBitmap) {
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_screen_9);
                    }
                }
            }
            super.fixIntent(itemInfo, c); // Leave it to BaseFavoritesSource to do the rest
        }
    }

    @Override
    public String getPackageName() {
        return "com.anddoes.launcher";
    }

    @Override
    public IconCache getDefaultItem(Context context) {
        return null;
    }

    @Override
    public boolean isLegacyProvider() {
        return true;
    }
}
