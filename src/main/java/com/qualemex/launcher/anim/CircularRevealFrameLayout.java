/*
 * Frame layout whose drawing is gated and clipped by a CircularRevealHelper; the reveal animator,
 * circle bounds, color, scale and inner-square clipping are all forwarded to it. Before Lollipop,
 * view alpha is emulated by fading the helper and the background drawable instead of using the
 * framework alpha. Window insets are applied as layout margins, and setUseInsets can add or remove
 * them while keeping the last insets.
 */
package com.qualemex.launcher.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.launcher.BuildVersionFlags;
import app.launcher.CircularReveal;
import app.launcher.CircularRevealHelper;
import app.launcher.DimenUtils;
import app.launcher.MathUtil;

public class CircularRevealFrameLayout extends FrameLayout implements CircularReveal {
	private final CircularRevealHelper circularReveal;
	private boolean useInsets = true;
	private Rect insets = new Rect();
	/**
	 * Alpha of the last reveal color, 0 to 255, used as the full-opacity level when the background
	 * is faded.
	 */
	private int declared = 0xff;

	public CircularRevealFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		circularReveal = new CircularRevealHelper(
			this,
			Color.RED,
			DimenUtils.floatDpToPx(1.33f),
			DimenUtils.dpToPx(8),
			DimenUtils.dpToPx(8),
			DimenUtils.dpToPx(8),
			DimenUtils.floatDpToPxTruncated(8f));
	}

	public ValueAnimator createRevealAnimator(int x, int y, float initialRadius, float finalRadius) {
		return circularReveal.createRevealAnimator(x, y, initialRadius, finalRadius);
	}

	public void setCircleAnimationProgress(float progress) {
		circularReveal.setScale(progress);
	}

	public void setCircularRevealColor(int color) {
		circularReveal.setColor(color);
		declared = Color.alpha(color);
	}

	public void setCircleBounds(int left, int top, int right, int bottom) {
		circularReveal.setBounds(left, top, right, bottom);
	}

	@Override public void draw(Canvas canvas) {
		// A negative marker skips drawing entirely and zero draws without restoring. A positive
		// marker is a save count the helper pushed, restored after drawing.
		int marker = circularReveal.draw(canvas);
		if (marker >= 0) {
			super.draw(canvas);

			if (marker > 0) {
				canvas.restoreToCount(marker);
			}
		}
	}

	public void setDrawInnerSquare(boolean drawInnerSquare) {
		circularReveal.setAlwaysClip(drawInnerSquare);
	}

	@Override public void dispatchDraw(Canvas canvas) {
		if (circularReveal.shouldDraw(canvas)) {
			super.dispatchDraw(canvas);
		}
	}

	private void setPaintAlpha(float v) {
		circularReveal.setAlpha(v);
		Drawable background = getBackground();
		if (background != null) {
			// For a reveal color with alpha 128 and v of 0.5, the background gets alpha 64.
			background.setAlpha(MathUtil.round(declared * v));
		}
	}

	@Override public boolean onSetAlpha(int alpha) {
		if (BuildVersionFlags.isLollipop) {
			return super.onSetAlpha(alpha);
		} else {
			// Returning true tells the framework that the view applies the alpha itself; 255 maps
			// to 1.0 here.
			setPaintAlpha(alpha / (float) 0xff);
			return true;
		}
	}

	@Override public void setAlpha(float alpha) {
		if (BuildVersionFlags.isLollipop) {
			super.setAlpha(alpha);
		} else {
			setPaintAlpha(alpha);
		}
	}

	@Override public float getAlpha() {
		return BuildVersionFlags.isLollipop ? super.getAlpha() : circularReveal.getAlpha();
	}

	private static final Rect emptyRect = new Rect();

	@Override public void setInsets(Rect insets) {
		if (useInsets) {
			MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
			// Margins shift by the change from the previous insets, so repeated calls do not
			// stack: a top inset going from 24 to 48 raises topMargin by 24.
			marginLayoutParams.leftMargin += insets.left - this.insets.left;
			marginLayoutParams.topMargin += insets.top - this.insets.top;
			marginLayoutParams.rightMargin += insets.right - this.insets.right;
			marginLayoutParams.bottomMargin += insets.bottom - this.insets.bottom;
			setLayoutParams(marginLayoutParams);
		}
		// Insets are stored even when unused, so enabling them later can apply them.
		this.insets = insets;
	}

	public void setUseInsets(boolean useInsets) {
		if (useInsets != this.useInsets) {
			if (useInsets) {
				// useInsets is set first so that setInsets changes the margins. The stored insets
				// are swapped for the empty rect, so the full insets are added.
				this.useInsets = true;
				final Rect prevInsets = this.insets;
				this.insets = emptyRect;
				setInsets(prevInsets);
			} else {
				final Rect prevInsets = this.insets;
				// Applied while useInsets is still true, this subtracts the current insets from
				// the margins. The old insets are then put back so a later enable can reapply
				// them.
				setInsets(emptyRect);
				this.insets = prevInsets;
				this.useInsets = false;
			}
		}
	}
}
