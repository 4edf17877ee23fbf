package app.launcher;

import android.graphics.Paint;

public final class PaintLocal
extends ThreadLocal<Paint> {
    /**
     * Gives each thread its own Paint, created on that thread's first get.
     */
    PaintLocal() {}

    protected Paint createPaint() {
        return new Paint();
    }

    @Override
    public Paint initialValue() {
        return this.createPaint();
    }

}
