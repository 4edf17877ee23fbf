/*
 * Frame layout that draws only the top part of its content, a fraction of its measured height
 * given by the wipe reveal progress. At progress 1 it draws everything unclipped.
 */
package com.qualemex.launcher.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.launcher.MathUtil;
import app.launcher.ProgressAnimator;

public class WipeRevealFrameLayout extends FrameLayout {
	public WipeRevealFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private float wipeRevealProgress = 1.f;

	public float getWipeRevealProgress() {
		return wipeRevealProgress;
	}

	public void setWipeRevealProgress(float progress) {
		wipeRevealProgress = progress;
		invalidate();
	}

	@Override public void draw(Canvas canvas) {
		int marker = -1;
		if (wipeRevealProgress != 1) {
			// With progress 0.25 and height 800 the clip keeps rows 0 to 200. The save is restored
			// after drawing so the clip does not carry over to later drawing.
			marker = canvas.save(Canvas.CLIP_SAVE_FLAG);
			canvas.clipRect(0, 0, getMeasuredWidth(), MathUtil.round(wipeRevealProgress * getMeasuredHeight()));
		}
		super.draw(canvas);
		if (marker > 0)
			canvas.restoreToCount(marker);
	}

	private final ProgressAnimator wipeAnimator = new ProgressAnimator() {
		@Override protected void onProgress(float progress, float wipeRevealProgress) {
			setWipeRevealProgress(wipeRevealProgress);
		}
	};


	private final Animator.AnimatorListener endListener = new AnimatorListenerAdapter() {
		// Resets progress to 1 when an animation ends, so the view is left fully shown.
		@Override public void onAnimationEnd(Animator animation) {
			setWipeRevealProgress(1f);
		}
	};
}
