package app.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Reveals a view by clipping it to an outline that grows from a circle around a point to the
 * full bounds (the drawer search panel opens from the touch and closes back to it). The clip is
 * an outline, so it needs no redraw of the content on each frame.
 */
public class RevealOutline extends ViewOutlineProvider {
    private final int centerX;
    private final int centerY;
    private final int startRadius;
    private final Rect bounds = new Rect();
    private final Rect outlineRect = new Rect();
    private float outlineRadius;

    public RevealOutline(final int centerX, final int centerY, final int startRadius, final Rect bounds) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.bounds.set(bounds);
        setProgress(0f);
    }

    /**
     * 0 is the circle of startRadius around the centre, 1 the whole bounds with square corners;
     * in between both the rectangle and the corner radius are blended.
     */
    public void setProgress(final float progress) {
        final float p = 1f - progress;
        outlineRadius = startRadius * p;
        outlineRect.left = (int) (bounds.left * progress + (centerX - startRadius) * p);
        outlineRect.top = (int) (bounds.top * progress + (centerY - startRadius) * p);
        outlineRect.right = (int) (bounds.right * progress + (centerX + startRadius) * p);
        outlineRect.bottom = (int) (bounds.bottom * progress + (centerY + startRadius) * p);
    }

    @Override
    public void getOutline(final View view, final Outline outline) {
        outline.setRoundRect(outlineRect, outlineRadius);
    }

    /**
     * Runs the reveal on the view (closing it when reversed), clipping it to this outline while it
     * runs and giving the view back its own outline afterwards.
     */
    public ValueAnimator createRevealAnimator(final View view, final boolean reversed) {
        final ValueAnimator animator = reversed ? ValueAnimator.ofFloat(1f, 0f) : ValueAnimator.ofFloat(0f, 1f);
        animator.addListener(new AnimatorListenerAdapter() {
            private ViewOutlineProvider oldProvider;
            private boolean oldClip;

            @Override
            public void onAnimationStart(final Animator animation) {
                oldProvider = view.getOutlineProvider();
                oldClip = view.getClipToOutline();
                view.setOutlineProvider(RevealOutline.this);
                view.setClipToOutline(true);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                view.setOutlineProvider(oldProvider);
                view.setClipToOutline(oldClip);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                setProgress((float) animation.getAnimatedValue());
                view.invalidateOutline();
            }
        });
        return animator;
    }
}
