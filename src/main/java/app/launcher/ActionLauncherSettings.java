/*
 * Reads home-screen favorites from another launcher's settings content provider and adapts its
 * rows to this launcher's items. The query result is prepared before it is returned. Wrapper
 * shortcuts are either dropped or rewritten to the app drawer action. Folders with flag bit 0 set
 * become expanded folders with a fling-up target, and item type 21 loads as a shortcut. Everything
 * else falls through to BaseFavoritesSource.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

public class ActionLauncherSettings extends BaseFavoritesSource {

    /**
     * Component of the source app's shortcut wrapper activity; fixIntent compares each item's
     * component with it.
     */
    private static final ComponentName SHORTCUT_WRAPPER_COMPONENT = new ComponentName("com.actionlauncher.playstore", "com.actionlauncher.ShortcutWrapperActivity");

    @Override
    public Cursor queryFavorites(ContentResolver resolver) {
        // When the provider is missing or the query fails, the null result is returned as is, and
        // prepareCursor runs only on a real cursor.
        Cursor c = resolver.query(getFavoritesUri(), null, null, null, null);
        if (c != null) {
            prepareCursor(c);
        }
        return c;
    }

    @Override
    protected String getBaseUri() {
        return "content://com.actionlauncher.playstore.settings/";
    }

    @Override
    public String getPackageName() {
        return "com.actionlauncher.playstore";
    }

    @Override
    protected void fixIntent(IntentItemInfo itemInfo, Cursor c) {
        Context context = LauncherAppState.getInstance().getAppContext();
        // The intent must be non-null here, because getAction, getComponent and getStringExtra are
        // called on it.
        Intent intent = itemInfo.intent;

        // Calling equals on the constant also handles intents with no component, which simply skip
        // this block.
        if (SHORTCUT_WRAPPER_COMPONENT.equals(intent.getComponent())) {
            String action = intent.getStringExtra("com.actionlauncher.playstore.action");
            // Only the "quickdrawer" wrapper loses its intent. Every other wrapper action,
            // including a missing extra, becomes the app drawer action and gets the all-apps icon
            // unless the item carries its own bitmap.
            if ("quickdrawer".equals(action)) {
                itemInfo.intent = null;
            } else {
                itemInfo.intent = LauncherAction.APP_DRAWER.toIntent();
                if (!itemInfo.hasCustomBitmap) {
                    itemInfo.iconResource = Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_allapps);
                }
            }
        }

        // This check comes after the wrapper rewrite, so an item in container -102 ends with a
        // null intent whatever the branch above set.
        if (itemInfo.container == -102L) {
            itemInfo.intent = null;
        }

        super.fixIntent(itemInfo, c); // Leave it to BaseFavoritesSource to do the rest
    }

    @Override
    protected void applyFolderFlags(FolderInfo folderInfo, Cursor c, ColumnIndexes n) {
        // The flag is read only when the column exists (index -1 means absent). For example, flags
        // 5 has bit 0 set and marks an expanded folder, while flags 4 leaves the folder untouched.
        boolean useAsFullFolder = n.flagsCol != -1 && (c.getInt(n.flagsCol) & (1 << 0)) != 0;
        if (useAsFullFolder) {
            folderInfo.expanded = true;
            folderInfo.flingUpTarget = new NamedIntent(LauncherAppState.getInstance().getAppContext().getString(R.string.nova_action_folder_first_item), LauncherAction.FIRST_ITEM_IN_FOLDER.toIntent());
        }
    }

    @Override
    protected IconCache loadByItemType(int itemType, Cursor c, ColumnIndexes n) {
        // Type 21 goes through loadShortcut, and every other type keeps the base handling.
        if (itemType == 21) {
            return loadShortcut(c, n);
        }
        return super.loadByItemType(itemType, c, n);
    }

    @Override
    public IconCache getDefaultItem(Context context) {
        return null;
    }
}
