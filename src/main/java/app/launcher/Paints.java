package app.launcher;

import android.graphics.Paint;

/**
 * Shared Paint objects. Views that switch to a hardware layer for the length of an animation
 * pass the same Paint instead of allocating one each time.
 */
public final class Paints {
    /** The paint handed to View.setLayerType for temporary hardware layers. */
    public static final Paint LAYER = new Paint();

    private Paints() {
    }
}
