package com.android.launcher3;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualemex.launcher.drawer.PagedViewAppIcon;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import app.launcher.ActionOverflowMenu;
import app.launcher.AllAppsPageFactory;
import app.launcher.AppsDrawerCallbacks;
import app.launcher.BadgePrefs;
import app.launcher.DimenUtils;
import app.launcher.DragSource;
import app.launcher.DrawerGroup;
import app.launcher.DropTarget;
import app.launcher.GroupStore;
import app.launcher.HomeWidgetProvider;
import app.launcher.ItemDisplay;
import app.launcher.LauncherAction;
import app.launcher.LauncherPrefs;
import app.launcher.PagedView;
import app.launcher.PreviewCache;

/**
 * The app drawer: a pager whose pages AllAppsPageFactory makes for the drawer style, filled with
 * the apps the model binds. A tap on an app starts it through the Launcher; a long press drags it
 * to the home screen, the drawer shrinking away meanwhile. Icons of emptied pages are kept for
 * reuse, so rebinding the drawer inflates no icon twice.
 */
public class AppsCustomizePagedView extends PagedView
        implements View.OnLongClickListener, View.OnTouchListener, View.OnKeyListener, DragSource {

    /** The apps and drawer folders the drawer shows, in their order: hidden apps left out. */
    public final ArrayList<ItemDisplay> apps = new ArrayList<>();
    /** The widgets and shortcuts that can be placed, as the model bound them. */
    public final List<HomeWidgetProvider> widgets = new ArrayList<>();
    /**
     * 1 while a drag begun in the drawer runs, 0 otherwise: pages then stay put under the finger
     * that carries the drag.
     */
    public int dragState;
    /**
     * Where the running drag began: 1 over the open drawer, 2 over the home screen (from the
     * drawer search). A drop that fails returns to the open drawer.
     */
    public int dragOrigin;
    /** The view outside the pages (the drawer search) whose item is being dragged, or null. */
    public View dragSource;

    /** Starts the app or opens the drawer folder that a page's icon shows. */
    public final View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Object tag = v.getTag();
            if (tag instanceof ItemDisplay) {
                launcher.startActivitySafely(v, ((ItemDisplay) tag).getOpenIntent(), "drawer");
            }
        }
    };

    private final Launcher launcher;
    private final AllAppsPageFactory pageFactory = new AllAppsPageFactory();
    /** The pages in pager order; each is also the child view at the same index. */
    private final ArrayList<AppsDrawerCallbacks> pages = new ArrayList<>();
    private final ArrayList<PagedViewAppIcon> recycledIcons = new ArrayList<>();
    private final LayoutInflater inflater;
    /** Where the finger last touched an icon, in the icon's coordinates: the drag's anchor. */
    private final Point touchPoint = new Point();
    private final RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
        /** A list scrolled by the finger keeps the pager from turning the page at the same time. */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            setScrollingEnabled(newState == RecyclerView.SCROLL_STATE_IDLE);
        }
    };
    private PreviewCache widgetPreviewLoader;
    /** Every app and drawer folder the model bound last, which the tabs pick from. */
    private ArrayList<ItemDisplay> allApps = new ArrayList<>();
    /** The drawer tabs while tabs are on, in their order; empty otherwise. */
    private final ArrayList<DrawerGroup.BaseGroup> tabs = new ArrayList<>();
    private int currentTab;
    private final int tabPadding;
    /** How far a pull down must go to open the search, and where it began (-1 once used). */
    private final int pullDistance;
    private final PointF pullStart = new PointF(-1, -1);

    public AppsCustomizePagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        launcher = Launcher.getLauncher(context);
        inflater = LayoutInflater.from(context);
        setBackgroundColor(LauncherPrefs.getInstance().drawerSettings.getDrawerColor());
        tabPadding = DimenUtils.dpToPx(16);
        pullDistance = DimenUtils.dpToPx(48);
        initPages();
    }

    // Binding what the model loaded

    /**
     * The complete drawer: every app and drawer folder but those the drawer groups hide. With
     * tabs on, the tab shown holds the apps of its group.
     */
    public void setApps(GroupStore groups, ArrayList<ItemDisplay> allApps) {
        this.allApps = allApps;
        tabs.clear();
        if (BadgePrefs.DEFAULT.drawerEnableTabs) {
            tabs.addAll(groups.getTabs());
        }
        currentTab = Math.max(0, Math.min(currentTab, tabs.size() - 1));
        apps.clear();
        if (!tabs.isEmpty() && tabs.get(currentTab) instanceof DrawerGroup.TabAppGroup) {
            final DrawerGroup.TabAppGroup tab = (DrawerGroup.TabAppGroup) tabs.get(currentTab);
            tab.setItems(allApps);
            apps.addAll(tab.items);
        } else {
            // The smart group holds the hidden apps and answers contains for the apps it shows.
            final GroupStore.ComponentSet shown = groups.getSmartGroupStore();
            for (ItemDisplay item : allApps) {
                if (item.getComponentName() == null || shown.contains(item.getComponentName())) {
                    apps.add(item);
                }
            }
        }
        bindBar();
        bindPages();
    }

    /** Shows the tab of the group at the index in the tab strip. */
    public void showTab(int index) {
        currentTab = index;
        setApps(GroupStore.getInstance(), allApps);
    }

    /**
     * The drawer's bar: a tab per drawer group while tabs are on, and the drawer buttons of the
     * settings (the search button while the drawer keeps its search); with none it is hidden.
     */
    private void bindBar() {
        if (!(getParent() instanceof View)) {
            return;
        }
        final View pane = (View) getParent();
        final View bar = pane.findViewById(R.id.drawer_bar);
        final ViewGroup tabStrip = (ViewGroup) pane.findViewById(R.id.drawer_tabs);
        final View searchButton = pane.findViewById(R.id.drawer_search_button);
        bar.setBackgroundColor(LauncherPrefs.getInstance().drawerSettings.getDrawerColor());
        tabStrip.removeAllViews();
        if (!tabs.isEmpty()) {
            for (int i = 0; i < tabs.size(); i++) {
                final TextView tab = new TextView(getContext());
                final int index = i;
                tab.setText(tabs.get(i).title);
                tab.setGravity(Gravity.CENTER);
                tab.setPadding(tabPadding, 0, tabPadding, 0);
                tab.setSelected(i == currentTab);
                tab.setTextColor(i == currentTab ? Color.BLACK : Color.GRAY);
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTab(index);
                    }
                });
                tabStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        final EnumSet<BadgePrefs.SettingsTypes.DrawerMenuAction> buttons = BadgePrefs.DEFAULT.drawerMenuActions;
        final boolean search = BadgePrefs.DEFAULT.showSearchBar() && buttons.contains(BadgePrefs.SettingsTypes.DrawerMenuAction.SEARCH);
        searchButton.setVisibility(search ? View.VISIBLE : View.GONE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.showSearch(v.getLeft() + v.getWidth() / 2, v.getTop() + v.getHeight() / 2, "");
            }
        });
        final View marketButton = pane.findViewById(R.id.drawer_market_button);
        marketButton.setVisibility(buttons.contains(BadgePrefs.SettingsTypes.DrawerMenuAction.MARKET) ? View.VISIBLE : View.GONE);
        marketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.startActivitySafely(v, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MARKET), "drawer_menu");
            }
        });
        final View menuButton = pane.findViewById(R.id.drawer_menu_button);
        menuButton.setVisibility(buttons.contains(BadgePrefs.SettingsTypes.DrawerMenuAction.MENU) ? View.VISIBLE : View.GONE);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        bar.setVisibility(!tabs.isEmpty() || search || marketButton.getVisibility() == View.VISIBLE
                || menuButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    /** The drawer's overflow menu under its button: it leads to the launcher settings. */
    private void showMenu(View anchor) {
        final ActionOverflowMenu menu = ActionOverflowMenu.create(getContext(), true);
        menu.setAnchorView(anchor);
        menu.setDropDownGravity(Gravity.END);
        menu.setAdapter(new ArrayAdapter<CharSequence>(getContext(), R.layout.list_item_small,
                new CharSequence[]{getContext().getString(R.string.nova_settings)}));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menu.dismiss();
                launcher.startActivitySafely(null, LauncherAction.NOVA_SETTINGS.toIntent(), "drawer_menu");
            }
        });
        menu.show();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindBar();
    }

    /** Apps whose label or icon changed: they take the place of the items they update. */
    public void updateApps(ArrayList<ItemDisplay> updated) {
        for (ItemDisplay item : updated) {
            for (int i = 0; i < apps.size(); i++) {
                if (item.getIconKey() != null && item.getIconKey().equals(apps.get(i).getIconKey())) {
                    apps.set(i, item);
                }
            }
        }
        bindPages();
    }

    /** Apps that are gone, with the drawer folders of deleted groups: they leave the pages. */
    public void removeApps(ArrayList<ItemDisplay> removed) {
        allApps = new ArrayList<>(allApps);
        allApps.removeAll(removed);
        if (apps.removeAll(removed)) {
            bindPages();
        }
    }

    /**
     * Puts the apps on pages anew. A paginated style fills pages of columns x rows in turn; the
     * vertical styles hold every app on one page.
     */
    private void bindPages() {
        final int countX = getAppCountX();
        final int countY = getAppCountY();
        pageFactory.setGridSize(countX, countY);
        final int capacity = pageFactory.getPageCapacity();
        final int pageCount = capacity == Integer.MAX_VALUE ? 1 : Math.max(1, (apps.size() + capacity - 1) / capacity);
        while (pages.size() > pageCount) {
            final AppsDrawerCallbacks page = pages.remove(pages.size() - 1);
            page.removeAllAppIcons();
            removeView(page.asView());
        }
        while (pages.size() < pageCount) {
            final AppsDrawerCallbacks page = pageFactory.createPage(this);
            pages.add(page);
            addView(page.asView());
        }
        for (int p = 0; p < pageCount; p++) {
            final AppsDrawerCallbacks page = pages.get(p);
            page.removeAllAppIcons();
            if (page instanceof CellLayout) {
                ((CellLayout) page).setGridSize(countX, countY);
            }
            final int start = capacity == Integer.MAX_VALUE ? 0 : p * capacity;
            final int end = capacity == Integer.MAX_VALUE ? apps.size() : Math.min(apps.size(), start + capacity);
            for (int i = start; i < end; i++) {
                page.addAppIcon(apps.get(i));
            }
        }
        updateCellSize(getWidth(), getHeight());
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Columns of the drawer grid, from the drawer setting for the orientation. */
    private int getAppCountX() {
        return Math.max(1, isLandscape() ? BadgePrefs.DEFAULT.drawerAppGridLandCols : BadgePrefs.DEFAULT.drawerAppGridCols);
    }

    private int getAppCountY() {
        return Math.max(1, isLandscape() ? BadgePrefs.DEFAULT.drawerAppGridLandRows : BadgePrefs.DEFAULT.drawerAppGridRows);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCellSize(w, h);
    }

    /** Shares the inner page among the grid's cells and tells every page. */
    private void updateCellSize(int w, int h) {
        if (w == 0 || h == 0) {
            return;
        }
        final int cellWidth = (w - getPaddingLeft() - getPaddingRight()) / getAppCountX();
        final int cellHeight = (h - getPaddingTop() - getPaddingBottom()) / getAppCountY();
        for (AppsDrawerCallbacks page : pages) {
            page.setCellSize(cellWidth, cellHeight);
        }
        for (AppsDrawerCallbacks page : pages) {
            page.onCellSizeChanged(cellWidth, cellHeight);
        }
    }

    /** Pages follow the drawer's scroll effect while they move. */
    @Override
    protected void onScrollOffsetChanged(int offset) {
        super.onScrollOffsetChanged(offset);
        if (getChildCount() > 1) {
            BadgePrefs.DEFAULT.drawerScrollEffect.reset(this, offset);
        }
    }

    /** While a drag begun here runs, the finger carries the drag, not the pages. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragState == 0 && super.onInterceptTouchEvent(ev);
    }

    /**
     * With pull to search on, a pull down on a page scrolled to its top opens the drawer search;
     * the page's own touch is cancelled. Watched here, as a page's list keeps its drags from the
     * pager's interception.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dragState == 0 && BadgePrefs.DEFAULT.drawerPullToSearch && getChildCount() > 0) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pullStart.set(ev.getX(), ev.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float dy = ev.getY() - pullStart.y;
                    if (pullStart.y >= 0 && dy > pullDistance && dy > 2 * Math.abs(ev.getX() - pullStart.x)
                            && isAtTop(getPageAt(getCurrentPage()))) {
                        pullStart.set(-1, -1);
                        final MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        launcher.showSearch((int) ev.getX(), (int) ev.getY(), "");
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Neither the view nor any view in it can scroll further up. */
    private static boolean isAtTop(View view) {
        if (view.canScrollVertically(-1)) {
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!isAtTop(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    // Icons of the pages

    /** A drawer icon to bind: one given back by an emptied page, or a new one. */
    public PagedViewAppIcon getPagedViewAppIcon() {
        if (!recycledIcons.isEmpty()) {
            return recycledIcons.remove(recycledIcons.size() - 1);
        }
        return (PagedViewAppIcon) inflater.inflate(R.layout.all_apps_icon, this, false);
    }

    /** Takes back an icon a page no longer shows, for the next getPagedViewAppIcon. */
    public void recyclePagedViewAppIcon(PagedViewAppIcon icon) {
        icon.reset();
        recycledIcons.add(icon);
    }

    // Touch, keys and drags

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchPoint.set((int) event.getX(), (int) event.getY());
                break;
        }
        return false;
    }

    /**
     * A long press drags the item to the home screen, unless dragging is off, the desktop is
     * locked (which still takes the press) or the launcher is between states.
     */
    @Override
    public boolean onLongClick(View v) {
        if (!v.isInTouchMode() || launcher.getWorkspace().isSwitchingState() || !launcher.isDraggingEnabled()) {
            return false;
        }
        if (launcher.isWorkspaceLocked()) {
            return true;
        }
        beginDragging(v);
        return true;
    }

    /**
     * Starts dragging the view's item; returns whether the drag runs. A view tagged to ignore
     * offsets was not the one touched (a list row's icon, a search result), so it is held by its
     * centre. Over the open drawer the drawer shrinks away to show the home screen.
     */
    public boolean beginDragging(View v) {
        if (Boolean.TRUE.equals(v.getTag(R.id.tag_drag_ignore_offsets))) {
            touchPoint.set(v.getWidth() / 2, v.getHeight() / 2);
        }
        dragState = 1;
        launcher.getWorkspace().beginDragShared(v, touchPoint, this, false);
        if (!launcher.getDragController().isDragging()) {
            dragState = 0;
            return false;
        }
        if (launcher.getState() == Launcher.State.APPS_CUSTOMIZE) {
            dragOrigin = 1;
            launcher.enterSpringLoadedDragMode();
        }
        return true;
    }

    /**
     * The drag ended: a drop in place leaves the home screen showing; a failed one goes back to
     * the drawer when the drag began there.
     */
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject dragObject, boolean success) {
        final boolean backToDrawer = !success && dragOrigin == 1;
        dragState = 0;
        dragOrigin = 0;
        dragSource = null;
        if (launcher.getState() == Launcher.State.APPS_CUSTOMIZE_SPRING_LOADED) {
            launcher.exitSpringLoadedDragMode();
        }
        if (backToDrawer) {
            launcher.showAppsView();
        }
    }

    /** Page keys and arrows at the edge of a page turn the page; other keys are left alone. */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_PAGE_UP:
                scrollLeft();
                return true;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                scrollRight();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (v == null || v.focusSearch(View.FOCUS_LEFT) == null) {
                    scrollLeft();
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (v == null || v.focusSearch(View.FOCUS_RIGHT) == null) {
                    scrollRight();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public void scrollLeft() {
        snapToPage(getNextPage() - 1);
    }

    public void scrollRight() {
        snapToPage(getNextPage() + 1);
    }

    /** Told of the scrolling of a page's list, so a page turn and a list scroll do not mix. */
    public RecyclerView.OnScrollListener getRecyclerScrollListener() {
        return recyclerScrollListener;
    }

    // Widgets

    /** Widget columns: half the drawer's app columns, as a widget preview takes two icon cells. */
    public int getWidgetCountX() {
        return Math.max(1, getAppCountX() / 2);
    }

    /** Widget grid and cell size: columns, rows, cell width and cell height. */
    public int[] getWidgetCellDimensions() {
        final int countX = getWidgetCountX();
        final int countY = Math.max(1, getAppCountY() / 2);
        return new int[]{countX, countY,
                (getWidth() - getPaddingLeft() - getPaddingRight()) / countX,
                (getHeight() - getPaddingTop() - getPaddingBottom()) / countY};
    }

    /** Loads and keeps the widget previews, made on first use: a preview spans one widget column. */
    public PreviewCache getWidgetPreviewLoader() {
        if (widgetPreviewLoader == null) {
            widgetPreviewLoader = new PreviewCache(getContext(),
                    getResources().getDisplayMetrics().widthPixels / getWidgetCountX());
        }
        return widgetPreviewLoader;
    }
}
