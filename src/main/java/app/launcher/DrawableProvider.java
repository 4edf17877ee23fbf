package app.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * An icon that is turned into a drawable only when it is shown, because notifications hand over
 * icons in several forms (Icon, Bitmap, resource of another package).
 */
public interface DrawableProvider {
    /**
     * Null when the icon can no longer be loaded.
     */
    Drawable getDrawable(Context context);
}
