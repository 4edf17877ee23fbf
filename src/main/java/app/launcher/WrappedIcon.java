package app.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;

/**
 * A notification's Icon (API 23 and later), loaded when it is shown.
 */
public final class WrappedIcon implements DrawableProvider {
    private final Icon icon;

    public WrappedIcon(final Icon icon) {
        this.icon = icon;
    }

    @Override
    public Drawable getDrawable(final Context context) {
        try {
            return icon.loadDrawable(context);
        } catch (RuntimeException e) {
            // The posting package may be gone, or its resource with it.
            ErrorLogger.log(e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "WrappedIcon{" + icon + "}";
    }
}
