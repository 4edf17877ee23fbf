package app.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws an icon bitmap into its bounds. Icon views keep one instance and swap the bitmap when they
 * are rebound, and folder previews read the bitmap back to draw it through a shader.
 */
public class BitmapIconDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;

    public BitmapIconDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The bitmap behind a drawable, or null when it is not drawn from one. It is the drawable's
     * own bitmap, not a copy, so callers may recycle it.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapIconDrawable) {
            return ((BitmapIconDrawable) drawable).getBitmap();
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidateSelf();
    }

    /**
     * How the icon is drawn for its app: normally, or greyed out while the app cannot be started
     * (suspended), so the user sees why a tap does nothing.
     */
    public enum IconState {
        NORMAL,
        DISABLED
    }

    private static ColorMatrixColorFilter disabledFilter;

    /** Draws the icon in grey for DISABLED, and as it is for NORMAL. */
    public void setIconState(IconState state) {
        if (state == IconState.DISABLED) {
            if (disabledFilter == null) {
                final ColorMatrix greyscale = new ColorMatrix();
                greyscale.setSaturation(0f);
                disabledFilter = new ColorMatrixColorFilter(greyscale);
            }
            paint.setColorFilter(disabledFilter);
        } else {
            paint.setColorFilter(null);
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    /**
     * Draws once with the alpha scaled by alpha (0..1), leaving the drawable's own alpha as it was.
     */
    public void drawWithAlpha(Canvas canvas, float alpha) {
        final int oldAlpha = paint.getAlpha();
        paint.setAlpha(Math.round(oldAlpha * alpha));
        draw(canvas);
        paint.setAlpha(oldAlpha);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        paint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }
}
