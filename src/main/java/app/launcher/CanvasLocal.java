package app.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class CanvasLocal extends ThreadLocal<Canvas> {
    /**
     * Gives each thread its own Canvas, created on that thread's first get.
     */
    CanvasLocal() {}

    @Override
    public Canvas initialValue() {
        return this.createCanvas();
    }

    protected Canvas createCanvas() {
        return new Canvas();
    }

    /**
     * One Canvas per thread; the finally block detaches the bitmap even when the action throws.
     */
    public final void withCanvas(Bitmap bitmap, CanvasAction<? super Canvas, UnitValue> action) {
        final Canvas canvas = get();
        try {
            canvas.setBitmap(bitmap);
            action.invoke(canvas);

        } finally {
            canvas.setBitmap(null);
        }
    }

}
