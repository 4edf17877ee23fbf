/*
 * Converts dp values to pixels using the density held by the launcher's app state, either rounding
 * or truncating. A nonzero dp value never collapses to 0 px.
 */
package app.launcher;

public class DimenUtils {

    public static float getDensity() {
	return LauncherAppState.getInstance().getDensity();
    }

    public static final int dpToPx(int dpVal) {
	// Adds 0.5 to round: at density 1.5, 1 dp gives 2.0, so 2 px, while dpToPxExact truncates the
	// same input to 1.
	int r = (int) (dpVal * getDensity() + 0.5f);
	// A nonzero input that ends up as 0 becomes 1 or -1 by its sign, for example 1 dp at density
	// 0.3.
	return r != 0 ? r : (dpVal == 0 ? 0 : (dpVal > 0 ? 1 : -1));
    }

    public static final int dpToPxExact(int dpVal) {
	int r = (int) (dpVal * getDensity());
	return r != 0 ? r : (dpVal == 0 ? 0 : (dpVal > 0 ? 1 : -1));
    }

    public static final int floatDpToPxTruncated(float dpVal) {
	int r = (int) (getDensity() * dpVal);
	return r != 0 ? r : (dpVal == 0f ? 0 : (dpVal > 0 ? 1 : -1));
    }

    public static final int floatDpToPx(float dpVal) {
	int r = (int) (getDensity() * dpVal + 0.5f);
	return r != 0 ? r : (dpVal == 0f ? 0 : (dpVal > 0 ? 1 : -1));
    }
}
