package com.qualemex.shared.draganddrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView whose rows the user reorders by dragging: a drag starts on a long press or on a touch
 * within the grabber width of the row's start edge. The row follows the finger as a floating
 * image; letting go over another row reports the move to the DropListener, letting go over the
 * trash target (a rectangle in screen coordinates) reports a removal to the RemoveListener.
 * The list only reports; the listeners change the adapter.
 */
public class TouchInterceptorListView extends ListView implements AdapterView.OnItemLongClickListener {

    /** A row was dragged from position from and dropped at position to. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** A row was dropped on the trash target. */
    public interface RemoveListener {
        void remove(int which);
    }

    /** A drag began on row which, or the current drag ended. */
    public interface DragStartListener {
        void onDragStart(int which);

        void onDragEnd();
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private DragStartListener dragStartListener;
    private int grabberWidth;
    private ImageView trashView;
    private final Rect trashRect = new Rect();
    private boolean hasTrash;

    private final Paint dragPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int[] location = new int[2];
    private Bitmap dragBitmap;
    /** Position of the dragged row, or -1 while no drag is on. */
    private int dragFrom = -1;
    /** Distance from the finger to the top of the dragged row when the drag began. */
    private int dragOffsetY;
    private int dragY;
    private float lastRawY;
    private boolean overTrash;

    public TouchInterceptorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragPaint.setAlpha(200);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setDragStartListener(DragStartListener listener) {
        dragStartListener = listener;
    }

    /** Touches that start this close to a row's start edge pick the row up at once. */
    public void setGrabberWidth(int width) {
        grabberWidth = width;
    }

    /**
     * The view that lights up while the dragged row is over it, and the screen area in which a
     * drop removes the row; a null area means the current drag cannot remove.
     */
    public void setTrashTarget(ImageView view, Rect screenRect) {
        trashView = view;
        hasTrash = screenRect != null;
        if (hasTrash) {
            trashRect.set(screenRect);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (dragFrom != -1 || view == null) {
            return false;
        }
        startDrag(view, position, (int) (lastRawY - rawTopOf(view)));
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        lastRawY = ev.getRawY();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && grabberWidth > 0 && dropListener != null) {
            final boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            final float x = ev.getX();
            if (rtl ? x > getWidth() - grabberWidth : x < grabberWidth) {
                final int position = pointToPosition((int) x, (int) ev.getY());
                if (position != INVALID_POSITION) {
                    final View row = getChildAt(position - getFirstVisiblePosition());
                    startDrag(row, position, (int) ev.getY() - row.getTop());
                    return true;
                }
            }
        }
        return dragFrom != -1 || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        lastRawY = ev.getRawY();
        if (dragFrom == -1) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveDrag((int) ev.getY(), (int) ev.getRawX(), (int) ev.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                moveDrag((int) ev.getY(), (int) ev.getRawX(), (int) ev.getRawY());
                endDrag(true, (int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false, 0, 0);
                break;
            default:
                break;
        }
        return true;
    }

    private int rawTopOf(View view) {
        view.getLocationOnScreen(location);
        return location[1];
    }

    private void startDrag(View row, int position, int offsetY) {
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return;
        }
        dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(dragBitmap));
        dragFrom = position;
        dragOffsetY = offsetY;
        dragY = row.getTop();
        overTrash = false;
        row.setVisibility(INVISIBLE);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (dragStartListener != null) {
            dragStartListener.onDragStart(position);
        }
        invalidate();
    }

    private void moveDrag(int y, int rawX, int rawY) {
        dragY = y - dragOffsetY;
        final boolean over = hasTrash && trashRect.contains(rawX, rawY);
        if (over != overTrash) {
            overTrash = over;
            if (trashView != null) {
                trashView.setSelected(over);
                trashView.setAlpha(over ? 1f : 0.6f);
            }
        }
        // Scrolls when the row is held against the top or bottom edge.
        final int edge = getHeight() / 8;
        if (y < edge && canScrollList(-1)) {
            scrollListBy(-Math.max(1, (edge - y) / 4));
        } else if (y > getHeight() - edge && canScrollList(1)) {
            scrollListBy(Math.max(1, (y - getHeight() + edge) / 4));
        }
        // Row views are reused while scrolling, so only the dragged position stays hidden.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getFirstVisiblePosition() + i == dragFrom ? INVISIBLE : VISIBLE);
        }
        invalidate();
    }

    private void endDrag(boolean drop, int x, int y) {
        final int from = dragFrom;
        final View row = getChildAt(from - getFirstVisiblePosition());
        if (row != null) {
            row.setVisibility(VISIBLE);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        dragFrom = -1;
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        if (trashView != null) {
            trashView.setSelected(false);
            trashView.setAlpha(1f);
        }
        if (dragStartListener != null) {
            dragStartListener.onDragEnd();
        }
        if (drop) {
            if (overTrash) {
                if (removeListener != null) {
                    removeListener.remove(from);
                }
            } else if (dropListener != null) {
                int to = pointToPosition(Math.max(0, Math.min(getWidth() - 1, x)), y);
                if (to == INVALID_POSITION) {
                    to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
                }
                if (to != INVALID_POSITION && to != from) {
                    dropListener.drop(from, to);
                }
            }
        }
        overTrash = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragFrom != -1 && dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, 0, dragY, dragPaint);
        }
    }
}
