package app.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Renders a drawable (often a vector) into a bitmap of a given size, for places that need a
 * fixed-size bitmap-backed icon, such as the drawer search's placeholder and drag icons.
 */
public final class BitmapDrawableConverterHelper {
    private BitmapDrawableConverterHelper() {
    }

    /**
     * The drawable drawn at width x height as a BitmapIconDrawable; null stays null.
     */
    public static Drawable scale(final Drawable drawable, final int width, final int height) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap().getWidth() == width
                && ((BitmapDrawable) drawable).getBitmap().getHeight() == height) {
            return drawable;
        }
        final Bitmap bitmap = Bitmap.createBitmap(
                Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Rect oldBounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        canvas.setBitmap(null);
        return new BitmapIconDrawable(bitmap);
    }
}
