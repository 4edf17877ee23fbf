package app.launcher;

import android.animation.ValueAnimator;

/**
 * Update listener for the launcher's float reveal animations: the callers only want the current
 * value and the fraction of the run, not the animator, so each frame is handed over as those two.
 */
public abstract class ProgressAnimator implements ValueAnimator.AnimatorUpdateListener {
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        final float fraction = animation.getAnimatedFraction();
        final Object value = animation.getAnimatedValue();
        // An animator without float values (ofInt, ofObject) still reports its fraction.
        onProgress(value instanceof Number ? ((Number) value).floatValue() : fraction, fraction);
    }

    /**
     * Called on every frame with the animated value and the animated fraction (0 to 1, after the
     * interpolator).
     */
    protected abstract void onProgress(float value, float fraction);
}
