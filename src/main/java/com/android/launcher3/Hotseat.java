package com.android.launcher3;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.qualemex.launcher.R;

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
     * Builds the empty dock pages from the settings, inside the dock's margins, dropping any items
     * there were, on the background that the dock background screen chose. The overlay dock takes
     * none of the pages' height: it lies over their foot, hidden until a swipe up from the bottom
     * edge shows it. The divider line above the dock shows while the setting keeps it and the
     * dock is there; with the dock shadow on, the dock stands raised and casts a shadow. The
     * dock's search bar is built again with it.
     */
    public void resetLayout() {
        removeAllViews();
        final int pages = Math.max(1, BadgePrefs.DEFAULT.dockPagesCount);
        final int width = BadgePrefs.DEFAULT.dockWidthMargin.getSize(getResources());
        final int height = BadgePrefs.DEFAULT.dockHeightMargin.getSize(getResources());
        for (int i = 0; i < pages; i++) {
            final CellLayout page = new CellLayout(getContext());
            page.setGridSize(Math.max(1, BadgePrefs.DEFAULT.dockGridCols), 1);
            page.setPadding(width, height, width, height);
            addView(page, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setVisibility(BadgePrefs.DEFAULT.dockEnable && !BadgePrefs.DEFAULT.dockOverlay ? VISIBLE : GONE);
        ((MarginLayoutParams) getLayoutParams()).topMargin =
                BadgePrefs.DEFAULT.dockOverlay ? -getLayoutParams().height : 0;
        ((View) getParent()).findViewById(R.id.dock_divider).setVisibility(
                BadgePrefs.DEFAULT.dockShowDivider && getVisibility() == VISIBLE ? VISIBLE : GONE);
        final ShapeStyle background = new ShapeStyle(getResources());
        BadgePrefs.DEFAULT.dockStyle.apply(getContext(), background, false);
        setBackground(background);
        // The whole dock casts the shadow, whatever its background lets through.
        setOutlineProvider(ViewOutlineProvider.BOUNDS);
        setElevation(BadgePrefs.DEFAULT.dockShowShadow
                ? getResources().getDimension(R.dimen.dock_shadow_elevation) : 0f);
        Launcher.getLauncher(getContext()).setupDockSearchBar();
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
    public boolean isWrapAround() {
        return BadgePrefs.DEFAULT.dockInfiniteScroll;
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
        final int[] location = new int[2];
        getWorkspace().getLocationInDragLayer(this, location);
        rect.set(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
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
