/*
 * Lets a thin divider be dragged sideways a short way and springs it back on release.
 * processMotion detects a horizontal drag past the paging touch slop and can also be fed events by
 * a parent. Once dragging is set, onTouchEvent moves the view along an eased curve, and on
 * ACTION_UP or ACTION_CANCEL it calls springBack, which animates translationX to zero.
 */
package com.qualemex.launcher.widget;

import com.qualemex.launcher.R;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

public class SwipeyDividierView extends View
{
	/**
	 * Speed cap in dp per second; it is multiplied by density on release to give the pixel cap
	 * passed to computeCurrentVelocity.
	 */
	private int maxVelocity = 2000;
	private int touchSlop;
	private float downX;
	private boolean dragging = false;
	private VelocityTracker velocityTracker = VelocityTracker.obtain();
	private float density;

	public SwipeyDividierView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
		density = context.getResources().getDisplayMetrics().density;
		if (getBackground() == null) setBackgroundResource(R.drawable.swipey_divider);
	}

	@Override
	public boolean hasOverlappingRendering()
	{
		return false;
	}

	public boolean processMotion(MotionEvent event)
	{
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.dragging = false;
			velocityTracker.clear();
			velocityTracker.addMovement(event);
			downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			velocityTracker.addMovement(event);
			if (Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
				// Re-bases downX by the current translation so that dx in onTouchEvent measures
				// the total offset, letting a new drag continue from where an unfinished
				// spring-back left the view.
				downX = event.getX() - getTranslationX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasDragging = dragging;
			this.dragging = false;
			// Returns true on release only for a gesture that became a drag, so a caller can tell
			// a swipe from a tap.
			return wasDragging;
		}
		return dragging;
	}

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
		if (!dragging) {
			processMotion(event);
		}
		else {
			velocityTracker.addMovement(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_OUTSIDE:
				float dx = event.getX() - downX;
				float sign = dx > 0 ? 1 : -1;
				float vx = Math.abs(dx);
				final float mw = getMeasuredWidth();
				// The offset is capped at 15% of the width and eased by a sine: with width 400 and
				// dx 200, x = 60 × sin(π/4) ≈ 42.4; once |dx| reaches 400 it stays at ±60.
				float x = 0.15f * mw;
				if (vx >= mw) x *= sign;
				else x *= Math.sin(dx / mw * (Math.PI / 2));
				setTranslationX(x);
				break;
			case MotionEvent.ACTION_CANCEL :
			case MotionEvent.ACTION_UP:
				dragging = false;
				float maxV = maxVelocity * density;
				velocityTracker.computeCurrentVelocity(1000, maxV);
				springBack(velocityTracker.getXVelocity());
				break;
			}
		}
        return true;
    }

    public void springBack(float velocity)
    {
    	ObjectAnimator translate = ObjectAnimator.ofFloat(this, "translationX", 0);
    	translate.setDuration(150);
    	translate.start();
    }
}
