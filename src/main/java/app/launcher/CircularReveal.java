package app.launcher;

import android.graphics.Rect;

/**
 * A view that places its own content clear of the system bars. Parents pass it the window insets
 * instead of turning them into margins, so its reveal animation can still cover the whole area.
 */
public interface CircularReveal {
    void setInsets(Rect insets);
}
