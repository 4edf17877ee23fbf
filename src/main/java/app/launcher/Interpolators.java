package app.launcher;

import android.animation.TimeInterpolator;
import android.graphics.Path;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;

public class Interpolators {

    public static final EaseInterpolator longTiming = new EaseInterpolator(100, 0);
    public static final EaseInterpolator shortTiming = new EaseInterpolator(60, 0);

    public static final AccelerateInterpolator accelerate = new AccelerateInterpolator(1f);
    public static final AccelerateInterpolator accelerateStrong = new AccelerateInterpolator(1.5f);
    public static final DecelerateInterpolator decelerate = new DecelerateInterpolator(1f);
    public static final DecelerateInterpolator decelerateSoft = new DecelerateInterpolator(0.75f);
    public static final DecelerateInterpolator decelerateMedium = new DecelerateInterpolator(1.5f);
    public static final DecelerateInterpolator decelerateStrong = new DecelerateInterpolator(2f);
    public static final DecelerateInterpolator decelerateHeavy = new DecelerateInterpolator(3f);


    public static final DecelerateBounceInterpolator decelerateBounce = new DecelerateBounceInterpolator();

    public final static TimeInterpolator easeInOut = new EaseInOutInterpolator();
    public final static LinearSpring linearSpring = new LinearSpring();

    /**
     * The fast start of ExponentialInterpolator, with the same x as the ease-in of easeInOut, for
     * items that pop or slide into place.
     */
    public static final ExponentialInterpolator exponential = new ExponentialInterpolator(0.35f);

    /**
     * Material's standard easing: accelerates out of rest and settles slowly, for views that move
     * or change on screen, as a card turning into a page.
     */
    public static final TimeInterpolator standard = new FastOutSlowInInterpolator();

    /**
     * Material's emphasized easing: a short quick rise, then a long slow settle, for the main
     * element of a transition.
     */
    public static final TimeInterpolator emphasized = createEmphasized();

    /**
     * A circular reveal grows and shrinks on the standard curve, so opening and closing look
     * alike.
     */
    public static final TimeInterpolator REVEAL = new FastOutSlowInInterpolator();

    /**
     * Views coming in start at full speed and slow down to rest (Material's deceleration curve).
     */
    public static final TimeInterpolator OPEN = new LinearOutSlowInInterpolator();

    /**
     * Views going out leave rest slowly and are at full speed when they are gone (Material's
     * acceleration curve).
     */
    public static final TimeInterpolator CLOSE = new FastOutLinearInInterpolator();


    private static TimeInterpolator createEmphasized() {
        final Path path = new Path();
        path.moveTo(0f, 0f);
        path.cubicTo(0.05f, 0f, 0.133333f, 0.06f, 0.166666f, 0.4f);
        path.cubicTo(0.208333f, 0.82f, 0.25f, 1f, 1f, 1f);
        return new PathInterpolator(path);
    }

    /**
     * f(t) = t(x+1)/(x+t), which maps 0 to 0 and 1 to 1. It starts steep and flattens out, and a
     * smaller x makes it steeper. For example, x 0.35 and t 0.5 give about 0.794. x must be
     * positive.
     */
    public static class ExponentialInterpolator implements TimeInterpolator {

        private float x;

        public ExponentialInterpolator(float x) {
            this.x = x;
        }

        @Override
        public float getInterpolation(float t) {
            return (1 - this.x / (this.x + t)) / (1 - this.x / (this.x + 1));
        }

    }

    static class MirrorInterpolator implements TimeInterpolator {

        private ExponentialInterpolator exponential;

        public MirrorInterpolator(float x) {
            this.exponential = new ExponentialInterpolator(x);
        }

        @Override
        public float getInterpolation(float input) {
            // Mirroring turns a fast start into a slow start. For example, x 0.35 and input 0.5
            // give about 0.206.
            return 1 - this.exponential.getInterpolation(1 - input);
        }

    }

    static class EaseInOutInterpolator implements TimeInterpolator {

        private final MirrorInterpolator mirror = new MirrorInterpolator(0.35f);
        /**
         * This reads a static field during Interpolators' own static init. decelerateHeavy is
         * declared before easeInOut, so it is already set. Moving it below easeInOut would capture
         * null.
         */
        private final DecelerateInterpolator decelerate = Interpolators.decelerateHeavy;

        private EaseInOutInterpolator() {
        }

        @Override
        public float getInterpolation(float input) {
            // A mirrored ease-in followed by a heavy deceleration. Both map 0 to 0 and 1 to 1.
            return this.decelerate.getInterpolation(
                    this.mirror.getInterpolation(input));
        }

    }

    public static class DecelerateBounceInterpolator implements TimeInterpolator {

        /**
         * This relies on the same declaration order as above: decelerateSoft is declared before
         * decelerateBounce.
         */
        private final DecelerateInterpolator decelerate = Interpolators.decelerateSoft;
        private final ExponentialInterpolator exponential = new ExponentialInterpolator(0.13f);

        private DecelerateBounceInterpolator() {
        }

        @Override
        public float getInterpolation(float input) {
            // Both stages map 0 to 0 and 1 to 1 and are monotonic, so the output stays within [0,
            // 1].
            return this.decelerate.getInterpolation(
                    this.exponential.getInterpolation(input));
        }

    }


}
