/*
 * Adjusts fling timing and swipe-state reset for a scroll view, using the launcher singleton's
 * swipe controller whenever a launcher instance exists. Upward flings get a duration scaled from
 * their speed, or the inherited default. Swipe release and swipe cancel both set the controller's
 * in-progress value back to 0.
 */
package com.qualemex.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.qualemex.launcher.NovaLauncher;

public class FolderScrollView extends RippleScrollView {

    public FolderScrollView(Context context) {
        super(context);
    }

    public FolderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int computeFlingDuration(int velocityY, long duration) {
        NovaLauncher nl = NovaLauncher.getInstance();
        // Only a negative velocityY with both a launcher and a workspace present takes the custom
        // path; every other fling uses the parent's calculation.
        if (nl != null && nl.getWorkspace() != null && velocityY < 0) {
            final float density = getResources().getDisplayMetrics().density;
            final float vel = Math.abs(velocityY / density / duration);
            if (nl.getSwipeController().isSwipeEnabled()) {
                // Density cancels out, leaving |velocityY| / duration * 144: velocityY -2000 over
                // duration 500 gives 4 * 144 = 576.
                return (int) (vel * density * 144);
            }
            return defaultFlingDuration;
        }
        return super.computeFlingDuration(velocityY, duration);
    }


    @Override
    protected void onSwipeReleased() {
        final NovaLauncher nl = NovaLauncher.getInstance();
        if (nl != null) {
            nl.getSwipeController().setSwipeInProgress(0);
        }
    }

    @Override
    protected void onSwipeCancelled() {
        final NovaLauncher nl = NovaLauncher.getInstance();
        if (nl != null && nl.getWorkspace() != null) {
            nl.getSwipeController().setSwipeInProgress(0);
        }
    }
}
