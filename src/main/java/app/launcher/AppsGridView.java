package app.launcher;

/**
 * Marker for grids used as widget preview pages.
 */
public interface AppsGridView
        extends CellGrid
{
}
