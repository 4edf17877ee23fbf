/*
 * Gives each thread one reusable Canvas; withCanvas points it at a bitmap for the action and
 * detaches the bitmap afterwards, even when the action throws, so the canvas does not keep holding
 * it.
 */
package app.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CanvasLocal extends ThreadLocal<Canvas> {
    CanvasLocal() {}

    @Override
    public Canvas initialValue() {
        return this.createCanvas();
    }

    protected Canvas createCanvas() {
        return new Canvas();
    }

    public final void withCanvas(Bitmap bitmap, Function1<? super Canvas, Unit> action) {
        final Canvas canvas = get();
        try {
            canvas.setBitmap(bitmap);
            action.invoke(canvas);

        } finally {
            canvas.setBitmap(null);
        }
    }

}
