/*
 * A list view that hands its pinned-header behaviour to a PinnedHeaderHelper. The helper is
 * installed as the list's real scroll and item-selected listener. The public listener setters pass
 * the caller's listener to the helper instead of replacing it. Layout, adapter changes, the top
 * fading edge and child drawing each call into the helper at a fixed point around the superclass
 * work.
 */
package app.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class PinnedHeaderListView extends GlowListView {

    private final PinnedHeaderHelper pinnedHeaderHelper;

    public PinnedHeaderListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        pinnedHeaderHelper = new PinnedHeaderHelper(this);
        // super is called because the overridden setters below route to the helper; calling them
        // here would hand the helper to itself.
        super.setOnScrollListener(pinnedHeaderHelper);
        super.setOnItemSelectedListener(pinnedHeaderHelper);
    }

    public PinnedHeaderHelper getPinnedHeaderHelper() {
        return pinnedHeaderHelper;
    }

    @Override
    @SuppressLint("WrongCall")
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The helper runs after the list has positioned its rows, so it sees their final bounds.
        super.onLayout(changed, l, t, r, b);
        pinnedHeaderHelper.layout(changed, l, t, r, b);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);
        pinnedHeaderHelper.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(final AbsListView.OnScrollListener l) {
        // Passing the listener to the helper keeps the helper attached as the list's own listener.
        pinnedHeaderHelper.setOnScrollListener(l);
    }

    @Override
    public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener l) {
        pinnedHeaderHelper.setOnItemSelectedListener(l);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return pinnedHeaderHelper.adjustTopFadingEdge(super.getTopFadingEdgeStrength());
    }

    @Override
    public void dispatchDraw(final Canvas canvas) {
        // The helper draws before and after the rows, so it can paint both under and over them.
        pinnedHeaderHelper.drawBefore(canvas);
        super.dispatchDraw(canvas);
        pinnedHeaderHelper.drawAfter(canvas);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY,
                                  boolean clampedX, boolean clampedY) {
        // Vertical overscroll is passed on as zero
        super.onOverScrolled(scrollX, 0, clampedX, clampedY);
    }

}
