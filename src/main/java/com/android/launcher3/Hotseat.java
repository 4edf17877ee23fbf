package com.android.launcher3;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.launcher.BadgePrefs;
import app.launcher.DropTarget;
import app.launcher.HomeWidgetProvider;
import app.launcher.IconCache;
import app.launcher.LauncherAppWidgetInfo;
import app.launcher.PagedView;
import app.launcher.ShapeStyle;

/**
 * The dock below the home screen pages: a row of dockGridCols cells on each of dockPagesCount
 * pages, swiped with the dock's own scroll effect. Its items have container -101, the dock page
 * as screen and their place in the row as cellX. Apps, shortcuts and folders dropped on it land
 * as on a page of the workspace, which places them; widgets stay on the pages.
 */
public class Hotseat extends PagedView implements DropTarget {
    /** Container id of items in the dock. */
    public static final long CONTAINER_HOTSEAT = -101;

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPages();
    }

    /**
     * Builds the empty dock pages from the settings, dropping any items there were, on the
     * background that the dock background screen chose.
     */
    public void resetLayout() {
        removeAllViews();
        final int pages = Math.max(1, BadgePrefs.DEFAULT.dockPagesCount);
        for (int i = 0; i < pages; i++) {
            final CellLayout page = new CellLayout(getContext());
            page.setGridSize(Math.max(1, BadgePrefs.DEFAULT.dockGridCols), 1);
            addView(page, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setVisibility(BadgePrefs.DEFAULT.dockEnable ? VISIBLE : GONE);
        final ShapeStyle background = new ShapeStyle(getResources());
        BadgePrefs.DEFAULT.dockStyle.apply(getContext(), background, false);
        setBackground(background);
    }

    /** Puts the view at its item's place; items of pages or cells the dock lacks are left out. */
    public boolean addInHotseat(View child, IconCache item) {
        if (item.screen < 0 || item.screen >= getChildCount()) {
            return false;
        }
        final CellLayout page = (CellLayout) getPageAt((int) item.screen);
        return page.addViewToCellLayout(child, -1, -1,
                new CellLayout.LayoutParams(item.cellX, 0, Math.max(1, item.spanX), 1), true);
    }

    @Override
    protected void onScrollOffsetChanged(int offset) {
        super.onScrollOffsetChanged(offset);
        if (getChildCount() > 0) {
            BadgePrefs.DEFAULT.dockScrollEffect.reset(this, offset);
        }
    }

    // DropTarget

    private Workspace getWorkspace() {
        return Launcher.getLauncher(getContext()).getWorkspace();
    }

    private CellLayout getDropPage() {
        return (CellLayout) getPageAt(getNextPage());
    }

    @Override
    public boolean isDropEnabled() {
        return getVisibility() == VISIBLE && getChildCount() > 0;
    }

    /** The dock, in drag layer coordinates. */
    @Override
    public void updateHoverRect(Rect rect) {
        final View dragLayer = Launcher.getLauncher(getContext()).getDragLayer();
        final int[] location = new int[2];
        final int[] layer = new int[2];
        getLocationInWindow(location);
        dragLayer.getLocationInWindow(layer);
        rect.set(location[0] - layer[0], location[1] - layer[1],
                location[0] - layer[0] + getWidth(), location[1] - layer[1] + getHeight());
    }

    @Override
    public boolean acceptsDrop(DragObject d) {
        return !(d.dragInfo instanceof HomeWidgetProvider || d.dragInfo instanceof LauncherAppWidgetInfo)
                && getWorkspace().acceptsDrop(d, getDropPage());
    }

    /** Saved with container -101, the dock page as screen and the place in the row as cellX. */
    @Override
    public void onDragDrop(DragObject d) {
        getWorkspace().onDrop(d, getDropPage(), CONTAINER_HOTSEAT, getNextPage());
    }

    /** An item dragged out of the open folder is over the dock: the folder closes under it. */
    @Override
    public void onDragOver(DragObject d, int x, int y, PointF point) {
        Launcher.getLauncher(getContext()).closeFolder();
    }

    @Override
    public void onDragStart(DragObject d) {
    }

    @Override
    public void onDragComplete(DragObject d) {
    }

    @Override
    public void onDragCancelled(DragObject d) {
    }
}
