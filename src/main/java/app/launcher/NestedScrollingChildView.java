/*
 * Lets a pinned-header list take part in nested scrolling by forwarding every NestedScrollingChild
 * method to a NestedScrollingChildHelper built on this view. The helper holds all the nesting
 * state: whether nesting is enabled and which parent, if any, accepted the current scroll. A
 * gesture starts with startNestedScroll, passes its deltas through the pre-scroll and scroll
 * dispatches (and flings through the fling dispatches), and ends with stopNestedScroll. The
 * dispatch calls only reach a parent after a successful start.
 */
package app.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;

@SuppressLint("NewApi")
public class NestedScrollingChildView
        extends PinnedHeaderListView
        implements NestedScrollingChild
{

    private final NestedScrollingChildHelper nestedScrollHelper;

    public NestedScrollingChildView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The helper is built right after super() because every override below forwards to it.
        nestedScrollHelper = new NestedScrollingChildHelper(this);

        // Nesting is on from construction; while it is off, the helper's startNestedScroll finds
        // no parent and returns false.
        setNestedScrollingEnabled(true);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enable) {
        nestedScrollHelper.setNestedScrollingEnabled(enable);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper
                .isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollHelper
                .startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper
                .stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper
                .hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
                                        int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollHelper
                .dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
                        dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed,
                                           int[] offsetInWindow) {
        // The parent writes into consumed how much of dx and dy it used before this list scrolls;
        // offsetInWindow receives how far the view moved in its window.
        return nestedScrollHelper
                .dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY,
                                       boolean consumed) {
        // consumed tells the parent whether this list used the fling itself.
        return nestedScrollHelper
                .dispatchNestedFling(velocityX, velocityY,
                        consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        // A true result means the parent took the fling, so this list should not fling.
        return nestedScrollHelper
                .dispatchNestedPreFling(velocityX, velocityY);
    }
}
