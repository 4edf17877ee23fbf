/*
 * Hands each thread one Paint made with anti-alias, dither and bitmap filtering; every get resets
 * color to opaque white, which also restores full alpha, sets style to FILL and clears shader and
 * transfer mode, while other settings persist from earlier callers.
 */
package app.launcher;

import android.graphics.Color;
import android.graphics.Paint;

public final class PaintLocal extends ThreadLocal<Paint> {
    PaintLocal() {}

    @Override
    public Paint get() {
        return obtainPaint();
    }

    @Override
    public Paint initialValue() {
        return this.createPaint();
    }

    protected Paint createPaint() {
        return new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public Paint obtainPaint() {
        final Paint paint = super.get();
        paint.setColor(Color.WHITE);
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(null);
        return paint;
    }

}
