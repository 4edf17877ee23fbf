/*
 * Runs a block with the canvas state saved, restoring to the saved count even if the block throws.
 */
package app.launcher;

import android.graphics.Canvas;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CanvasUtils {
    public static final void withSavedCanvas(Canvas receiver, Function0<Unit> block) {
        int count = receiver.save();
        try {
            block.invoke();
        } finally {
            receiver.restoreToCount(count);
        }
    }
}
