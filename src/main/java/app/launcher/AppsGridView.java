package app.launcher;

/**
 * Marker for grids used as widget preview pages.
 */
public interface AppsGridView
        extends CellGrid
{
    /** The colour that the page's scroll indicator and glow take; one colour for every page. */
    int getPageColor(int page);

    /** The views the page currently holds. */
    int getPageChildCount();

    /** Forgets the widgets the page shows, before the pager binds them again. */
    void clearWidgets();
}
