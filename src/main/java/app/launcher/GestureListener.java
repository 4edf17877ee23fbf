package app.launcher;

/**
 * Hears from the GestureController how the feed overlay moves and whether it is attached.
 */
public interface GestureListener {
    /** How far the overlay covers the home screen, from 0 to 1. */
    void onScrollChanged(float progress);

    /** Whether an overlay is attached, and whether its window is see-through. */
    void onStateChanged(boolean active, boolean translucent);
}
