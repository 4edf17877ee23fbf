/*
 * Hosts one page indicator implementation, chosen once from the desktopScrollIndicator preference,
 * and forwards sizing, drawing and scroll position to it. Visibility is faded through an
 * indicatorAlpha property driven by separate show and hide ObjectAnimators. currentAnimator
 * records which of them last started, so fadeIn and fadeOut do not restart a fade already running.
 * updatePosition records which paged view scrolled last and when, and getActivePagedViewId reports
 * it for 500 ms.
 */
package com.qualemex.launcher.widget.pageindicator;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import app.launcher.AnimatorFactory;
import app.launcher.KkDotIndicator;
import app.launcher.LollipopDotIndicator;
import app.launcher.BadgePrefs;
import app.launcher.MathUtil;
import app.launcher.RectIndicator;
import com.qualemex.launcher.R;
import app.launcher.WeakTask;

public class PageIndicatorView extends View {

	private ImageView altIndicator = null;
	public interface Indicator {
		int getReservedHeight2();
		int getShowDuration();
		int getHideDuration();
		int getAlpha();
		boolean applyAlpha(int alpha);
		void setLastPageNew(boolean isNew);
		void onPageScrolled(View pagedView, int scrollX, float scrollProgress, boolean rtl);
		int getPreferredSize();
		void drawIndicator(Canvas canvas);
		void setTrackBounds(boolean showTrack, int left, int top, int right, int bottom);
		void setBounds(int left, int top, int right, int bottom);
		boolean isAltIndicatorLinked();
	}
	Indicator indicator;

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollIndicator, 0, 0);
		int numPages = a.getInt(0, 0);
		int thickness = a.getDimensionPixelSize(2, 0);
		a.recycle();

		// Any value other than DOT or CIRCLE gets the rectangular indicator, the only one given
		// the thickness attribute.
		switch (BadgePrefs.DEFAULT.desktopScrollIndicator) {
		case DOT:
			indicator = new KkDotIndicator(context.getResources(), numPages);
			break;
		case CIRCLE:
			indicator = new LollipopDotIndicator(context.getResources(), numPages);
			break;
		default:
			indicator = new RectIndicator(context, numPages, thickness);
		}

		// The property name makes these animators call getIndicatorAlpha and setIndicatorAlpha,
		// which is why those methods are marked unused.
		hideAnimator = AnimatorFactory.createAnimator(this, "indicatorAlpha", false, 1f, 0f);
		hideAnimator.setDuration(indicator.getHideDuration());
		hideAnimator.setInterpolator(new AccelerateInterpolator(1));
		showAnimator = AnimatorFactory.createAnimator(this, "indicatorAlpha", false, 0f, 1f);
		showAnimator.setDuration(indicator.getShowDuration());

		setWillNotDraw(false);
	}

	public void setAltIndicator(ImageView altIndicator) {
		this.altIndicator = altIndicator;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int pW = indicator.getPreferredSize();
		// Exact specs are honored; otherwise both sides use the preferred size, even under
		// AT_MOST. A width of EXACTLY 300 with a height of AT_MOST 100 and a preferred size of 48
		// yields 300 × 48.
		final int measuredWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(widthMeasureSpec) : pW;
		final int measuredHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : pW;
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The indicator draws within the content area inside the padding.
		indicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		indicator.drawIndicator(canvas);
	}

	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}

	// Animation Support
	private ObjectAnimator hideAnimator;
	private ObjectAnimator showAnimator;
	private ObjectAnimator currentAnimator;
	@SuppressWarnings("unused")
	public float getIndicatorAlpha() {
		return indicator.getAlpha() / 255f;
	}

	@SuppressWarnings("unused")
	public void setIndicatorAlpha(float alpha) {
		final int cAlpha = indicator.getAlpha();
		// Maps 0..1 to 0..255. applyAlpha reports whether a redraw is needed, and a linked
		// alternate image gets the inverse alpha so one fades in as the other fades out.
		final int iAlpha = MathUtil.round(255 * alpha);
		if (cAlpha != iAlpha) {
			if (indicator.applyAlpha(iAlpha)) invalidate();
			if (indicator.isAltIndicatorLinked() && altIndicator != null) altIndicator.setImageAlpha(255 - iAlpha);
		}
	}



	public void cancelAnimations() {
		// Also removes a posted delayed hide, so a pending fade-out cannot undo a later fadeIn.
		removeCallbacks(hideRunnable.getRunnable());
		if (currentAnimator != null) try
		{
			currentAnimator.cancel();
		} catch (IllegalStateException t) {}
	}

	public void fadeIn(boolean immediate) {
		// Skips restarting when the same fade is already running; an immediate call always cancels
		// and jumps to the end value.
		if (immediate || currentAnimator != showAnimator || !currentAnimator.isRunning()) {
			cancelAnimations();
			if (immediate) {
				setIndicatorAlpha(1f);
				return;
			} else {
				currentAnimator = showAnimator;
				// Starting from the current alpha lets an interrupted fade-out reverse without a
				// jump, for example from 0.4 to 1, though it still takes the full show duration.
				currentAnimator.setFloatValues(getIndicatorAlpha(), 1f);
				currentAnimator.start();
			}
		}
	}

	public void fadeOut(boolean immediate) {
		if (immediate || currentAnimator != hideAnimator || !currentAnimator.isRunning()) {
			cancelAnimations();
			if (immediate) {
				setIndicatorAlpha(0f);
				return;
			} else {
				currentAnimator = hideAnimator;
				currentAnimator.setFloatValues(getIndicatorAlpha(), 0f);
				currentAnimator.start();
			}
		}
	}


	WeakTask hideRunnable = new WeakTask() {
		@Override
		public void execute() {
			fadeOut(false);
		}
	};

	private int activePageId;
	private long lastPageTime = 0L;
	public void updatePosition(int pagedViewId, int screenCenter, float scrollProgress, boolean reverseRtl) {
		activePageId = pagedViewId;
		// Uptime does not change with the wall clock, so the 500 ms window below stays reliable.
		lastPageTime = SystemClock.uptimeMillis();
		indicator.onPageScrolled(this, screenCenter, scrollProgress, reverseRtl);
	}

	public void setLastPageIsNewPage(boolean isEmpty) {
		indicator.setLastPageNew(isEmpty);
		invalidate();
	}

	public int getActivePagedViewId() {
		// If the last update was at uptime 1000 ms, a query at 1400 returns the id and a query at
		// 1600 returns 0.
		if (SystemClock.uptimeMillis() - lastPageTime < 500) return activePageId;
		return 0;
	}

	public void setShowTrack(boolean enable)
	{
		// Track bounds use the same padded content area as setBounds, computed from the current
		// size.
		indicator.setTrackBounds(enable, getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
	}

	public int getReservedHeight() {
		return indicator.getReservedHeight2();
	}
}
