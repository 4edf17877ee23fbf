/*
 * Imports favorites from another launcher's legacy settings provider. Action shortcuts are
 * rewritten through a table from integer binding values to LauncherAction, with separate branches
 * for a weather value and for screen jumps. The base class then finishes each item. populateItem
 * turns the cursor's container code and cells into container, screen and rank, and reads each
 * shortcut's icon as a named resource or a stored bitmap.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.android.launcher3.LauncherModel;

public class AdwLauncherSettings extends BaseFavoritesSource {

    /**
     * Maps binding values to LauncherAction, and fixIntent takes each action's icon from
     * getIconRes. Values absent here, such as 18 or -1, make get return null and fall to the
     * explicit branches.
     */
    static final SparseArray<LauncherAction> ACTION_MAP;

    static {
        // map actions
        ACTION_MAP = new SparseArray<>();
        ACTION_MAP.append(1, LauncherAction.GOTO_DEFAULT_SCREEN);
        ACTION_MAP.append(3, LauncherAction.SHOW_PREVIEWS);
        ACTION_MAP.append(4, LauncherAction.APP_DRAWER);
        ACTION_MAP.append(5, LauncherAction.TOGGLE_STATUS_BAR);
        ACTION_MAP.append(6, LauncherAction.EXPAND_STATUS_BAR);
        ACTION_MAP.append(8, LauncherAction.TOGGLE_DOCK);
        ACTION_MAP.append(10, LauncherAction.NOVA_SETTINGS);
        ACTION_MAP.append(13, LauncherAction.EXPAND_STATUS_SETTINGS_BAR);
        ACTION_MAP.append(14, LauncherAction.TEXT_SEARCH);
        ACTION_MAP.append(15, LauncherAction.SHOW_RECENT_APPS);
        ACTION_MAP.append(16, LauncherAction.APP_SEARCH);
        ACTION_MAP.append(17, LauncherAction.SCREEN_OFF);
    }

    @Override
    protected Uri getFavoritesUri() {
        return Uri.parse("content://org.adw.launcher.settings/favorites?notify=true");
    }

    @Override
    public String getPackageName() {
        return "org.adw.launcher";
    }

    @Override
    public IconCache getDefaultItem(Context context) {
        return null;
    }

    @Override
    protected void fixIntent(IntentItemInfo itemInfo, Cursor c) {
        Context context = LauncherAppState.getInstance().getAppContext();
        // The intent must be non-null on entry, since getAction is called on it.
        Intent intent = itemInfo.intent;

        if ("org.adw.actions.launcheraction".equals(intent.getAction())) {
            int actionValue = intent.getIntExtra("DefaultLauncherAction.EXTRA_BINDINGVALUE", -1);
            // SparseArray.get returns null for any unmapped key, including the -1 that a missing
            // extra produces.
            LauncherAction action = ACTION_MAP.get(actionValue);

            if (action != null) { // matched known/mappable launcher action
                itemInfo.intent = action.toIntent();
                if (!itemInfo.hasCustomBitmap) {
                    itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, action.getIconRes());
                }
            } else if (actionValue == 18) {
                itemInfo.intent = WeatherIntents.toIntent();
                if (!itemInfo.hasCustomBitmap) {
                    itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_weather_clear_day);
                }
            } else if (actionValue == -1 && intent.hasExtra("EXTRA_SCREEN_ID")) {
                int screenId = intent.getIntExtra("EXTRA_SCREEN_ID", 0);

                // The raw screen id becomes the page number unchanged, whatever icon is chosen
                // below.
                itemInfo.intent = LauncherAction.GOTO_SCREEN.toIntent().putExtra("PAGE_NUMBER", screenId);
                if (!itemInfo.hasCustomBitmap) {
                    int icon;
                    // Ids 0 to 8 select the numbered icons 1 to 9. The default gives every other
                    // id, including a negative one, the first-screen icon.
                    switch (screenId) {
                        case 0:
                            icon = R.drawable.ic_nova_action_screen_1;
                            break;
                        case 1:
                            icon = R.drawable.ic_nova_action_screen_2;
                            break;
                        case 2:
                            icon = R.drawable.ic_nova_action_screen_3;
                            break;
                        case 3:
                            icon = R.drawable.ic_nova_action_screen_4;
                            break;
                        case 4:
                            icon = R.drawable.ic_nova_action_screen_5;
                            break;
                        case 5:
                            icon = R.drawable.ic_nova_action_screen_6;
                            break;
                        case 6:
                            icon = R.drawable.ic_nova_action_screen_7;
                            break;
                        case 7:
                            icon = R.drawable.ic_nova_action_screen_8;
                            break;
                        case 8:
                            icon = R.drawable.ic_nova_action_screen_9;
                            break;
                        default:
                            icon = R.drawable.ic_nova_action_screen_1;
                            break;
                    }

                    itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, icon);
                }
            }
        }

        super.fixIntent(itemInfo, c); // Leave it to BaseFavoritesSource to do the rest
    }

    @Override
    protected void populateItem(IconCache item, Cursor c, ColumnIndexes columnIndexes) {
        item.id = c.getLong(columnIndexes.idCol);
        // The container code comes from the container-type column. -200 marks dock rows, -100
        // desktop rows, and any other code is stored as the container itself.
        int itemType = c.getInt(columnIndexes.containerTypeCol);

        item.cellX = c.getInt(columnIndexes.cellXCol);
        item.cellY = c.getInt(columnIndexes.cellYCol);
        item.spanX = c.getInt(columnIndexes.spanXCol);
        item.spanY = c.getInt(columnIndexes.spanYCol);

        int value = c.getInt(columnIndexes.valueCol);

        if (itemType == -200) {
            // Dock item: cellX holds the dock position, five per page
            item.container = -101L;
            item.rank = MathUtil.round(item.cellX);
            item.screen = 0;
            item.rank = MathUtil.round(item.cellX) % 5;
            // The dock is paged five slots at a time. For example, cellX 12 gives rank 12 % 5 = 2
            // on screen 12 / 5 = 2, and this replaces the rank and screen set just above.
            item.screen = MathUtil.round(item.cellX) / 5;
        } else if (itemType == -100) {
            item.container = -100L;
            // On the desktop the screen comes from the value column.
            item.screen = value;
        } else {
            item.container = itemType;
            item.screen = 0;
            // Rank flattens the grid cell. For example, cellY 4 and cellX 1 give 4 * 10 + 1 = 41.
            item.rank = MathUtil.round(item.cellY) * 10 + MathUtil.round(item.cellX);
        }

        if (item instanceof ShortcutItemInfo) {
            ShortcutItemInfo shortcutItemInfo = (ShortcutItemInfo) item;

            // Type 0 stores a package and resource name for the icon. Type 1 decodes a bitmap from
            // the icon column and flags it as custom so the icon replacements in fixIntent skip
            // the item. Other types leave the icon as it is.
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
