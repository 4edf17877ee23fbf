package app.launcher;

import android.animation.TimeInterpolator;

/**
 * A spring whose pull grows linearly with its stretch (Hooke's law), with damping: the value
 * overshoots 1, swings back and settles there. f(t) = 1 - e^(-DAMPING t) cos(FREQUENCY t), with the
 * end pinned to 1.
 */
public class LinearSpring implements TimeInterpolator {
    private static final float DAMPING = 6f;
    private static final float FREQUENCY = (float) (3 * Math.PI);

    @Override
    public float getInterpolation(final float t) {
        if (t >= 1f) {
            return 1f;
        }
        return (float) (1 - Math.exp(-DAMPING * t) * Math.cos(FREQUENCY * t));
    }
}
