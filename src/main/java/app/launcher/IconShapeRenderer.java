package app.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws icons of other apps, which come in any size and shape, as thumbnails of one size for the
 * pickers, clipped to a rounded square so a list of them looks even. The corner radius is given
 * as a fraction of the thumbnail's shorter side.
 */
public final class IconShapeRenderer {
    private final Context context;
    private final float cornerFraction;
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public IconShapeRenderer(final Context context, final float cornerFraction) {
        this.context = context;
        this.cornerFraction = cornerFraction;
    }

    /**
     * Renders the drawable scaled to width x height into reuse when it has that size, else into a
     * new bitmap; null when the drawable is null or the size is empty.
     */
    public Bitmap render(final Drawable drawable, final int width, final int height, final Bitmap reuse) {
        if (drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        final Bitmap out;
        if (reuse != null && reuse.isMutable() && reuse.getWidth() == width && reuse.getHeight() == height) {
            out = reuse;
            out.eraseColor(0);
        } else {
            out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        out.setDensity(context.getResources().getDisplayMetrics().densityDpi);
        final Canvas canvas = new Canvas(out);
        final float radius = Math.min(width, height) * cornerFraction;
        bounds.set(0, 0, width, height);
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        final android.graphics.Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        canvas.setBitmap(null);
        return out;
    }
}
