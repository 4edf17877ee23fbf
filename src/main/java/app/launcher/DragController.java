package app.launcher;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.launcher3.DragLayer;

import java.util.ArrayList;

/**
 * Runs one drag at a time: the drag layer hands it the touch events while a drag is on, it moves
 * the drag view with the finger, tells the drop target under the finger, and on release drops the
 * item on that target or cancels the drag.
 */
public class DragController {
    /** The drag moves the item; its source removes it once it lands elsewhere. */
    public static final int DRAG_ACTION_MOVE = 0;
    /** The drag copies the item, as from the app drawer; the source keeps it. */
    public static final int DRAG_ACTION_COPY = 1;

    /** Hears drags start and end, whatever the target. */
    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();

        void onDragFinished(boolean success);
    }

    private final DragLayer dragLayer;
    private final ArrayList<DropTarget> dropTargets = new ArrayList<>();
    private final ArrayList<DragListener> listeners = new ArrayList<>();
    private final Rect hoverRect = new Rect();
    private final PointF dragPoint = new PointF();
    /** Where the finger was when the drag began, in drag layer coordinates. */
    private final PointF dragStart = new PointF();
    private DropTarget.DragObject dragObject;
    private boolean dragging;

    public DragController(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
    }

    public void addDragListener(DragListener listener) {
        listeners.add(listener);
    }

    public void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    public void removeDropTarget(DropTarget target) {
        dropTargets.remove(target);
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Starts dragging the item shown by the bitmap. touchX and touchY are the finger in drag
     * layer coordinates and registrationX/Y where the finger holds the bitmap.
     */
    public DropTarget.DragObject startDrag(View originalView, Bitmap bitmap, int registrationX, int registrationY,
                                           int touchX, int touchY, DragSource source, Object dragInfo, int dragAction) {
        final DropTarget.DragObject d = new DropTarget.DragObject();
        d.dragOriginalView = originalView;
        d.dragInfo = dragInfo;
        d.dragSource = source;
        d.xOffset = registrationX;
        d.yOffset = registrationY;
        d.x = touchX;
        d.y = touchY;
        d.dragView = new BaseIconView(dragLayer.getContext(), bitmap, registrationX, registrationY);
        d.dragView.show(dragLayer, touchX, touchY);
        dragObject = d;
        dragStart.set(touchX, touchY);
        dragging = true;
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragStart(source, dragInfo, dragAction);
        }
        for (DropTarget target : dropTargets) {
            target.onDragStart(d);
        }
        return d;
    }

    /** Once a drag is on, every touch event is the drag's. */
    /**
     * An event taken here reaches no onTouchEvent of the layer, so a finger lifted without moving
     * after the long press drops the item here.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final boolean wasDragging = dragging;
        if (wasDragging && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            onTouchEvent(ev);
        }
        return wasDragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                moveTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                moveTo(x, y);
                drop(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return true;
    }

    private void moveTo(int x, int y) {
        // The popup that the long press opened with the drag goes once the item is moved away.
        if (Math.hypot(x - dragStart.x, y - dragStart.y) > ViewConfiguration.get(dragLayer.getContext()).getScaledTouchSlop()) {
            ActivityPopupRegistry.dismissAll(dragLayer.getContext());
        }
        dragObject.x = x;
        dragObject.y = y;
        dragObject.dragView.move(x, y);
        final DropTarget target = findDropTarget(x, y);
        if (target != null) {
            dragPoint.set(x - hoverRect.left, y - hoverRect.top);
            target.onDragOver(dragObject, x, y, dragPoint);
        }
    }

    /** The enabled target whose hover rect, in drag layer coordinates, holds the point. */
    private DropTarget findDropTarget(int x, int y) {
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            final DropTarget target = dropTargets.get(i);
            if (!target.isDropEnabled()) {
                continue;
            }
            target.updateHoverRect(hoverRect);
            if (hoverRect.contains(x, y)) {
                return target;
            }
        }
        return null;
    }

    private void drop(int x, int y) {
        final DropTarget.DragObject d = dragObject;
        final DropTarget target = findDropTarget(x, y);
        boolean accepted = false;
        if (target != null) {
            d.dragComplete = true;
            if (target.acceptsDrop(d)) {
                target.onDragDrop(d);
                accepted = true;
            }
            target.onDragComplete(d);
        }
        d.dropHandled = accepted;
        if (d.dragSource != null) {
            d.dragSource.onDropCompleted(target instanceof View ? (View) target : null, d, accepted);
        }
        endDrag(accepted);
    }

    /** Ends the drag without a drop; the targets and the source hear it was cancelled. */
    public void cancelDrag() {
        if (!dragging) {
            return;
        }
        final DropTarget.DragObject d = dragObject;
        d.cancelled = true;
        for (DropTarget target : dropTargets) {
            target.onDragCancelled(d);
        }
        if (d.dragSource != null) {
            d.dragSource.onDropCompleted(null, d, false);
        }
        endDrag(false);
    }

    private void endDrag(boolean success) {
        dragging = false;
        if (dragObject != null && dragObject.dragView != null) {
            dragObject.dragView.remove();
        }
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragEnd();
            listener.onDragFinished(success);
        }
        if (dragObject != null && dragObject.postAnimationRunnable != null) {
            dragObject.postAnimationRunnable.run();
        }
        dragObject = null;
    }
}
