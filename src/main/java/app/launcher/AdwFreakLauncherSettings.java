/*
 * Imports favorites from another launcher's legacy settings provider. Action shortcuts become this
 * launcher's LauncherAction intents, and row layout becomes container, screen and rank values.
 * fixIntent reads the integer binding value of the source app's action intents and swaps in the
 * matching action. It also sets a stock icon unless the item carries its own bitmap, then hands
 * the item to BaseFavoritesSource. populateItem reads the position, container and icon columns
 * from the cursor.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.android.launcher3.LauncherModel;

import java.util.Locale;

public class AdwFreakLauncherSettings extends BaseFavoritesSource {

    @Override
    protected Uri getFavoritesUri() {
        return Uri
                .parse("content://org.adwfreak.launcher.settings/favorites?notify=true");
    }

    @Override
    public String getPackageName() {
        return "org.adwfreak.launcher";
    }

    @Override
    public IconCache getDefaultItem(Context context) {
        return null;
    }

    @Override
    protected void fixIntent(IntentItemInfo itemInfo, Cursor c) {
        // Icon for the first screen. The screen-jump branch below uses it for screen 0 and as the
        // fallback for any id it does not list.
        int t2 = R.drawable.ic_nova_action_screen_1;
        Context context = LauncherAppState.getInstance().getAppContext();
        // The intent must be non-null, since getAction is called on it right away.
        Intent intent = itemInfo.intent;
        // Only intents carrying the source app's launcher action are rewritten here; any other
        // intent reaches the base class unchanged.
        if ("org.adwfreak.launcher.action.launcheraction".equals(intent.getAction())) {
            // A missing binding value reads as -1, which the last branch treats as a possible
            // screen jump.
            int actionValue = intent.getIntExtra("DefaultLauncherAction.EXTRA_BINDINGVALUE", -1);
            // Each known value swaps the intent for one action and picks a matching stock icon,
            // but leaves the icon alone when the item already has a custom bitmap.
            if (4 == actionValue) {
                itemInfo.intent = LauncherAction.APP_DRAWER.toIntent();
                if (!itemInfo.hasCustomBitmap) {
                    itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_allapps);
                }
            } else if (3 == actionValue) {
                itemInfo.intent = LauncherAction.SHOW_PREVIEWS.toIntent();
                if (!itemInfo.hasCustomBitmap) {
                    itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_preview);
                }
            } else if (1 == actionValue) {
                itemInfo.intent = LauncherAction.GOTO_DEFAULT_SCREEN.toIntent();
                if (!itemInfo.hasCustomBitmap) {
                    itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_default_screen);
                }
            } else if (6 == actionValue) {
                itemInfo.intent = LauncherAction.EXPAND_STATUS_BAR.toIntent();
                if (!itemInfo.hasCustomBitmap) {
                    itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_expand_notification_bar);
                }
            } else if (5 == actionValue) {
                itemInfo.intent = LauncherAction.TOGGLE_STATUS_BAR.toIntent();
                if (!itemInfo.hasCustomBitmap) {
                    itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_toggle_notification_bar);
                }
            } else if (8 == actionValue) {
                itemInfo.intent = LauncherAction.TOGGLE_DOCK.toIntent();
                if (!itemInfo.hasCustomBitmap) {
                    itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_toggle_dock);
                }
            } else if (10 == actionValue) {
                itemInfo.intent = LauncherAction.NOVA_SETTINGS.toIntent();
                // The title is replaced only when it contains the checked substring in any letter
                // case. A fixed locale keeps the upper-casing independent of the device locale,
                // and other custom titles are kept.
                if (itemInfo.title.toString().toUpperCase(Locale.ENGLISH).contains("ADW")) {
                    itemInfo.title = context.getString(R.string.nova_settings);
                }
                if (!itemInfo.hasCustomBitmap) {
                    itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher_settings);
                }
            } else {
                // A value of -1 together with a screen extra means a screen jump. Any other
                // unmapped value keeps its original intent.
                if (actionValue == -1 && intent.hasExtra("EXTRA_SCREEN_ID")) {
                    int screenId = intent.getIntExtra("EXTRA_SCREEN_ID", 0);
                    // The screen id is passed on unchanged as the page number, so EXTRA_SCREEN_ID
                    // 2 becomes PAGE_NUMBER 2 with the third-screen icon.
                    itemInfo.intent = LauncherAction.GOTO_SCREEN.toIntent().putExtra("PAGE_NUMBER", screenId);
                    if (!itemInfo.hasCustomBitmap) {
                        int t = t2;
                        // Ids 0 to 8 pick the nine numbered icons. There is no default case, so
                        // any other id, including a negative one, keeps the first-screen icon.
                        switch (screenId) {
                            case 0:
                                t = t2;
                                break;
                            case 1:
                                t = R.drawable.ic_nova_action_screen_2;
                                break;
                            case 2:
                                t = R.drawable.ic_nova_action_screen_3;
                                break;
                            case 3:
                                t = R.drawable.ic_nova_action_screen_4;
                                break;
                            case 4:
                                t = R.drawable.ic_nova_action_screen_5;
                                break;
                            case 5:
                                t = R.drawable.ic_nova_action_screen_6;
                                break;
                            case 6:
                                t = R.drawable.ic_nova_action_screen_7;
                                break;
                            case 7:
                                t = R.drawable.ic_nova_action_screen_8;
                                break;
                            case 8:
                                t = R.drawable.ic_nova_action_screen_9;
                                break;
                        }
                        itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, t);
                    }
                }
            }
        }
        super.fixIntent(itemInfo, c); // Leave it to BaseFavoritesSource to do the rest
    }

    @Override
    protected void populateItem(IconCache info, Cursor c, ColumnIndexes columnIndexes) {
        info.id = c.getLong(columnIndexes.idCol);
        // The container code comes from the container-type column. Only -200 and -100 are special,
        // and any other code is used directly as the container.
        int itemType = c.getInt(columnIndexes.containerTypeCol);

        info.cellX = c.getInt(columnIndexes.cellXCol);
        info.cellY = c.getInt(columnIndexes.cellYCol);
        info.spanX = c.getInt(columnIndexes.spanXCol);
        info.spanY = c.getInt(columnIndexes.spanYCol);

        // For desktop rows, this value column holds the screen index.
        int value = c.getInt(columnIndexes.valueCol);

        if (itemType == -200) {
            // Dock item: cellX holds the dock position, five per page
            info.container = -101L;
            info.rank = MathUtil.round(info.cellX);
            info.screen = 0;
            // The dock has five slots per page. For example, cellX 7 gives rank 7 % 5 = 2 on
            // screen 7 / 5 = 1, and these two assignments overwrite the ones just above.
            info.rank = MathUtil.round(info.cellX) % 5;
            info.screen = MathUtil.round(info.cellX) / 5;
        } else if (itemType == -100) {
            info.container = -100L;
            // Desktop rows take their screen from the value column and keep whatever rank the base
            // class set.
            info.screen = value;
        } else {
            info.container = itemType;
            info.screen = 0;
            // Rank comes from the cell grid. For example, cellY 2 and cellX 3 give rank 2 * 10 + 3
            // = 23, and ranks stay distinct while cellX stays below 10.
            info.rank = MathUtil.round(info.cellY) * 10 + MathUtil.round(info.cellX);
        }

        if (info instanceof ShortcutItemInfo) {

            ShortcutItemInfo shortcutItemInfo = (ShortcutItemInfo) info;
            // Icon type 0 names a resource by package and resource name. Type 1 decodes a stored
            // bitmap from the icon column and marks the item custom, which the hasCustomBitmap
            // checks in fixIntent honour. Any other type leaves the icon untouched.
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
    public boolean isLegacyProvider() {
        return true;
    }

}
