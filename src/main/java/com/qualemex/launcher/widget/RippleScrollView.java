package com.qualemex.launcher.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;
import android.widget.ScrollView;

/**
 * A ScrollView whose fling time subclasses can set (a folder's list flings as fast as the
 * launcher's swipe), and which tells subclasses when the finger that dragged it is lifted or the
 * drag is cancelled, so they can end gestures that the drag took part in.
 */
public class RippleScrollView extends ScrollView {
    /** The fling time that subclasses fall back to, in ms. */
    protected final int defaultFlingDuration;
    private final OverScroller flingScroller;
    private final int touchSlop;
    private float downY;
    private boolean swiping;
    private ObjectAnimator flingAnimator;

    public RippleScrollView(Context context) {
        this(context, null);
    }

    public RippleScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        defaultFlingDuration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        flingScroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The time in ms a fling at velocityY (px/s) takes; duration is the time a plain ScrollView
     * fling would take, which is kept when this returns it unchanged.
     */
    protected int computeFlingDuration(int velocityY, long duration) {
        return (int) duration;
    }

    /** The finger that dragged the view was lifted. */
    protected void onSwipeReleased() {
    }

    /** The drag of the view was cancelled, e.g. a parent took the touch. */
    protected void onSwipeCancelled() {
    }

    /**
     * Flings to where a plain fling would stop, over the time computeFlingDuration gives.
     */
    @Override
    public void fling(int velocityY) {
        if (getChildCount() == 0) {
            super.fling(velocityY);
            return;
        }
        final int range = Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
        flingScroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0, 0, range);
        final int targetY = flingScroller.getFinalY();
        final int duration = flingScroller.getDuration();
        flingScroller.forceFinished(true);
        final int wanted = computeFlingDuration(velocityY, duration);
        if (wanted == duration || wanted <= 0) {
            super.fling(velocityY);
            return;
        }
        stopFling();
        flingAnimator = ObjectAnimator.ofInt(this, "scrollY", getScrollY(), targetY);
        flingAnimator.setDuration(wanted);
        flingAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        flingAnimator.start();
    }

    private void stopFling() {
        if (flingAnimator != null) {
            flingAnimator.cancel();
            flingAnimator = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stopFling();
            downY = ev.getY();
            swiping = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopFling();
                downY = ev.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && Math.abs(ev.getY() - downY) > touchSlop) {
                    swiping = true;
                }
                break;
            default:
                break;
        }
        final boolean handled = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && swiping) {
            swiping = false;
            onSwipeReleased();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL && swiping) {
            swiping = false;
            onSwipeCancelled();
        }
        return handled;
    }
}
