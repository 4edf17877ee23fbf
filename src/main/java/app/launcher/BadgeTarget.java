package app.launcher;

import android.content.Context;

/**
 * A view that carries a notification badge. Badge art asks it for the badge size and for the point
 * where a badge goes, since that depends on the icon's place and size in the view.
 */
public interface BadgeTarget {
    Context getContext();

    /**
     * Size of this target's badge in dp, from its unread count style.
     */
    int getUnreadCountStyleSizeDp();

    /**
     * Writes into out the x and y of the centre of a badge of the given radius, padding and full
     * size on this target, and returns out.
     */
    float[] adjustRadii(float[] out, int radius, int padding, int size);
}
