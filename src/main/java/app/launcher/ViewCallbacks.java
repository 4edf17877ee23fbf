package app.launcher;

/**
 * A view that the launcher hands callbacks to as it lays out the drawer; CellGrid builds on it
 * with the calls of a drawer page.
 */
public interface ViewCallbacks {
}
