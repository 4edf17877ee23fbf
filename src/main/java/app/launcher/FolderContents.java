package app.launcher;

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

    @Override
    public Iterator<IntentItemInfo> iterator() {
        return items.iterator();
    }
}
