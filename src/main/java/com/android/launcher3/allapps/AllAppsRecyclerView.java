package com.android.launcher3.allapps;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.android.launcher3.SimpleFastScrollRecyclerView;

import app.launcher.BadgePrefs;
import app.launcher.DynamicGrid;
import app.launcher.LineLayout;

/**
 * The list of the scrolling drawer page: a fast-scroll list in the drawer's accent colour whose
 * thumb keeps clear of the system bars by the insets the page gives. It knows the page's
 * LineLayout, so the page can empty the list before the drawer binds its apps again.
 */
public class AllAppsRecyclerView extends SimpleFastScrollRecyclerView {

    private LineLayout apps;
    private final Rect thumbInsets = new Rect();

    public AllAppsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** The scroll bar shows while the drawer's fast scroll setting is on. */
    public AllAppsRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setShowScrollbar(BadgePrefs.DEFAULT.drawerFastscrollEnd);
    }

    public void setApps(LineLayout apps) {
        this.apps = apps;
    }

    /** Empties the list before the drawer binds its apps again. */
    public void removeAllApps() {
        if (apps != null) {
            apps.clear();
        }
    }

    /** Tints the fast-scroll thumb and the overscroll glow. */
    public void setAccentColor(int color) {
        setOverscrollGlowColor(color);
    }

    /**
     * Keeps enough recycled icons for a screen of the grid and one line more, so scrolling a full
     * screen inflates no new icon.
     */
    public void applyGridSize(DynamicGrid grid, int numAppsPerRow) {
        final int cellHeight = grid.drawerIconSpecs.cellHeightPx;
        final int screenHeight = getResources().getDisplayMetrics().heightPixels;
        final int rows = cellHeight > 0 ? (screenHeight + cellHeight - 1) / cellHeight : 1;
        final int columns = Math.max(1, numAppsPerRow);
        getRecycledViewPool().setMaxRecycledViews(LineLayout.TYPE_ICON, (rows + 1) * columns);
        getRecycledViewPool().setMaxRecycledViews(LineLayout.TYPE_PREDICTION, columns);
    }

    /** Space above and below the thumb's track, in pixels. */
    public void setScrollbarInsets(int top, int bottom) {
        thumbInsets.top = top;
        thumbInsets.bottom = bottom;
        setScrollbarInsets(thumbInsets);
    }

    /**
     * Space above and below the area where a drag scrolls the list fast. The thumb is what the
     * finger drags, so this is the thumb's track too.
     */
    public void setFastScrollerInsets(int top, int bottom) {
        setScrollbarInsets(top, bottom);
    }
}
