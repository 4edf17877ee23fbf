/*
 * Contract for views that take part in drag and drop. A view reports whether it accepts a drop and
 * whether drops are enabled. It is told when a drag starts, moves over it, drops, completes or is
 * cancelled, and each call gets a DragObject describing the drag. DragObject carries the dragged
 * view, its data, its source, its position and its outcome flags from one call to the next.
 * DragStateTracker registers with the Launcher's drag controller and logs a warning whenever enter
 * and exit calls stop pairing up.
 */
package app.launcher;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import com.android.launcher3.Launcher;

public interface DropTarget {
    /**
     * Mutable state for one drag. A value of -1 in the coordinates and offsets means the value has
     * not been set yet.
     */
    class DragObject {
        public View dragOriginalView = null;
        public BaseIconView dragView = null;
        public Object dragInfo = null;
        public DragSource dragSource = null;
        public int x = -1;
        public int y = -1;
        public int xOffset = -1;
        public int yOffset = -1;
        public boolean dragComplete = false;

        public Runnable postAnimationRunnable = null;
        public boolean cancelled = false;
        // Whether to defer removing the view after the exit animation.
        public boolean deferDragViewCleanupPostAnimation = true;

        public boolean dropHandled = false;

        @Override
        public String toString() {
            return "DragObject{" +
                    "x=" + x +
                    ", y=" + y +
                    ", xOffset=" + xOffset +
                    ", yOffset=" + yOffset +
                    ", dragComplete=" + dragComplete +
                    ", dragView=" + dragView +
                    ", dragInfo=" + dragInfo +
                    ", dragSource=" + dragSource +
                    ", postAnimationRunnable=" + postAnimationRunnable +
                    ", cancelled=" + cancelled +
                    ", deferDragViewCleanupPostAnimation=" + deferDragViewCleanupPostAnimation +
                    ", dragOriginalView=" + dragOriginalView +
                    '}';
        }
    }

    // Logs a warning whenever drag enter/exit calls are unbalanced.
    class DragStateTracker implements DragController.DragListener {
        /**
         * The count should be 1 between an enter and its exit and 0 otherwise. Drag start and drag
         * end only check it and never reset it, so any imbalance carries over into later drags.
         */
        int enterCount = 0;

        /**
         * The context must be a Launcher or the cast throws ClassCastException. The tracker
         * registers itself as a drag listener when it is built.
         */
        public DragStateTracker(Context context) {
            ((Launcher)context).getDragController().addDragListener(this);
        }

        public void onDragEnter() {
            enterCount++;
            // Example: a second enter with no exit raises the count to 2 and logs a warning
            // carrying 2.
            if (enterCount != 1) {
                TaggedLogger.forTag("DropTarget").warn("onDragEnter: Drag contract violated: %s", enterCount);
            }
        }

        @Override
        public void onDragFinished(boolean success) {

        }

        public void onDragExit() {
            enterCount--;
            // An exit with no enter before it leaves -1, which is logged.
            if (enterCount != 0) {
                TaggedLogger.forTag("DropTarget").warn("onDragExit: Drag contract violated: %s", enterCount);
            }

        }

        @Override
        public void onDragStart(DragSource source, Object item, int dragAction) {
            // A drag should begin with no target entered, so any leftover count is logged here.
            if (enterCount != 0) {
                TaggedLogger.forTag("DropTarget").warn("onDragEnter: Drag contract violated: %s", enterCount);
            }


        }

        @Override
        public void onDragEnd() {
            // At the end of a drag every enter should have been matched by an exit.
            if (enterCount != 0) {
                TaggedLogger.forTag("DropTarget").warn("onDragExit: Drag contract violated: %s", enterCount);
            }
        }
    }

    boolean acceptsDrop(DragObject object);

    boolean isDropEnabled();

    void onDragOver(DragObject object, int dActionXViewY, int viewDragX, PointF point);

    void onDragComplete(DragObject object);

    void onDragCancelled(DragObject object);

    void onDragDrop(DragObject object);

    void onDragStart(DragObject object);

    void updateHoverRect(Rect rect);
}
