package app.launcher;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Where a search was started from, handed to the search app so it can grow its search box out of
 * the bar that was tapped: the bar's bounds on screen, the logo centre relative to those bounds,
 * and whether each end of the bar is rounded.
 */
public final class SearchSourceInfo {
    public final Rect bounds;
    public final Point logoOffset;
    public final boolean roundLeft;
    public final boolean roundRight;

    public SearchSourceInfo(final Rect bounds, final Point logoOffset, final boolean roundLeft,
                            final boolean roundRight) {
        this.bounds = bounds;
        this.logoOffset = logoOffset;
        this.roundLeft = roundLeft;
        this.roundRight = roundRight;
    }
}
