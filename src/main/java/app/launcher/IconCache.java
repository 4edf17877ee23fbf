package app.launcher;

import android.content.ComponentName;

/**
 * Base of every item the home screen stores: an app or shortcut, a folder or a widget. Each item
 * is one row of the launcher database; {@link #addToContentValues} writes the columns this base
 * knows and subclasses add their own. container is -100 for the desktop, -101 for the dock, or
 * the id of the folder holding the item; screen is the desktop page or dock page, rank the order
 * inside a dock or folder.
 */
public class IconCache {
    public long id = -1;
    public int itemType;
    public long container = -1;
    public long screen = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int rank = 0;
    public CharSequence title;
    public ProfileHandle user = ProfileHandle.current();

    /**
     * Free sizing of widgets: a size in dp that overrides the cell span when not -1, how that
     * size is applied, and the drawing order among overlapping items.
     */
    public int widthDp = -1;
    public int heightDp = -1;
    public int sizeMode;
    public int zOrder;

    /**
     * Per-item option bits, read through {@link #hasFlag}.
     */
    public int flags;

    public IconCache() {
    }

    /**
     * Copies the placement and identity, so the copy takes the same row and cell.
     */
    public IconCache(final IconCache info) {
        id = info.id;
        itemType = info.itemType;
        container = info.container;
        screen = info.screen;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        rank = info.rank;
        title = info.title;
        user = info.user;
        widthDp = info.widthDp;
        heightDp = info.heightDp;
        sizeMode = info.sizeMode;
        zOrder = info.zOrder;
        flags = info.flags;
    }

    public boolean hasFlag(final int flag) {
        return (flags & flag) == flag;
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * The component the item stands for, or null when it has none (a folder, a plain intent).
     */
    public ComponentName getComponentName() {
        return null;
    }

    /**
     * Writes the placement columns. The id goes in separately, as "_id", by whoever inserts the
     * row.
     */
    public void addToContentValues(final ItemValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        values.put("rank", rank);
        values.put("widthDp", widthDp);
        values.put("heightDp", heightDp);
        values.put("sizeMode", sizeMode);
        values.put("zOrder", zOrder);
        values.put("flags", flags);
        values.putProfile(user);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(id=" + id + " type=" + itemType + " container=" + container
                + " screen=" + screen + " cell(" + cellX + "," + cellY + ") span(" + spanX + "," + spanY
                + ") rank=" + rank + " title=" + title + ")";
    }
}
