package app.launcher;

import android.graphics.Canvas;

public final class CanvasUtils {
    public static final void withSavedCanvas(Canvas receiver, Block<UnitValue> block) {
        // Restoring to this count in finally also undoes any saves left inside block, even if it
        // throws.
        int count = receiver.save();
        try {
            block.invoke();
        } finally {
            receiver.restoreToCount(count);
        }
    }
}
