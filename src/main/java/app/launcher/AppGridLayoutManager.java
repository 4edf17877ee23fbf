package app.launcher;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The layout manager of the launcher's own lists: a plain vertical list, or a sideways row when
 * built with an orientation. A drawer page made of a list reports the item it centres on through
 * findCenterPosition, as a paged grid reports the cell in the middle of its page.
 */
public class AppGridLayoutManager extends LinearLayoutManager {

    public AppGridLayoutManager(final Context context) {
        super(context);
    }

    public AppGridLayoutManager(final Context context, final int orientation, final boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * The adapter position of the laid-out child whose middle is nearest the middle of the list's
     * padded area, or RecyclerView.NO_POSITION (-1) while nothing is laid out.
     */
    public int findCenterPosition() {
        final boolean vertical = getOrientation() == VERTICAL;
        final int center = vertical
                ? (getPaddingTop() + getHeight() - getPaddingBottom()) / 2
                : (getPaddingLeft() + getWidth() - getPaddingRight()) / 2;
        int best = RecyclerView.NO_POSITION;
        int bestDistance = Integer.MAX_VALUE;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final int childCenter = vertical
                    ? (getDecoratedTop(child) + getDecoratedBottom(child)) / 2
                    : (getDecoratedLeft(child) + getDecoratedRight(child)) / 2;
            final int distance = Math.abs(childCenter - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getPosition(child);
            }
        }
        return best;
    }
}
