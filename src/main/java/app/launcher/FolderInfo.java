package app.launcher;

import android.graphics.Bitmap;
import android.view.View;

import java.util.Iterator;

import com.qualemex.launcher.NovaLauncher;

/**
 * A folder on the desktop or in the dock (item type 2). Its items are rows whose container is
 * the folder's id; the model collects them into {@link #contents}.
 */
public class FolderInfo extends ShortcutItemInfo {
    public FolderContents contents = new FolderContents();
    /**
     * Opens as a full page instead of a popup.
     */
    public boolean expanded;
    /**
     * A tap runs the fling target, and a fling up on the folder opens it instead.
     */
    public boolean flingAsTap;

    public FolderInfo() {
        itemType = 2;
        spanX = 1;
        spanY = 1;
    }

    /**
     * Tapping a folder opens it: the launcher gets the same open-folder action that a gesture or
     * a shortcut for this folder would send. With flingAsTap the tap runs the swipe action, and
     * the swipe opens the folder.
     */
    @Override
    public void onActivate(final NovaLauncher launcher, final View caller) {
        if (flingAsTap && launcher.runFlingTarget(this, caller)) {
            return;
        }
        launcher.startActivity(FolderItem.createOpenIntent(id));
    }

    /**
     * The icon of the first item, which the folder takes when a tap starts that item instead of
     * opening the folder; null while the folder is empty.
     */
    public Bitmap getFolderIcon() {
        final Iterator<IntentItemInfo> items = contents.iterator();
        return items.hasNext() ? items.next().iconBitmap : null;
    }

    @Override
    public void addToContentValues(final ItemValues values) {
        super.addToContentValues(values);
        values.put("expanded", expanded);
        values.put("flingAsTap", flingAsTap);
    }
}
