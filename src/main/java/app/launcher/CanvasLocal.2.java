package app.launcher;

import android.graphics.Canvas;

public final class CanvasLocal
extends ThreadLocal<Canvas> {
    /**
     * Gives each thread its own Canvas, created on that thread's first get.
     */
    CanvasLocal() {}

    protected Canvas createCanvas() {
        return new Canvas();
    }

    @Override
    public Canvas initialValue() {
        return this.createCanvas();
    }

}
