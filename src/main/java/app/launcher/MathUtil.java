/*
 * Float and int helpers for range checks, clamping, distance, squaring, rounding and averaging.
 */
package app.launcher;

public final class MathUtil {

    public static boolean inRange(float value, float min, float max) {
        return min <= value && value <= max;
    }

    /**
     * Math.max is applied last, so the result is never below min. If min > max, the result is min.
     */
    public static int clamp(final int x, final int min, final int max) {
        return Math.max(min, Math.min(x, max));
    }

    public static float clamp(float x, float min, float max) {
        return Math.max(min, Math.min(x, max));
    }

    public static int max(int x, int y) {
        return x > y ? x : y;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static float square(float x) {
        return x * x;
    }

    public static final int round(final double v) {
        // Shifting by ±0.5 before the cast truncates toward zero, so this rounds half away from
        // zero: 2.5 gives 3 and -2.5 gives -3.
        return (int) ((v < 0) ? v - 0.5 : v + 0.5);
    }

    public static final int round(final float v) {
        return (int) ((v < 0) ? v - 0.5 : v + 0.5);
    }

    /**
     * The cast truncates toward zero, so only positive fractions step up. For 1.2, i=1 and 0.2>0,
     * so the result is 2. For -1.2, i=-1 and -0.2 is not >0, so the result is -1.
     */
    public static final int ceil(final float value) {
        final int i = (int) value;
        return value - i > 0 ? i + 1 : i;
    }

    /**
     * For -1.2, i=-1 and -0.2<0, so the result is -2. For 1.7, i=1 and the result stays 1.
     */
    public static final int floor(final float value) {
        final int i = (int) value;
        return value - i < 0 ? i - 1 : i;
    }

    public static final float average(final float a, final float b) {
        // Equals (a+b)/2. For example, 3 and 4 give 7 - 3.5 = 3.5.
        return a + b - (a + b) / 2;
    }

}
