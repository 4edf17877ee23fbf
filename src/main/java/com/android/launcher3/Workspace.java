package com.android.launcher3;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.qualemex.launcher.NovaLauncher;
import com.qualemex.launcher.widget.pageindicator.PageIndicatorView;

import java.util.ArrayList;

import app.launcher.AppItem;
import app.launcher.BadgePrefs;
import app.launcher.DragController;
import app.launcher.DragSource;
import app.launcher.DropTarget;
import app.launcher.FolderInfo;
import app.launcher.HomeWidgetProvider;
import app.launcher.IconCache;
import app.launcher.IntentItemInfo;
import app.launcher.LauncherAppWidgetInfo;
import app.launcher.PagedView;
import app.launcher.ShortcutsAndWidgetsContainer;
import app.launcher.WidgetConfig;

/**
 * The home screen: one CellLayout page per workspace screen, swiped with the scroll effect the
 * settings choose, and the page indicator following. Items are dragged from it and dropped on it,
 * from its own pages or from the app drawer; a drop on a free cell places the item there and
 * saves it.
 */
public class Workspace extends PagedView implements DropTarget, DragSource {
    /** Container id of items on the home screen pages. */
    public static final long CONTAINER_DESKTOP = -100;

    /** NORMAL shows the pages; SPRING_LOADED while an item from the drawer is dragged over it. */
    public enum State {
        NORMAL,
        SPRING_LOADED,
        /** The page previews: the pages shrunk side by side, each beside its neighbours. */
        OVERVIEW
    }

    /** How far the previews shrink the pages, so the neighbours of the page in front show. */
    private static final float OVERVIEW_SCALE = 0.6f;

    private Launcher launcher;
    private State state = State.NORMAL;
    private final ArrayList<Long> screenIds = new ArrayList<>();
    private PageIndicatorView pageIndicator;
    private final int[] tempCell = new int[2];
    private final int[] tempXY = new int[2];
    /** The point the last drop cell was found from, in the page's coordinates. */
    private final int[] dropPoint = new int[2];
    /** The view being dragged from this workspace, hidden in its cell until the drop. */
    private View dragSourceView;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPages();
    }

    public void setup(Launcher launcher, PageIndicatorView indicator) {
        this.launcher = launcher;
        this.pageIndicator = indicator;
    }

    /** Creates one empty page for each screen id, in order, dropping any pages there were. */
    public void setScreens(ArrayList<Long> ids) {
        removeAllViews();
        screenIds.clear();
        for (Long id : ids) {
            addScreen(id);
        }
        if (screenIds.isEmpty()) {
            addScreen(0L);
        }
    }

    /** Adds an empty page for the screen after the last page, inside the desktop's margins. */
    public CellLayout addScreen(long screenId) {
        final CellLayout page = new CellLayout(getContext());
        page.setGridSize(BadgePrefs.DEFAULT.desktopGridCols, BadgePrefs.DEFAULT.desktopGridRows);
        final int width = BadgePrefs.DEFAULT.desktopWidthMargin.getSize(getResources());
        final int height = BadgePrefs.DEFAULT.desktopHeightMargin.getSize(getResources());
        page.setPadding(width, height, width, height);
        addView(page, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        screenIds.add(screenId);
        return page;
    }

    @Override
    public boolean isWrapAround() {
        return BadgePrefs.DEFAULT.desktopInfiniteScroll;
    }

    /** The page of the screen, or null when the workspace has no such screen. */
    public CellLayout getScreenWithId(long screenId) {
        final int index = screenIds.indexOf(screenId);
        return index < 0 ? null : (CellLayout) getPageAt(index);
    }

    public long getScreenIdForPage(int page) {
        return page >= 0 && page < screenIds.size() ? screenIds.get(page) : -1;
    }

    /**
     * Puts the view in the cells of its item on that screen, in the drawing order of its zOrder.
     * Items whose screen or cells do not exist are left out.
     */
    public boolean addInScreen(View child, IconCache item) {
        final CellLayout page = getScreenWithId(item.screen);
        if (page == null) {
            return false;
        }
        // Drawn in zOrder: after the items of a lower or equal one.
        final ShortcutsAndWidgetsContainer container = page.getShortcutsAndWidgets();
        int index = container.getChildCount();
        while (index > 0 && container.getChildAt(index - 1).getTag() instanceof IconCache
                && ((IconCache) container.getChildAt(index - 1).getTag()).zOrder > item.zOrder) {
            index--;
        }
        return page.addViewToCellLayout(child, index, -1,
                new CellLayout.LayoutParams(item.cellX, item.cellY, Math.max(1, item.spanX), Math.max(1, item.spanY)),
                true);
    }

    /** The view showing the item on any page, or null. */
    public View getViewForItem(IconCache item) {
        for (int i = 0; i < getChildCount(); i++) {
            final ShortcutsAndWidgetsContainer container = ((CellLayout) getPageAt(i)).getShortcutsAndWidgets();
            for (int j = 0; j < container.getChildCount(); j++) {
                if (container.getChildAt(j).getTag() == item) {
                    return container.getChildAt(j);
                }
            }
        }
        return null;
    }

    public void removeAllItems() {
        for (int i = 0; i < getChildCount(); i++) {
            ((CellLayout) getPageAt(i)).removeAllItems();
        }
    }

    /** States change at once, without an animation in between, so this is never mid-switch. */
    public boolean isSwitchingState() {
        return false;
    }

    public State getState() {
        return state;
    }

    /**
     * Spring-loaded mode shows the page under the drag and takes the drop; off-screen pages are
     * hidden at rest there, and put back when it ends. The previews shrink the workspace.
     */
    public void setState(State state) {
        this.state = state;
        setScaleX(state == State.OVERVIEW ? OVERVIEW_SCALE : 1f);
        setScaleY(state == State.OVERVIEW ? OVERVIEW_SCALE : 1f);
        if (state != State.SPRING_LOADED) {
            for (int i = 0; i < getChildCount(); i++) {
                BadgePrefs.DEFAULT.scrollEffect.transform(this, getPageAt(i), i, 0f);
            }
        }
    }

    /** Pages beside the current one are hidden at rest while spring-loaded. */
    public boolean hidesOffscreenPages() {
        return state == State.SPRING_LOADED;
    }

    /** Draws the view above the items it overlaps, and keeps that order. */
    public void bringToFront(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).bringChildToFront(view);
            saveZOrder((ViewGroup) view.getParent());
        }
    }

    /** Draws the view below the items it overlaps, and keeps that order. */
    public void sendToBack(View view) {
        if (view.getParent() instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
            parent.addView(view, 0);
            saveZOrder(parent);
        }
    }

    /** The drawing order of a page's items is their zOrder, saved so that a reload keeps it. */
    private void saveZOrder(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            final Object tag = container.getChildAt(i).getTag();
            if (tag instanceof IconCache && ((IconCache) tag).zOrder != i) {
                ((IconCache) tag).zOrder = i;
                launcher.getModel().updateItem((IconCache) tag);
            }
        }
    }

    @Override
    protected void onScrollOffsetChanged(int offset) {
        super.onScrollOffsetChanged(offset);
        if (getChildCount() == 0) {
            return;
        }
        BadgePrefs.DEFAULT.scrollEffect.reset(this, offset);
        if (pageIndicator != null) {
            final int max = getMaxScrollX();
            pageIndicator.updatePosition(getId(), getChildCount(), max > 0 ? offset / (float) max : 0f, false);
        }
        // The wallpaper follows the pages, mirrored when reversed, and stays centred when off.
        final int scrollRange = getMaxScrollX();
        final float scrolled = scrollRange > 0 ? Math.max(0f, Math.min(1f, offset / (float) scrollRange)) : 0.5f;
        final BadgePrefs.SettingsTypes.WallpaperScrolling scrolling = BadgePrefs.DEFAULT.wallpaperScrolling;
        WallpaperManager.getInstance(getContext()).setWallpaperOffsets(getWindowToken(),
                scrolling == BadgePrefs.SettingsTypes.WallpaperScrolling.DISABLED ? 0.5f
                        : scrolling == BadgePrefs.SettingsTypes.WallpaperScrolling.REVERSE ? 1f - scrolled : scrolled,
                0.5f);
    }

    /**
     * Starts dragging the view from where the finger holds it. touchPoint is the finger in the
     * view's own coordinates; a view of this workspace is hidden until the drop. The drag copies
     * an item from elsewhere (the drawer) and moves one of this workspace.
     */
    public void beginDragShared(View child, Point touchPoint, DragSource source, boolean accessible) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, child.getWidth()), Math.max(1, child.getHeight()),
                Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(bitmap));
        final int[] location = tempXY;
        location[0] = 0;
        location[1] = 0;
        getLocationInDragLayer(child, location);
        final int touchX = location[0] + touchPoint.x;
        final int touchY = location[1] + touchPoint.y;
        final boolean ownView = source == this;
        if (ownView) {
            dragSourceView = child;
            if (child instanceof BubbleTextView) {
                ((BubbleTextView) child).setDragSource(true);
            } else {
                child.setVisibility(INVISIBLE);
            }
        }
        launcher.getDragController().startDrag(child, bitmap, touchPoint.x, touchPoint.y, touchX, touchY,
                source, child.getTag(), ownView ? DragController.DRAG_ACTION_MOVE : DragController.DRAG_ACTION_COPY);
    }

    /** Adds up the view's offsets up to the drag layer, scrolls included. */
    void getLocationInDragLayer(View view, int[] location) {
        final View dragLayer = launcher.getDragLayer();
        View v = view;
        while (v != null && v != dragLayer) {
            location[0] += v.getLeft() - v.getScrollX() + Math.round(v.getTranslationX());
            location[1] += v.getTop() - v.getScrollY() + Math.round(v.getTranslationY());
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        location[0] += view.getScrollX();
        location[1] += view.getScrollY();
    }

    /** A shortcut maker's entry from the widget list, rather than a widget. */
    private static boolean isShortcutEntry(DragObject d) {
        return d.dragInfo instanceof HomeWidgetProvider && ((HomeWidgetProvider) d.dragInfo).shortcutInfo != null;
    }

    /** A shortcut maker's entry takes the free cell under it. */
    private boolean acceptsShortcutEntry(DragObject d) {
        final CellLayout page = (CellLayout) getPageAt(getNextPage());
        findDropCell(page, d, tempCell);
        return page.isRegionVacant(tempCell[0], tempCell[1], 1, 1);
    }

    /** A shortcut maker's entry dropped: the launcher starts the maker for that cell. */
    private void dropShortcutEntry(DragObject d) {
        final int pageIndex = getNextPage();
        findDropCell((CellLayout) getPageAt(pageIndex), d, tempCell);
        launcher.addShortcutEntry(((HomeWidgetProvider) d.dragInfo).shortcutInfo, getScreenIdForPage(pageIndex),
                tempCell[0], tempCell[1]);
    }

    // DropTarget

    @Override
    public boolean isDropEnabled() {
        return getVisibility() == VISIBLE && getChildCount() > 0;
    }

    /** The current page, in drag layer coordinates. */
    @Override
    public void updateHoverRect(Rect rect) {
        final int[] location = tempXY;
        location[0] = 0;
        location[1] = 0;
        getLocationInDragLayer(this, location);
        rect.set(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
    }

    /**
     * Accepts apps and shortcuts when the cells under the item on the current page are free, hold
     * a folder they join, or hold an app that makes a folder with them; a folder or widget of
     * this workspace when the cells its span takes there are free; a widget from the widget list
     * when the cells its size takes there are free.
     */
    @Override
    public boolean acceptsDrop(DragObject d) {
        if (isShortcutEntry(d)) {
            return acceptsShortcutEntry(d);
        }
        return acceptsDrop(d, (CellLayout) getPageAt(getNextPage()));
    }

    /** Whether the drop fits the page: a page of the workspace, or the dock's page in front. */
    boolean acceptsDrop(DragObject d, CellLayout page) {
        if (d.dragInfo instanceof HomeWidgetProvider && ((HomeWidgetProvider) d.dragInfo).widgetInfo != null) {
            final WidgetConfig widget = ((HomeWidgetProvider) d.dragInfo).widgetInfo;
            findDropCell(page, d, tempCell);
            return page.isRegionVacant(tempCell[0], tempCell[1], widget.spanX, widget.spanY);
        }
        final boolean app = d.dragInfo instanceof IntentItemInfo || d.dragInfo instanceof AppItem;
        if (!app && !(d.dragSource == this
                && (d.dragInfo instanceof FolderInfo || d.dragInfo instanceof LauncherAppWidgetInfo))) {
            return false;
        }
        findDropCell(page, d, tempCell);
        final View occupant = page.getChildAtCell(tempCell[0], tempCell[1]);
        if (occupant == null || occupant == dragSourceView) {
            return isSpanFree(page, (IconCache) d.dragInfo);
        }
        // With harder folder creation, an app makes a folder only when dropped on the other's icon.
        return app && (occupant instanceof FolderIcon || occupant.getTag() instanceof IntentItemInfo
                && (!BadgePrefs.DEFAULT.strictFolderCreation || isOverIcon(occupant)));
    }

    /** The item's span at the drop cell lies on the page and covers nothing but the item itself. */
    private boolean isSpanFree(CellLayout page, IconCache item) {
        final int spanX = Math.max(1, item.spanX);
        final int spanY = Math.max(1, item.spanY);
        if (tempCell[0] + spanX > page.getCountH() || tempCell[1] + spanY > page.getCountV()) {
            return false;
        }
        for (int x = tempCell[0]; x < tempCell[0] + spanX; x++) {
            for (int y = tempCell[1]; y < tempCell[1] + spanY; y++) {
                final View covering = page.getChildAtCell(x, y);
                if (covering != null && covering != dragSourceView) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The drop point lies on the icon of the occupant, not just in its cell. */
    private boolean isOverIcon(View occupant) {
        final View container = (View) occupant.getParent();
        final int size = ((BubbleTextView) occupant).getIconSize();
        final int left = container.getLeft() + occupant.getLeft() + (occupant.getWidth() - size) / 2;
        final int top = container.getTop() + occupant.getTop() + occupant.getPaddingTop();
        return dropPoint[0] >= left && dropPoint[0] < left + size && dropPoint[1] >= top && dropPoint[1] < top + size;
    }

    /**
     * The cell under the dragged item's first cell, on the page: its top-left corner plus half a
     * cell, wherever the finger holds it. The point is kept in dropPoint, in the page's coordinates.
     */
    private void findDropCell(CellLayout page, DragObject d, int[] cell) {
        final int[] location = tempXY;
        location[0] = 0;
        location[1] = 0;
        getLocationInDragLayer(page, location);
        dropPoint[0] = d.x - d.xOffset + page.getCellWidth() / 2 - location[0];
        dropPoint[1] = d.y - d.yOffset + page.getCellHeight() / 2 - location[1];
        page.pointToCell(dropPoint[0], dropPoint[1], cell);
    }

    /**
     * Places the item in the cell under it: an app from the drawer becomes a new home screen
     * item, an item of this workspace moves. Either way the database gets the new place.
     */
    @Override
    public void onDragDrop(DragObject d) {
        if (isShortcutEntry(d)) {
            dropShortcutEntry(d);
            return;
        }
        final int pageIndex = getNextPage();
        onDrop(d, (CellLayout) getPageAt(pageIndex), CONTAINER_DESKTOP, getScreenIdForPage(pageIndex));
    }

    /** Drops the item on the page of the container (the desktop, or the dock) and screen. */
    void onDrop(DragObject d, CellLayout page, long container, long screenId) {
        findDropCell(page, d, tempCell);
        if (d.dragInfo instanceof HomeWidgetProvider) {
            ((NovaLauncher) launcher).addWidget(((HomeWidgetProvider) d.dragInfo).widgetInfo, screenId,
                    tempCell[0], tempCell[1]);
            return;
        }
        final IconCache item;
        if (d.dragInfo instanceof AppItem) {
            item = new IntentItemInfo((AppItem) d.dragInfo);
        } else {
            item = (IconCache) d.dragInfo;
        }
        final boolean isNew = item.id == -1;
        // An item put back on its own cell stays itself, whatever it overlaps there.
        final boolean ownCell = !isNew && item.container == container && item.screen == screenId
                && item.cellX == tempCell[0] && item.cellY == tempCell[1];
        final View occupant = ownCell ? null : page.getChildAtCell(tempCell[0], tempCell[1]);
        if (!isNew && dragSourceView != null && dragSourceView.getParent() != null) {
            ((CellLayout) dragSourceView.getParent().getParent()).removeItemView(dragSourceView);
        }
        if (occupant instanceof FolderIcon) {
            addToFolder(((FolderIcon) occupant).getFolderInfo(), (IntentItemInfo) item, isNew);
            return;
        }
        if (occupant != null && occupant != dragSourceView && occupant.getTag() instanceof IntentItemInfo) {
            final FolderInfo folder = new FolderInfo();
            folder.title = "";
            launcher.getModel().addItemToDatabase(launcher, folder, container, screenId, tempCell[0], tempCell[1]);
            page.removeItemView(occupant);
            launcher.bindItem(folder);
            addToFolder(folder, (IntentItemInfo) occupant.getTag(), false);
            addToFolder(folder, (IntentItemInfo) item, isNew);
            return;
        }
        final long oldContainer = item.container;
        // The model takes the new place from here, and the item out of a folder it was in. Only a
        // new item takes one cell; a moved one keeps its span.
        if (isNew) {
            item.spanX = 1;
            item.spanY = 1;
            launcher.getModel().addItemToDatabase(launcher, item, container, screenId, tempCell[0], tempCell[1]);
        } else {
            launcher.getModel().moveItemInDatabase(launcher, item, container, screenId, tempCell[0], tempCell[1]);
        }
        // The held view stays in use within its container; elsewhere the item gets that
        // container's view and look.
        if (isNew || dragSourceView == null || oldContainer != container) {
            launcher.bindItem(item);
        } else if (container == Hotseat.CONTAINER_HOTSEAT) {
            launcher.getHotseat().addInHotseat(dragSourceView, item);
        } else {
            addInScreen(dragSourceView, item);
        }
    }

    /** Puts the item last in the desktop folder, as a new row or moved from where it was. */
    private void addToFolder(FolderInfo folder, IntentItemInfo item, boolean isNew) {
        item.rank = folder.contents.size();
        if (isNew) {
            launcher.getModel().addItemToDatabase(launcher, item, folder.id, 0, item.rank, 0);
        } else {
            launcher.getModel().moveItemInDatabase(launcher, item, folder.id, 0, item.rank, 0);
        }
    }

    /** An item dragged out of the open folder is over the pages: the folder closes under it. */
    @Override
    public void onDragOver(DragObject d, int x, int y, PointF point) {
        launcher.closeFolder();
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

    // DragSource

    /** Shows the dragged view again, in its new cell or, when the drop failed, in its old one. */
    @Override
    public void onDropCompleted(View target, DragObject d, boolean success) {
        if (dragSourceView instanceof BubbleTextView) {
            ((BubbleTextView) dragSourceView).setDragSource(false);
        } else if (dragSourceView != null) {
            dragSourceView.setVisibility(VISIBLE);
        }
        dragSourceView = null;
    }
}
