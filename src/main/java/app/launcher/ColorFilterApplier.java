package app.launcher;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws the soft shadow under icons and badges: a wide faint ambient shadow around the shape and
 * a darker key shadow below it, as if lit from above. The blur and the shadow offset grow with
 * the size given, so a shadow looks the same at any icon size.
 */
public class ColorFilterApplier {
    /**
     * Blur radius and key shadow drop as a fraction of the size: 0.5 px and 1 px at 48 px.
     */
    private static final float BLUR_FACTOR = 0.5f / 48;
    private static final float KEY_SHADOW_DISTANCE = 1f / 48;
    private static final int KEY_SHADOW_ALPHA = 61;
    private static final int AMBIENT_SHADOW_ALPHA = 30;

    private final int size;
    private final Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final BlurMaskFilter blurFilter;

    public ColorFilterApplier(int size) {
        this.size = size;
        this.blurFilter = new BlurMaskFilter(size * BLUR_FACTOR, BlurMaskFilter.Blur.NORMAL);
    }

    /**
     * A new bitmap of the icon's size holding the shadows with the icon drawn over them.
     */
    public synchronized Bitmap applyTo(Bitmap icon) {
        final Bitmap result = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        drawShadows(icon, canvas);
        drawPaint.setAlpha(255);
        canvas.drawBitmap(icon, 0, 0, drawPaint);
        canvas.setBitmap(null);
        return result;
    }

    /**
     * The badge art's name for applyTo: its badge bitmap is the shape with its shadows, drawn as
     * the only layer.
     */
    public Bitmap createShadowed(Bitmap source) {
        return applyTo(source);
    }

    private void drawShadows(Bitmap source, Canvas canvas) {
        final int[] offset = new int[2];
        blurPaint.setMaskFilter(blurFilter);
        final Bitmap shadow = source.extractAlpha(blurPaint, offset);
        drawPaint.setAlpha(AMBIENT_SHADOW_ALPHA);
        canvas.drawBitmap(shadow, offset[0], offset[1], drawPaint);
        drawPaint.setAlpha(KEY_SHADOW_ALPHA);
        canvas.drawBitmap(shadow, offset[0], offset[1] + KEY_SHADOW_DISTANCE * size, drawPaint);
    }
}
