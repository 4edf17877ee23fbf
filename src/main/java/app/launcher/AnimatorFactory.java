package app.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

import com.qualemex.launcher.anim.CircularRevealFrameLayout;

/**
 * Makes the launcher's animators. An animator of a view is cancelled when the view leaves its
 * window, so no animation outlives the screen it belongs to and keeps a dead view.
 */
public final class AnimatorFactory {
    private AnimatorFactory() {
    }

    public static ObjectAnimator createAnimator(Object target, String property, float... values) {
        return createAnimator(target, property, false, values);
    }

    /**
     * With autoCancel, starting this animator cancels any other ObjectAnimator running on the
     * same property of the same target.
     */
    public static ObjectAnimator createAnimator(Object target, String property, boolean autoCancel, float... values) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, values);
        animator.setAutoCancel(autoCancel);
        return cancelOnDetach(target, animator);
    }

    /** Animates a colour property, blending through ARGB. */
    public static ObjectAnimator createColorAnimator(Object target, String property, boolean autoCancel, int... values) {
        final ObjectAnimator animator = ObjectAnimator.ofArgb(target, property, values);
        animator.setAutoCancel(autoCancel);
        return cancelOnDetach(target, animator);
    }

    /** A plain value animator whose updates the caller applies to the view. */
    public static ValueAnimator ofFloat(View target, float... values) {
        return cancelOnDetach(target, ValueAnimator.ofFloat(values));
    }

    public static ObjectAnimator ofPropertyValuesHolder(View target, PropertyValuesHolder... values) {
        return cancelOnDetach(target, ObjectAnimator.ofPropertyValuesHolder(target, values));
    }

    /** Animates an int property; a colour property takes an ARGB evaluator from the caller. */
    public static ObjectAnimator ofInt(Object target, String property, int... values) {
        return cancelOnDetach(target, ObjectAnimator.ofInt(target, property, values));
    }

    /**
     * The circle reveal of the search bar's background, from startRadius to endRadius around
     * (x, y); the layout draws the circle itself, so this works below API 21 too.
     */
    public static ValueAnimator createCircularReveal(CircularRevealFrameLayout view, int x, int y,
                                                     float startRadius, float endRadius) {
        return cancelOnDetach(view, view.createRevealAnimator(x, y, startRadius, endRadius));
    }

    public static AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }

    private static <T extends Animator> T cancelOnDetach(Object target, final T animator) {
        if (target instanceof View) {
            final View view = (View) target;
            final View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    animator.cancel();
                }
            };
            view.addOnAttachStateChangeListener(listener);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.removeOnAttachStateChangeListener(listener);
                    view.addOnAttachStateChangeListener(listener);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.removeOnAttachStateChangeListener(listener);
                }
            });
        }
        return animator;
    }
}
