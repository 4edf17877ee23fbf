package com.android.launcher3;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import app.launcher.DragController;

/**
 * Root view of the launcher. It hands touches to the drag controller while a drag is on, holds
 * the drag view above everything else, and tells the one registered TouchCompleteListener when a
 * touch gesture ends, so that a view timing its own long press can drop it.
 */
public class DragLayer extends FrameLayout {
    /** Height of the system bar below the launcher, in pixels. */
    public static int bottomInset;
    /** Width of a system bar at the side (landscape phones), in pixels. */
    public static int sideInset;
    /** The largest bottom inset over which list edges still fade. */
    public static int maxFadeInset;
    /**
     * From Lollipop the navigation bar is see-through over the dock, so the dock shadow is on by
     * default there.
     */
    public static final boolean defaultDockShadow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /** Told when the touch gesture that it registered during is over. */
    public interface TouchCompleteListener {
        void onTouchComplete();
    }

    private DragController dragController;
    private Launcher.GestureHandler gestureHandler;
    private TouchCompleteListener touchCompleteListener;
    /** Where the finger last went down or moved, in this layer: a held item is dragged from there. */
    private final Point lastTouch = new Point();

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMotionEventSplittingEnabled(false);
        maxFadeInset = Math.round(48 * context.getResources().getDisplayMetrics().density);
    }

    public void setup(DragController dragController) {
        this.dragController = dragController;
    }

    /** Shown every touch, so desktop gestures are seen whichever child takes the touch. */
    public void setGestureHandler(Launcher.GestureHandler handler) {
        gestureHandler = handler;
    }

    public void setTouchCompleteListener(TouchCompleteListener listener) {
        touchCompleteListener = listener;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        bottomInset = insets.getSystemWindowInsetBottom();
        sideInset = Math.max(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetRight());
        return super.onApplyWindowInsets(insets);
    }

    /** The point of the last touch in the view's own coordinates, where a long press on it holds it. */
    public Point getLastTouchIn(View view) {
        final int[] inWindow = new int[2];
        final int[] own = new int[2];
        view.getLocationInWindow(inWindow);
        getLocationInWindow(own);
        return new Point(lastTouch.x + own[0] - inWindow[0], lastTouch.y + own[1] - inWindow[1]);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN || ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            lastTouch.set((int) ev.getX(), (int) ev.getY());
        }
        if (gestureHandler != null && (dragController == null || !dragController.isDragging())) {
            gestureHandler.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            com.android.launcher3.popup.PopupContainerWithArrow.closeOnTouchOutside(this, ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (touchCompleteListener != null) {
                touchCompleteListener.onTouchComplete();
            }
            touchCompleteListener = null;
        }
        return dragController != null && dragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragController != null && dragController.isDragging()) {
            return dragController.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }
}
