package app.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.qualemex.launcher.NovaLauncher;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The items of one folder, ordered by rank, and the views and drawer folders that follow them.
 * The model adds and removes items here; each listener hears of every change.
 */
public class FolderContents implements Iterable<IntentItemInfo> {

    /**
     * Hears of the items of a folder as they come and go. A drawer folder also writes its items
     * back to its drawer group through {@link #syncFolderContents}.
     */
    public interface FolderListener {
        void onItemBound(IntentItemInfo item);

        void onItemRemoved(IntentItemInfo item);

        void syncFolderContents();
    }

    private final ArrayList<IntentItemInfo> items = new ArrayList<>();
    private final ArrayList<FolderListener> listeners = new ArrayList<>();
    private FolderListener folder;

    /**
     * Drawer folders have ids from their drawer group. Their home-screen counterparts are kept
     * under -200 - groupId, below every real row id; the mapping is its own inverse.
     */
    public static long toItemId(final long folderId) {
        return -200 - folderId;
    }

    public void addListener(final FolderListener listener) {
        listeners.add(listener);
    }

    /**
     * The folder whose contents these are; it is told to sync when the contents change.
     */
    public void attachFolder(final FolderListener folder) {
        this.folder = folder;
    }

    /**
     * Keeps the items ordered by rank; an item of equal rank goes after those already there.
     * sync is false while the model loads the folder from the database, which already holds what
     * the drawer group holds.
     */
    public void add(final IntentItemInfo item, final boolean sync) {
        int index = items.size();
        while (index > 0 && items.get(index - 1).rank > item.rank) {
            index--;
        }
        items.add(index, item);
        for (final FolderListener listener : new ArrayList<>(listeners)) {
            listener.onItemBound(item);
        }
        if (sync && folder != null) {
            folder.syncFolderContents();
        }
    }

    public void remove(final IntentItemInfo item) {
        if (items.remove(item)) {
            for (final FolderListener listener : new ArrayList<>(listeners)) {
                listener.onItemRemoved(item);
            }
            if (folder != null) {
                folder.syncFolderContents();
            }
        }
    }

    public int size() {
        return items.size();
    }

    /**
     * The folder's preview as a bitmap at the icon size, drawn from the items' icons as the
     * folder icon draws it, with the folder background when drawBackground is set: the default
     * icon that an edited folder can go back to.
     */
    public Bitmap renderPreview(final NovaLauncher launcher, final IconProvider iconCache, final boolean drawBackground) {
        final int size = iconCache.getIconSize();
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final ArrayList<View> views = new ArrayList<>();
        for (final IntentItemInfo item : items) {
            final Bitmap icon = item.loadIcon(launcher, iconCache);
            if (icon != null) {
                final BubbleTextView view = new BubbleTextView(launcher);
                view.setTag(item);
                view.setIcon(new BitmapIconDrawable(icon));
                views.add(view);
            }
        }
        final FolderPreview preview = new FolderPreview(launcher);
        preview.setLayout(size, size, size);
        preview.draw(new Canvas(bitmap), views, null, drawBackground, false, null);
        return bitmap;
    }

    @Override
    public Iterator<IntentItemInfo> iterator() {
        return items.iterator();
    }
}
