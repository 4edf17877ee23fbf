/*
 * Imports home-screen items from another launcher's favorites content provider whose rows place
 * items by a containerId type plus a value column. readItem picks a model class from the row's
 * item type, and populateItem turns the container type and value into this launcher's container,
 * screen and rank. fixIntent then rewrites call intents, container codes and shortcut icons.
 * isAvailable probes the provider for the containerId column to decide whether this source
 * applies.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.android.launcher3.LauncherModel;

public class ContainerFavoritesSource extends BaseFavoritesSource
{
    @Override
    public Uri getFavoritesUri() {
        // the provider authority depends on the platform version
        return Uri.parse("content://"
                + (Build.VERSION.SDK_INT >= 21 ? "com.sec.android.app.launcher.providers.LauncherProvider"
                        : "com.sec.android.app.launcher.settings") + "/"
                + "favorites" + "?" + "notify" + "=true");
    }

    @Override
    public String getPackageName() {
        return "com.sec.android.app.launcher";
    }

    @Override
    protected int getHotseatAllAppsIndex(final Context context) {
        // A fixed slot of 4, rather than one read from resources as the Trebuchet source does.
        return 4;
    }

    @Override
    protected void fixIntent(final IntentItemInfo ii, final Cursor c) {
        final Intent intent = ii.intent;
        // CALL_PRIVILEGED is a system-only action, so it is swapped for the public CALL action
        // before the intent is kept.
        if("android.intent.action.CALL_PRIVILEGED".equals(intent.getAction()))
            intent.setAction("android.intent.action.CALL");
        
        // Raw container codes 0 and 1 become -100 and -101, the same values populateItem gives
        // desktop and hotseat items; any other value is left as it is.
        if(ii.container == 0L)
            ii.container = -100L;
        else if(ii.container == 1L)
            ii.container = -101L;
        
        // Runs after the remapping, so the base class sees the converted container.
        super.fixIntent(ii, c);
        
        // Clearing the custom bitmap and icon resource and copying the intent's component makes
        // writeIconValues store the icon as type 2, resolved from that component.
        if(ii.isShortcut()) {
            ii.hasCustomBitmap = false;
            ii.iconResource = null;
            ii.componentName = ii.getIntent().getComponent();
        }
    }

    @Override
    protected String getContainerColumn() {
        return "containerId";
    }

    @Override
    protected String getContainerName() {
        return "container";
    }

    @Override
    protected IconCache loadByItemType(int type, Cursor c, ColumnIndexes columns) {
        // Item type 2 loads as a shortcut; every other type not handled by readItem goes to the
        // base class.
        if(type == 2) {
            return super.loadShortcut(c, columns);
        }
        else {
            return super.loadByItemType(type, c, columns);
        }
        
    }
    
    @Override
    public IconCache readItem(Cursor c) {
        // Column indexes are looked up once, on the first row read, and kept in the columns field.
        if(columns == null)
            prepareCursor(c);
        // Read after prepareCursor so the local refers to the filled-in indexes.
        ColumnIndexes columns = this.columns;
        IconCache icache = null;
        
        final int itemType = c.getInt(columns.itemTypeCol);
        // Types 0 to 2 load as shortcuts, 3 as a folder, 5 as a widget, and anything else through
        // loadByItemType.
        switch(itemType) {
            case 0:
            case 1:
            case 2:
                icache = loadShortcut(c, columns);
                break;
    
            case 3: {
    
                final FolderInfo folderInfo = new FolderInfo();
                icache = folderInfo;
    
                folderInfo.title = c.getString(columns.titleCol);
    
                populateItem(icache, c, columns);
                populateItem(folderInfo, c, this.columns);
                break;
            }
            
            case 5: {
                final int appWidgetId = c.getInt(columns.appWidgetIdCol);
                ComponentName componentName = null;
                // providerCol is -1 when the provider has no such column; a missing column or a
                // null value leaves the widget's component null.
                if(columns.providerCol != -1) {
                    String providerName = c.getString(columns.providerCol);
                    if(providerName != null)
                        componentName = ComponentName.unflattenFromString(providerName);
                }
                icache = new LauncherAppWidgetInfo(appWidgetId, componentName);
                populateItem(icache, c, columns);
                break;
            }
                
            default:
                icache = loadByItemType(itemType, c, columns);
                break;
        }
        return icache;
    }

    @Override
    protected void populateItem(IconCache modelItem, Cursor c, ColumnIndexes columns) {
        modelItem.id = c.getLong(columns.idCol);
        
        final int containerType = c.getInt(columns.containerTypeCol);
        
        modelItem.cellX = c.getInt(columns.cellXCol);
        modelItem.cellY = c.getInt(columns.cellYCol);
        modelItem.spanX = c.getInt(columns.spanXCol);
        modelItem.spanY = c.getInt(columns.spanYCol);
        
        // What this value means depends on the container type: the screen for desktop items, the
        // position for hotseat items, and the folder id for folder items.
        final int valueOfScreenOrHotseatPosition = c.getInt(columns.valueCol);
        
        // container types: 1 = hotseat, 0 = desktop, 3 = folder whose id is in the value column
        if(containerType == 1) {
            modelItem.container = -101L;
            // A stored position of 0 falls back to the rounded cellX: value 0 with cellX 2 gives
            // rank 2, while value 3 gives rank 3.
            modelItem.rank = valueOfScreenOrHotseatPosition== 0
                    ? MathUtil.round(modelItem.cellX)
                    : valueOfScreenOrHotseatPosition;
            
            modelItem.screen = 0L;
            
        }
        else if(containerType == 0) {
            modelItem.container = -100L;
            modelItem.screen = valueOfScreenOrHotseatPosition;

        }
        else if(containerType == 3) {
            // The folder's id comes from the value column. Rank is cellY*10 + cellX, so cellX 2 in
            // row 1 gives rank 12, and ranks stay distinct only while cellX is below 10.
            modelItem.container = valueOfScreenOrHotseatPosition;
            modelItem.screen = 0L;
            modelItem.rank = MathUtil.round(modelItem.cellY) * 10 + MathUtil.round(modelItem.cellX);
        }
        else {
            // Unknown container types are kept as the container value, with the same grid-derived
            // rank as folder items.
            modelItem.container = containerType;
            modelItem.screen = 0L;
            modelItem.rank = MathUtil.round(modelItem.cellY) * 10 + MathUtil.round(modelItem.cellX);
        }
        

        if (modelItem instanceof ShortcutItemInfo) {
            ShortcutItemInfo shortcutItemInfo = (ShortcutItemInfo)modelItem;
            // Icon type 0 stores a package and resource name, and type 1 loads a bitmap from the
            // icon column. Any other icon type leaves the icon fields untouched.
            switch (c.getInt(columns.iconTypeCol)) {
                case 0:
                {
                    shortcutItemInfo.iconResource = new Intent.ShortcutIconResource();
                    shortcutItemInfo.iconResource.packageName = c.getString(columns.iconPackageCol);
                    shortcutItemInfo.iconResource.resourceName = c.getString(columns.iconResourceCol);
                }
                break;
                
                case 1:
                {
                    shortcutItemInfo.hasCustomBitmap= true;
                    shortcutItemInfo.iconBitmap = LauncherModel.getIconFromCursor(c,
                            columns.iconCol, LauncherAppState.getInstance().getAppContext());
                }
                break;
            }
        }
    }

    @Override
    public boolean isAvailable(final Context context) {
        boolean available = false;
        Cursor c = null;
        try {
            // With the selection "0", a SQLite-backed provider returns no rows, so only the
            // cursor's column set is used.
            c = context.getContentResolver().query(getFavoritesUri(), null, "0", null, null);
            available = (c != null && c.getColumnIndex("containerId") != -1);
            
        }
        finally {
            // The cursor is closed even when getColumnIndex throws; exceptions from the query
            // still propagate, since there is no catch.
            if(c != null) c.close();
        }
        return available;
    }
    
}
