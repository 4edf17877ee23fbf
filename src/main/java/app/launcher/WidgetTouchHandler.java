package app.launcher;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Times long presses for a view whose children take the touches themselves (an app widget, the
 * search bar). The view feeds it every event from onInterceptTouchEvent, so a press held anywhere
 * on it for the long-press timeout calls the listener once, on the view itself.
 */
public final class WidgetTouchHandler {
    private final View view;
    private View.OnLongClickListener listener;
    private boolean performedLongPress;
    private float downX;
    private float downY;

    private final Runnable checkForLongPress = new Runnable() {
        @Override
        public void run() {
            // Skipped once the view has left the window or lost focus since the press began.
            if (view.getParent() != null && view.hasWindowFocus() && !performedLongPress) {
                final boolean handled = listener != null ? listener.onLongClick(view) : view.performLongClick();
                if (handled) {
                    view.setPressed(false);
                    performedLongPress = true;
                }
            }
        }
    };

    public WidgetTouchHandler(final View view) {
        this.view = view;
    }

    public void setLongClickListener(final View.OnLongClickListener listener) {
        this.listener = listener;
    }

    /**
     * A press starts the timer; lifting, cancelling or moving past the touch slop stops it.
     */
    public void onTouchEvent(final MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                postCheckForLongPress();
                break;
            case MotionEvent.ACTION_MOVE:
                final int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop) {
                    cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelLongPress();
                break;
        }
    }

    /**
     * Stops a pending long press and clears the flag of one that already fired.
     */
    public void cancelLongPress() {
        performedLongPress = false;
        view.removeCallbacks(checkForLongPress);
    }

    public boolean hasPerformedLongPress() {
        return performedLongPress;
    }

    private void postCheckForLongPress() {
        performedLongPress = false;
        view.removeCallbacks(checkForLongPress);
        view.postDelayed(checkForLongPress, ViewConfiguration.getLongPressTimeout());
    }
}
