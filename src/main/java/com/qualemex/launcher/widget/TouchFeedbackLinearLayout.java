/*
 * Draws a circular highlight over the child under the finger and, while interception is allowed,
 * takes the gesture from its children and clicks that child itself on ACTION_UP. Both touch entry
 * points route through handleTouch, which picks a child with findChildAt and stores it with touchX
 * and touchY for onDraw. After a click, a delayed clearFeedback keeps the highlight for 500 ms;
 * focus or visibility changes clear it at once.
 */
package com.qualemex.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchFeedbackLinearLayout extends AlphaOptimizedLinearLayout
{
	private View touchedView = null;
	private float touchX = -1, touchY = -1;
	private boolean allowIntercept = true;
	private boolean drawFeedback = false;
	private Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			clearFeedback();
		}
	};
	private int feedbackRadius = (int) (32 * getResources().getDisplayMetrics().density + 0.5f);
	/**
	 * Tolerance in pixels that keeps the current child selected while the finger wanders just past
	 * its edges.
	 */
	private int slop = (int) (7 * getResources().getDisplayMetrics().density + 0.5f);
	/**
	 * Children this size or smaller along the layout's orientation get the circle centered on them
	 * instead of under the finger.
	 */
	private int maxFeedbackSize = (int) (56 * getResources().getDisplayMetrics().density + 0.5f);

	private Paint feedbackPaint = new Paint();
	public TouchFeedbackLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		feedbackPaint.setAntiAlias(true);
		feedbackPaint.setColor(0x8FE5E5E5);
		// A ViewGroup skips onDraw by default; without this the circle is never painted.
		setWillNotDraw(false);
	}

	public TouchFeedbackLinearLayout(Context context) {
		this(context, null);
	}

	public TouchFeedbackLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setDrawFeedback(boolean drawFeedback)
	{
		this.drawFeedback = drawFeedback;
	}

	public void setAllowIntercept(boolean allowIntercept)
	{
		this.allowIntercept = allowIntercept;
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		handleTouch(ev);
    	// Returning true claims the gesture, so children stop receiving events and the click comes
    	// from handleTouch instead.
    	return allowIntercept;
    }
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleTouch(event);
		return true;
	}

	@Override
	public void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		clearFeedback();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
		clearFeedback();
	}

	public void clearFeedback() {
		if (touchedView != null) {
			touchedView = null;
			invalidate();
		}
		final Handler handler = getHandler();
		if (handler != null) handler.removeCallbacks(clearRunnable);
	}

	private void handleTouch(final MotionEvent event) {
		final int action = event.getAction();
		View touchedView = null;
		float x = event.getX(), y = event.getY();
		if (action == MotionEvent.ACTION_UP) {
			final View clickedView = findChildAt(x, y);
			if (clickedView != null && allowIntercept) {
				clickedView.performClick();
				final Handler handler = getHandler();
				if (handler != null) {
					handler.removeCallbacks(clearRunnable);
					handler.postDelayed(clearRunnable, 500);
				}
				// Returning early keeps touchedView set. An ACTION_UP with no child or with
				// interception off falls through with null and clears the highlight, as does
				// ACTION_CANCEL.
				return;
			}
		} else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			touchedView = findChildAt(x, y);
			if (touchedView != null) {
				final int size = getOrientation() == HORIZONTAL ? touchedView.getWidth() : touchedView.getHeight();
				if (size <= maxFeedbackSize) {
					x = touchedView.getLeft() + 0.5f * touchedView.getWidth();
					y = touchedView.getTop() + 0.5f * touchedView.getHeight();
				}
			}
		}
		// Invalidates only when the child or circle position changed, since MOVE events over a
		// small child keep producing the same centered point.
		if (touchedView != this.touchedView || (touchedView != null && (touchX != x || touchY != y))) {
			this.touchedView = touchedView;
			touchX = x;
			touchY = y;
			invalidate();
		}
	}

	private View findChildAt(float x, float y)
	{
		View view;
		// Checked first so the selection is sticky: a finger 5 px outside the current child, with
		// slop 7 px, still returns that child.
		if (this.touchedView != null
				&& this.touchedView.getLeft() <= x + slop && x - slop < this.touchedView.getRight()
				&& this.touchedView.getTop() <= y + slop && y - slop < this.touchedView.getBottom()) {
			view = this.touchedView;
		}
		else if (0 < x && x < getWidth() && 0 < y && y < getHeight()) {
			final int N = getChildCount();
			for (int i = 0; i < N; ++i) {
				view = getChildAt(i);
				if (view.getVisibility() == VISIBLE
						&& view.getLeft() <= x && x < view.getRight()
						&& view.getTop() <= y && y < view.getBottom()) {
					return view;
				}
			}
			view = null;
		} else {
			view = null;
		}
		return view;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// onDraw runs before the children are dispatched, so the circle appears beneath them.
		if (drawFeedback && touchedView != null) canvas.drawCircle(touchX, touchY, feedbackRadius, feedbackPaint);
	}
}
