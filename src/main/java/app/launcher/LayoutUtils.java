package app.launcher;

import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout-direction and window helpers that behave the same on every API level the app runs on.
 */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    public static int getLayoutDirection(View view) {
        return ViewCompat.getLayoutDirection(view);
    }

    public static boolean isAttachedToWindow(View view) {
        return ViewCompat.isAttachedToWindow(view);
    }

    /**
     * Called from inside an insets pass once the view has taken the new insets: it redraws the
     * view (its scrim) with them. Asking for insets again here would start another pass, forever.
     */
    public static void requestApplyInsets(View view) {
        ViewCompat.postInvalidateOnAnimation(view);
    }

    /**
     * Sets the margin on the side that faces the outer edge of the parent, the start side, so it
     * follows right-to-left layouts.
     */
    public static void setSideMargin(ViewGroup.MarginLayoutParams params, int margin) {
        MarginLayoutParamsCompat.setMarginStart(params, margin);
    }

    /**
     * How far the track's end lies in from the view's end edge, as an x offset: the end padding,
     * negative in right-to-left layouts where the end is at x = 0. Subtracting it from the end
     * edge gives the x where a drawn track ends.
     */
    public static int getTrackEndInset(View view) {
        return getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL
                ? -view.getPaddingLeft() : view.getPaddingRight();
    }
}
