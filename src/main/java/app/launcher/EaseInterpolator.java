package app.launcher;

import android.animation.TimeInterpolator;

/**
 * A logarithmic deceleration: f(t) = (1 - base^-t + drift * t), scaled so that f(1) is 1. A larger
 * base makes the start steeper and the end flatter, which suits the reveal and zoom animations of
 * the home screen and drawer; drift adds a straight part that keeps the end moving.
 */
public class EaseInterpolator implements TimeInterpolator {
    private final int base;
    private final int drift;
    private final float logScale;

    public EaseInterpolator(final int base, final int drift) {
        this.base = base;
        this.drift = drift;
        this.logScale = 1f / computeLog(1f, base, drift);
    }

    private static float computeLog(final float t, final int base, final int drift) {
        return (float) -Math.pow(base, -t) + 1 + (drift * t);
    }

    @Override
    public float getInterpolation(final float t) {
        // The scaled value at 1 can miss 1 by a rounding error; the end is pinned exactly.
        return Float.compare(t, 1f) == 0 ? 1f : computeLog(t, base, drift) * logScale;
    }
}
