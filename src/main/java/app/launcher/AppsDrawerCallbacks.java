package app.launcher;

import java.util.List;

/**
 * A page of the app drawer as AppsCustomizePagedView fills it: the grid calls of CellGrid plus
 * the calls that put apps on it. AllAppsPageFactory makes one per drawer style, so the pager
 * fills a paginated grid, a vertical list and a RecyclerView page the same way.
 */
public interface AppsDrawerCallbacks extends CellGrid {

    /** The size of one icon cell, computed by the pager from its own size and the grid. */
    void setCellSize(int width, int height);

    /** Told after every page got its new cell size. */
    void onCellSizeChanged(int width, int height);

    /** Empties the page before the pager binds the apps again. */
    void removeAllAppIcons();

    /** Apps the page shows apart, above the others; null or empty shows none. */
    void setPredictedApps(List<ShortcutItemInfo> apps);

    /** Adds the app or drawer folder after the ones already on the page. */
    void addAppIcon(ItemDisplay item);
}
