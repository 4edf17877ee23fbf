/*
 * Draws a colour as a circle centred in the bounds and as wide as their shorter side, painted as
 * checkerboard, fill, then outline. The drawable's own alpha is kept apart from the colour and
 * multiplied in only when drawing, so getColor still returns the colour as set.
 */
package app.launcher;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Shows one colour as a round swatch for the colour preferences and pickers. A checkerboard under
 * the colour lets a translucent colour be told from an opaque one, and a thin outline keeps a
 * colour that matches the background visible.
 */
public class ColorSwatchDrawable extends Drawable {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;
    private int color;
    /**
     * Set by setAlpha; 0xFF leaves the colour's alpha unchanged.
     */
    private int alpha = 0xFF;

    public ColorSwatchDrawable(final Resources res, final int color) {
        this.density = res.getDisplayMetrics().density;
        this.color = color;
        fillPaint.setStyle(Paint.Style.FILL);
        checkerPaint.setStyle(Paint.Style.FILL);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // At least 1 px, so the outline does not vanish at low density; at density 2 it is 2 px.
        outlinePaint.setStrokeWidth(Math.max(1f, density));
        outlinePaint.setColor(0x42000000);
    }

    public void setColor(final int color) {
        this.color = color;
        invalidateSelf();
    }

    public int getColor() {
        return color;
    }

    @Override
    public void draw(final Canvas canvas) {
        final Rect b = getBounds();
        final int size = Math.min(b.width(), b.height());
        if (size <= 0) {
            return;
        }
        // The stroke is centred on the oval's edge, so insetting by half its width keeps it inside
        // the square: a 48 px square with a 2 px stroke gets an oval from 1 to 47.
        final float inset = outlinePaint.getStrokeWidth() / 2f;
        final float left = b.exactCenterX() - size / 2f;
        final float top = b.exactCenterY() - size / 2f;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        // Only a colour that is not fully opaque lets the checkerboard show through.
        if (Color.alpha(color) != 0xFF) {
            drawChecker(canvas);
        }
        fillPaint.setColor(color);
        // Must follow setColor, which overwrites the paint's alpha. A colour alpha of 128 with
        // drawable alpha 128 gives 128 * 128 / 255 = 64.
        fillPaint.setAlpha(Color.alpha(color) * alpha / 255);
        canvas.drawOval(oval, fillPaint);
        canvas.drawOval(oval, outlinePaint);
    }

    /**
     * Grey and white squares of 4dp, clipped to the swatch circle.
     */
    private void drawChecker(final Canvas canvas) {
        // Restoring to this count drops the clip again, so the fill and outline are not cut.
        final int count = canvas.save();
        final android.graphics.Path clip = new android.graphics.Path();
        clip.addOval(oval, android.graphics.Path.Direction.CW);
        canvas.clipPath(clip);
        // At density 3 a cell is 12 px; the 2 px floor keeps the loops from taking tiny steps.
        final float cell = Math.max(2f, 4f * density);
        int row = 0;
        for (float y = oval.top; y < oval.bottom; y += cell, row++) {
            int col = 0;
            for (float x = oval.left; x < oval.right; x += cell, col++) {
                // The parity of row plus column alternates the two colours in both directions.
                checkerPaint.setColor(((row + col) & 1) == 0 ? Color.WHITE : 0xFFCCCCCC);
                canvas.drawRect(x, y, x + cell, y + cell, checkerPaint);
            }
        }
        canvas.restoreToCount(count);
    }

    @Override
    public void setAlpha(final int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        // Only the fill is filtered; the checkerboard and outline keep their colours.
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
