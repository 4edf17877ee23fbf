package com.android.launcher3;

import com.qualemex.launcher.R;

import android.app.StatusBarManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Process;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qualemex.launcher.DrawerSearchView;
import com.qualemex.launcher.novawidget.QuickSearchBarWidget;
import com.qualemex.launcher.preferences.widget.DrawerAnimationPreference;
import com.qualemex.launcher.preferences.widget.FolderAnimationPreference;
import com.qualemex.launcher.quicksearchbar.QsbFrameLayout;
import com.qualemex.launcher.util.ExtendedLifecycleActivity;
import com.qualemex.launcher.widget.pageindicator.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.launcher.AppItem;
import app.launcher.AppLaunchKey;
import app.launcher.BitmapIconDrawable;
import app.launcher.BooleanCombiners;
import app.launcher.BadgePrefs;
import app.launcher.BubbleLongClickListener;
import app.launcher.LaunchTracker;
import app.launcher.CellIconSpecs;
import app.launcher.Compat;
import app.launcher.DayNightManager;
import app.launcher.DelayedHandler;
import app.launcher.DragController;
import app.launcher.ErrorLogger;
import app.launcher.FolderInfo;
import app.launcher.FolderItem;
import app.launcher.GroupStore;
import app.launcher.HomeWidgetProvider;
import app.launcher.IconCache;
import app.launcher.IntentItemInfo;
import app.launcher.ItemDisplay;
import app.launcher.LauncherAction;
import app.launcher.LauncherAppWidgetInfo;
import app.launcher.LauncherAppState;
import app.launcher.LauncherPrefs;
import app.launcher.MultiTouchGestureDetector;
import app.launcher.NamedIntent;
import app.launcher.PlaceholderWidgetView;
import app.launcher.PackageUser;
import app.launcher.ProfileHandle;
import app.launcher.SearchBarController;
import app.launcher.ShortcutEntry;
import app.launcher.StatusBarExpander;
import app.launcher.ShortcutItemInfo;
import app.launcher.UserProfileManager;
import app.launcher.WidgetMap;
import rx.Observable;
import rx.Subscription;

/**
 * The home screen activity: it binds what the model loads from the launcher database to the
 * workspace pages, the dock and the folders, starts what the user taps, runs the desktop
 * gestures, and carries drags between the drawer and the home screen.
 */
public class Launcher extends ExtendedLifecycleActivity implements LauncherModel.Callbacks, View.OnClickListener {
    /** What covers the screen: the workspace, the drawer, or the drawer shrunk for a drag. */
    public enum State {
        WORKSPACE,
        APPS_CUSTOMIZE,
        APPS_CUSTOMIZE_SPRING_LOADED
    }

    protected State state = State.WORKSPACE;
    public Workspace workspace;
    /** The app drawer, hidden until the all-apps action opens it. */
    public AppsCustomizePagedView appsView;
    /** The drawer with its bar of tabs and search button, shown and hidden as one. */
    private View appsPane;
    /** The drawer's opening or closing animation while it runs. */
    private android.animation.Animator drawerTransition;
    private LaunchTracker appUsage;
    protected DragLayer dragLayer;
    protected Hotseat hotseat;
    protected PageIndicatorView pageIndicator;
    protected DragController dragController;
    protected LauncherModel model;
    public StatusBarManager statusBarManager;
    /** Makes the system bars transparent and their icons dark, as the look-and-feel settings say. */
    private StatusBarExpander statusBarExpander;
    private final GestureHandler gestureHandler = new GestureHandler();
    /** Every folder of the home screen and dock, by id, with the view that shows it open. */
    private final LongSparseArray<Folder> folders = new LongSparseArray<>();
    private Folder openFolder;
    private HandlerThread backgroundThread;
    private DelayedHandler backgroundHandler;
    private CellIconSpecs desktopIconSpecs;
    private CellIconSpecs dockIconSpecs;
    private CellIconSpecs folderIconSpecs;
    private boolean reloadOnResume;
    /** Hosts the home screen's app widgets, each in a LauncherWidgetHostView. */
    protected Compat appWidgetHost;
    /** Drawer buttons show the night drawer icon while night mode and its drawer icon setting are on. */
    private boolean nightDrawerIcon;
    private Subscription nightDrawerIconSubscription;
    /** Hears every touch that reaches the launcher's overlays, such as the drawer search. */
    public final InteractionTracker interactionTracker = new InteractionTracker();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherAppState.init(this);
        final LauncherAppState app = LauncherAppState.getInstance();
        model = app.setLauncher(this);
        app.getDynamicGrid(this, getWindowManager().getDefaultDisplay());
        statusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
        statusBarExpander = new StatusBarExpander(this);
        setRequestedOrientation(BadgePrefs.DEFAULT.screenOrientation.getValue());
        backgroundThread = new HandlerThread("launcher-bg", Process.THREAD_PRIORITY_BACKGROUND);
        backgroundThread.start();
        backgroundHandler = new DelayedHandler(backgroundThread.getLooper());
        appWidgetHost = new Compat(this, LauncherAppState.APPWIDGET_HOST_ID);

        setContentView(R.layout.launcher);
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        workspace = (Workspace) findViewById(R.id.workspace);
        hotseat = (Hotseat) findViewById(R.id.hotseat);
        appsView = (AppsCustomizePagedView) findViewById(R.id.apps_view);
        appsPane = findViewById(R.id.apps_customize_pane);
        pageIndicator = (PageIndicatorView) findViewById(R.id.page_indicator);
        dragController = new DragController(dragLayer);
        dragLayer.setup(dragController);
        dragLayer.setGestureHandler(gestureHandler);
        workspace.setup(this, pageIndicator);
        workspace.setPageSwitchListener((page, index) -> updateClock());
        setupSearchBar((SearchDropTargetBar) findViewById(R.id.search_bar));
        dragController.addDropTarget(workspace);
        dragController.addDropTarget(hotseat);
        loadIconSpecs();
        hotseat.resetLayout();
        nightDrawerIconSubscription = Observable.combineLatest(LauncherPrefs.getInstance().nightModeAutoDrawerIcon.asObservable(),
                DayNightManager.getInstance().observeNightMode(), BooleanCombiners.AND).subscribe(night -> {
                    nightDrawerIcon = night;
                    for (CellLayout page : getAllPages()) {
                        for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
                            applyDrawerIcon(page.getShortcutsAndWidgets().getChildAt(i));
                        }
                    }
                });

        model.startLoader();
        if (launcherCallbacks != null) launcherCallbacks.onCreate(savedInstanceState);
    }

    /**
     * The search bar at the top of the home screen, in the chosen style, while the setting shows
     * it. It follows later style changes, and stands for the launcher's own search-bar widget:
     * a long press opens its popup, whose Edit opens the search bar settings.
     */
    private void setupSearchBar(SearchDropTargetBar searchBar) {
        if (!BadgePrefs.DEFAULT.qsbEnabled) {
            searchBar.setVisibility(View.GONE);
            return;
        }
        final QsbFrameLayout qsb = LauncherPrefs.getInstance().qsbStyle.get().inflate2(this, searchBar, false);
        qsb.setLauncher(this);
        qsb.setPreference(LauncherPrefs.getInstance().qsbStyle);
        // Not a saved widget (container 0), so the popup offers no removal.
        final LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(-100,
                app.launcher.NovaWidgetRegistry.getQuickSearchInfo().getComponent());
        info.container = 0;
        qsb.setTag(info);
        qsb.setOnLongClickListener(v -> com.android.launcher3.popup.PopupContainerWithArrow.showForIcon(this, v) != null);
        searchBar.addView(qsb);
    }

    /**
     * The dock's search bar, above or below the dock as the setting places it: an item of
     * container -151 showing the launcher's own search-bar widget (id -100) or the widget that
     * its popup's Replace chose, fitted to its height and width settings.
     */
    public void setupDockSearchBar() {
        final ViewGroup bar = (ViewGroup) findViewById(R.id.dock_qsb);
        final LauncherPrefs.DockQsbPosition position = LauncherPrefs.getInstance().dockQsbPosition.get();
        bar.removeAllViews();
        bar.setVisibility(position == LauncherPrefs.DockQsbPosition.NONE ? View.GONE : View.VISIBLE);
        if (position == LauncherPrefs.DockQsbPosition.NONE) {
            return;
        }
        final ViewGroup column = (ViewGroup) bar.getParent();
        column.removeView(bar);
        column.addView(bar, column.indexOfChild(hotseat) + (position == LauncherPrefs.DockQsbPosition.BOTTOM ? 1 : 0));
        final int appWidgetId = LauncherPrefs.getInstance().dockQsbAppwidgetId.get();
        final AppWidgetProviderInfo provider = appWidgetId == -100 ? null
                : AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
        final LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(appWidgetId, appWidgetId == -100
                ? app.launcher.NovaWidgetRegistry.getQuickSearchInfo().getComponent()
                : provider == null ? null : provider.provider);
        info.container = -151;
        info.screen = 0;
        final View view = createWidgetView(info);
        view.setOnLongClickListener(v -> com.android.launcher3.popup.PopupContainerWithArrow.showForIcon(this, v) != null);
        bar.addView(view);
        searchBarController.refresh(this);
    }

    /** Label and icon look of the desktop, the dock and the open folders, from their settings. */
    private void loadIconSpecs() {
        final float density = getResources().getDisplayMetrics().density;
        final float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        desktopIconSpecs = new CellIconSpecs();
        desktopIconSpecs.loadFromPreferences(BadgePrefs.DEFAULT.prefs, "desktop");
        dockIconSpecs = new CellIconSpecs();
        dockIconSpecs.loadFromPreferences(BadgePrefs.DEFAULT.prefs, "dock");
        folderIconSpecs = new CellIconSpecs();
        folderIconSpecs.loadFromPreferences(BadgePrefs.DEFAULT.prefs, "folder");
        for (CellIconSpecs specs : new CellIconSpecs[]{desktopIconSpecs, dockIconSpecs, folderIconSpecs}) {
            specs.iconSizePx = Math.round(getResources().getDimension(R.dimen.app_icon_size) * specs.iconScale);
            specs.iconTextSizePx = Math.round(specs.iconTextSizeSp * scaledDensity);
            specs.iconDrawablePaddingPx = Math.round(4 * density);
        }
    }

    public Compat getAppWidgetHost() {
        return appWidgetHost;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (launcherCallbacks != null) launcherCallbacks.onResume();
        if (reloadOnResume) {
            reloadOnResume = false;
            model.startLoader();
        }
        applyWindowSettings();
    }

    /**
     * The look-and-feel settings of the window, read anew each time the launcher comes to the
     * front, since they are changed in the settings screens while it is behind them.
     */
    private void applyWindowSettings() {
        if (BadgePrefs.DEFAULT.showNotificationBar) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        statusBarExpander.applyTransparency(getWindow(), true);
        StatusBarExpander.applyStatusBarFlags(getWindow().getDecorView(), BadgePrefs.DEFAULT.notificationBarDarkIcons,
                BadgePrefs.DEFAULT.notificationBarDarkIcons);
        final View decor = getWindow().getDecorView();
        final int hideNavBar = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(LauncherPrefs.getInstance().shouldHideNavBar()
                ? decor.getSystemUiVisibility() | hideNavBar : decor.getSystemUiVisibility() & ~hideNavBar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (launcherCallbacks != null) launcherCallbacks.onDestroy();
        nightDrawerIconSubscription.unsubscribe();
        model.unbindCallbacks();
        backgroundThread.quit();
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public DragLayer getDragLayer() {
        return dragLayer;
    }

    private final com.android.launcher3.popup.PopupDataProvider popupDataProvider =
            new com.android.launcher3.popup.PopupDataProvider();

    /** What the icon popups use to act on the notifications they show. */
    public com.android.launcher3.popup.PopupDataProvider getPopupDataProvider() {
        return popupDataProvider;
    }

    public DragController getDragController() {
        return dragController;
    }

    public Hotseat getHotseat() {
        return hotseat;
    }

    public LauncherModel getModel() {
        return model;
    }

    public GestureHandler getGestureHandler() {
        return gestureHandler;
    }

    /**
     * The cells a widget of this provider covers on the desktop grid, as {spanX, spanY}: what a
     * hosted widget answers when asked for its size (LauncherWidgetHostView.getPosition).
     */
    public static float[] getAppWidgetPosition(Launcher launcher, android.appwidget.AppWidgetProviderInfo info) {
        final app.launcher.WidgetConfig config = app.launcher.WidgetConfig.fromProviderInfo(launcher, info);
        return new float[] {config.spanX, config.spanY};
    }

    /**
     * Attaches the feed overlay to the left of the home screen (LauncherCallbacksImpl gives it);
     * as the overlay slides in, the home screen and dock fade out.
     */
    public void setLauncherOverlay(app.launcher.OverlayCallbacks overlay) {
        if (overlay == null) {
            return;
        }
        overlay.setHost(new app.launcher.LauncherHost() {
            @Override
            public void setScrollProgress(float progress) {
                final float alpha = 1f - Math.max(0f, Math.min(1f, progress));
                if (workspace != null) {
                    workspace.setAlpha(alpha);
                }
                if (hotseat != null) {
                    hotseat.setAlpha(alpha);
                }
            }
        });
    }

    /** The add-on told of the launcher's life (the feed overlay); null while there is none. */
    private app.launcher.LauncherCallbacks launcherCallbacks;

    /** Set before onCreate, so the add-on hears every step of the launcher's life. */
    public void setLauncherCallbacks(app.launcher.LauncherCallbacks callbacks) {
        launcherCallbacks = callbacks;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (launcherCallbacks != null) launcherCallbacks.onPostCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hosted widgets get their updates while the launcher is started.
        appWidgetHost.startListening();
        if (launcherCallbacks != null) launcherCallbacks.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (BadgePrefs.DEFAULT.dockAutoclose) {
            hotseat.setVisibility(View.GONE);
        }
        if (launcherCallbacks != null) launcherCallbacks.onPause();
        updateClock();
    }

    @Override
    public void onFocusedResume() {
        super.onFocusedResume();
        updateClock();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updateClock();
    }

    /**
     * Hides or shows the status bar clock for what the launcher shows now, as the Hide clock
     * setting asks: on the home screen in front, with no drawer or folder over it, on the default
     * page, or never.
     */
    private void updateClock() {
        BadgePrefs.DEFAULT.notificationBarHideClock.apply((com.qualemex.launcher.NovaLauncher) this);
    }

    @Override
    public void onStop() {
        super.onStop();
        appWidgetHost.stopListening();
        if (launcherCallbacks != null) launcherCallbacks.onStop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (launcherCallbacks != null) launcherCallbacks.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (launcherCallbacks != null) launcherCallbacks.onDetachedFromWindow();
    }

    /** A handler on the launcher's own background thread, for work that must not block the UI. */
    public DelayedHandler getBackgroundHandler() {
        return backgroundHandler;
    }

    /**
     * The launch history that the drawer search's frequent and recent tabs show. It is read from
     * storage on first use, on a background thread.
     */
    public LaunchTracker getAppUsage() {
        if (appUsage == null) {
            appUsage = new LaunchTracker(this);
        }
        return appUsage;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /** Moves the workspace into the state, as a drag from the drawer does. */
    public void changeState(Workspace.State workspaceState, boolean animated, Runnable onComplete) {
        workspace.setState(workspaceState);
        if (onComplete != null) {
            onComplete.run();
        }
    }

    /** Shrinks the drawer away so the home screen takes the drop of a drag that began there. */
    public void enterSpringLoadedDragMode() {
        endDrawerTransition();
        appsPane.setVisibility(View.GONE);
        final View desktop = (View) workspace.getParent();
        desktop.setAlpha(1f);
        desktop.setScaleX(1f);
        desktop.setScaleY(1f);
        changeState(Workspace.State.SPRING_LOADED, true, null);
        state = State.APPS_CUSTOMIZE_SPRING_LOADED;
    }

    public void exitSpringLoadedDragMode() {
        changeState(Workspace.State.NORMAL, true, null);
        state = State.WORKSPACE;
    }

    /**
     * The drawer search closes upward, into the drawer's own search bar, while the drawer is open;
     * otherwise it closes back toward where it was opened.
     */
    public boolean shouldCloseSearchUpward() {
        return isAppsViewVisible();
    }

    /**
     * Animations are pointless while the launcher is not in front: they are skipped, and the
     * views take their end state at once.
     */
    public boolean shouldSkipAnimations() {
        return !isActivityResumed();
    }

    /**
     * Takes the drawer search overlay away. With animate, the overlay first plays its close
     * animation, which calls back here without animate when it ends; without, it goes at once.
     */
    public void closeSearch(boolean animate) {
        final DrawerSearchView search = findSearchView();
        if (search == null) {
            return;
        }
        if (animate && !shouldSkipAnimations() && search.isAttachedToWindow()) {
            search.animateClose(search.getWidth() / 2, search.getHeight() / 2);
        } else {
            search.cancelAndHide();
            search.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the drawer search over the launcher with the query typed in, growing from the point
     * given in the drag layer; the search bar takes the focus. A search left from before goes.
     */
    public void showSearch(int x, int y, String query) {
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            if (dragLayer.getChildAt(i) instanceof DrawerSearchView) {
                dragLayer.removeViewAt(i);
            }
        }
        final DrawerSearchView search = (DrawerSearchView) getLayoutInflater().inflate(R.layout.app_search, dragLayer, false);
        dragLayer.addView(search);
        search.setLauncher(this);
        search.showFromPosition(x, y, 3);
        search.setSearchQuery(query);
        search.focusSearchbar();
    }

    /** The drawer search overlay while it is shown over the launcher, in the drag layer. */
    private DrawerSearchView findSearchView() {
        if (dragLayer == null) {
            return null;
        }
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            final View child = dragLayer.getChildAt(i);
            if (child instanceof DrawerSearchView && child.getVisibility() == View.VISIBLE) {
                return (DrawerSearchView) child;
            }
        }
        return null;
    }

    public boolean isAppsViewVisible() {
        return state == State.APPS_CUSTOMIZE;
    }

    /** Opens the app drawer over the home screen, with the drawer animation of the settings. */
    public void showAppsView() {
        closeFolder();
        endDrawerTransition();
        final boolean wasShown = appsPane.getVisibility() == View.VISIBLE;
        appsPane.setVisibility(View.VISIBLE);
        state = State.APPS_CUSTOMIZE;
        if (!wasShown) {
            playDrawerTransition(true);
        }
        updateClock();
    }

    /**
     * Closes the app drawer with the drawer animation; returns false when it was not open. The
     * drawer goes once its animation ends.
     */
    public boolean hideAppsView() {
        endDrawerTransition();
        if (appsPane.getVisibility() != View.VISIBLE) {
            return false;
        }
        state = State.WORKSPACE;
        playDrawerTransition(false);
        updateClock();
        return true;
    }

    /**
     * Plays the drawer animation chosen in the settings (the preview's own animators) on the home
     * screen and the drawer, as long as the animation speed gives. Once closed, the drawer is
     * hidden and both are put back as they stand without animation.
     */
    private void playDrawerTransition(final boolean open) {
        final View desktop = (View) workspace.getParent();
        // The frames around the drawer that its circle reveals draw in, the card in the drawer's colour.
        final com.qualemex.launcher.anim.CircularRevealFrameLayout drawerCard =
                (com.qualemex.launcher.anim.CircularRevealFrameLayout) findViewById(R.id.drawer);
        final DrawerAnimationPreference.WorkspaceView drawerReveal =
                (DrawerAnimationPreference.WorkspaceView) findViewById(R.id.drawer_reveal);
        drawerCard.setCircularRevealColor(LauncherPrefs.getInstance().drawerSettings.getDrawerColor());
        drawerCard.setCircleBounds(0, 0, 0, 0);
        final BadgePrefs.SettingsTypes.DrawerAnimation type = BadgePrefs.DEFAULT.getDrawerAnimation();
        final int duration = BadgePrefs.DEFAULT.animationSpeed.getDuration(getResources(), R.integer.config_appsCustomizeZoomInTime);
        final int radius = (int) Math.hypot(dragLayer.getWidth(), dragLayer.getHeight());
        final android.animation.AnimatorSet transition = open
                ? DrawerAnimationPreference.createOpenAnimation(type, desktop, appsPane, drawerCard, drawerReveal, duration, radius)
                : DrawerAnimationPreference.createCloseAnimation(type, desktop, appsPane, drawerCard, drawerReveal, duration, radius);
        transition.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                drawerTransition = null;
                if (!open) {
                    appsPane.setVisibility(View.GONE);
                    for (View view : new View[]{desktop, appsPane, drawerCard}) {
                        view.setAlpha(1f);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        view.setTranslationY(0f);
                    }
                }
            }
        });
        drawerTransition = transition;
        transition.start();
        if (shouldSkipAnimations()) {
            transition.end();
        }
    }

    /** Brings a drawer animation still running to its end at once. */
    private void endDrawerTransition() {
        if (drawerTransition != null) {
            drawerTransition.end();
        }
    }

    public boolean isDraggingEnabled() {
        return !BadgePrefs.DEFAULT.isDesktopLocked();
    }

    public boolean isWorkspaceLocked() {
        return BadgePrefs.DEFAULT.isDesktopLocked();
    }

    /** True when the screen orientation is pinned by the settings rather than the sensor. */
    public boolean isScreenOrientationFixed() {
        return getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    // Binding what the model loaded (LauncherModel.Callbacks)

    /** The screen id of the page shown now, whose items the model binds first. */
    @Override
    public int getCurrentWorkspaceScreen() {
        return (int) workspace.getScreenIdForPage(workspace.getNextPage());
    }

    /** While paused the home screen reloads on the next resume instead of now. */
    @Override
    public boolean setLoadOnResume() {
        if (isActivityResumed()) {
            return false;
        }
        reloadOnResume = true;
        return true;
    }

    /** A workspace bind begins: everything shown goes. */
    @Override
    public void startBinding() {
        closeFolder();
        workspace.removeAllItems();
        hotseat.resetLayout();
        folders.clear();
    }

    /** The desktop pages, in order; the default page is shown. */
    @Override
    public void bindScreens(List<Long> screens) {
        workspace.setScreens(new ArrayList<>(screens));
        workspace.setCurrentPage(getDefaultPage());
    }

    /** Desktop and dock items in [start, end) of the list. */
    @Override
    public void bindItems(ArrayList<IconCache> items, int start, int end, boolean forceAnimateIcons) {
        for (int i = start; i < end; i++) {
            bindItem(items.get(i));
        }
    }

    /**
     * Shows the item in a new view, in the dock with the dock's look or on its page; a drop that
     * brings an item to another container shows it so.
     */
    void bindItem(IconCache item) {
        final View view;
        if (item instanceof FolderInfo) {
            view = createFolderIcon((FolderInfo) item);
        } else if (item instanceof IntentItemInfo) {
            view = createShortcut((IntentItemInfo) item);
        } else if (item instanceof LauncherAppWidgetInfo) {
            view = createWidgetView((LauncherAppWidgetInfo) item);
        } else {
            return;
        }
        if (item.container == Hotseat.CONTAINER_HOTSEAT) {
            ((BubbleTextView) view).applyIconSpecs(dockIconSpecs);
            hotseat.addInHotseat(view, item);
        } else if (item.container == Workspace.CONTAINER_DESKTOP) {
            workspace.addInScreen(view, item);
        }
    }

    /** The folders were bound with their icons; this is the whole set, by id. */
    @Override
    public void bindFolders(LongSparseArray<FolderInfo> folderMap) {
    }

    /** The workspace bind is complete: the pages are shown with the indicator. */
    @Override
    public void finishBindingItems() {
        workspace.requestLayout();
        hotseat.requestLayout();
        if (pageIndicator != null) {
            pageIndicator.fadeIn(true);
        }
    }

    /** Items changed in place: their views show them anew. */
    @Override
    public void bindItemsChanged(HashSet<IconCache> updates) {
        for (IconCache item : updates) {
            final View view = workspace.getViewForItem(item);
            if (view instanceof BubbleTextView && item instanceof ShortcutItemInfo && !(view instanceof FolderIcon)) {
                ((BubbleTextView) view).applyFromShortcutInfo((ShortcutItemInfo) item);
            }
        }
    }

    /** After an install: new pages, then the new items, placed like any bound item. */
    @Override
    public void bindAppsAdded(ArrayList<Long> newScreens, ArrayList<IconCache> addNotAnimated, ArrayList<IconCache> addAnimated,
                   ArrayList<ItemDisplay> addedApps) {
        for (Long screenId : newScreens) {
            workspace.addScreen(screenId);
        }
        for (IconCache item : addNotAnimated) {
            bindItem(item);
        }
        for (IconCache item : addAnimated) {
            bindItem(item);
        }
        // New apps and drawer folders take their place in the drawer's order.
        if (!addedApps.isEmpty()) {
            bindAllApplications(GroupStore.getInstance(), new ArrayList<>(model.getAllApps(true)));
        }
    }

    /**
     * Items of removed packages leave every page, the dock and the folders; the model has
     * already dropped them from the folders and the database.
     */
    @Override
    public void bindComponentsRemoved(Set<String> packageNames, ArrayList<ItemDisplay> apps, ProfileHandle user, int reason) {
        removeItemViews(packageNames, user);
    }

    /** Shortcuts whose target changed show anew; those removed with their app go. */
    @Override
    public void bindShortcutsChanged(List<IconCache> updated, List<IconCache> removed, ProfileHandle user) {
        bindItemsChanged(new HashSet<>(updated));
        for (IconCache item : removed) {
            final View view = workspace.getViewForItem(item);
            if (view != null && view.getParent() != null) {
                ((CellLayout) view.getParent().getParent()).removeItemView(view);
            }
        }
    }

    private void removeItemViews(Set<String> packageNames, ProfileHandle user) {
        for (CellLayout page : getAllPages()) {
            final app.launcher.ShortcutsAndWidgetsContainer container = page.getShortcutsAndWidgets();
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                final View child = container.getChildAt(i);
                if (child.getTag() instanceof IntentItemInfo) {
                    final IntentItemInfo info = (IntentItemInfo) child.getTag();
                    final ComponentName component = info.getComponentName();
                    if (component != null && info.user.equals(user) && packageNames.contains(component.getPackageName())) {
                        page.removeItemView(child);
                    }
                }
            }
        }
    }

    /** The pages of the home screen and of the dock. */
    private ArrayList<CellLayout> getAllPages() {
        final ArrayList<CellLayout> pages = new ArrayList<>();
        for (int i = 0; i < workspace.getChildCount(); i++) {
            pages.add((CellLayout) workspace.getPageAt(i));
        }
        for (int i = 0; i < hotseat.getChildCount(); i++) {
            pages.add((CellLayout) hotseat.getPageAt(i));
        }
        return pages;
    }

    /** The first page was drawn; the others are bound behind it. */
    @Override
    public void onPageBoundSynchronously(int page) {
    }

    /** A saved widget, placed like any other home screen item. */
    @Override
    public void bindAppWidget(LauncherAppWidgetInfo widget) {
        bindItem(widget);
    }

    @Override
    public void bindWidgetsRestored(ArrayList<LauncherAppWidgetInfo> widgets) {
        for (LauncherAppWidgetInfo widget : widgets) {
            bindItem(widget);
        }
    }

    // Results meant for the app drawer, the widget picker and the icon popups, which keep their
    // own views.

    /**
     * The whole drawer. Its folders open as the home screen's do: each gets its folder view, made
     * anew with its contents at every bind.
     */
    @Override
    public void bindAllApplications(GroupStore groups, ArrayList<ItemDisplay> apps) {
        for (ItemDisplay item : apps) {
            if (item instanceof FolderItem) {
                final Folder folder = new Folder((com.qualemex.launcher.NovaLauncher) this);
                folder.bind((FolderItem) item, folderIconSpecs);
                folders.put(((FolderItem) item).id, folder);
            }
        }
        appsView.setApps(groups, apps);
    }

    @Override
    public void bindDeepShortcutMap(WidgetMap<AppLaunchKey, String> deepShortcuts) {
    }

    @Override
    public void bindAppsUpdated(ArrayList<ItemDisplay> apps) {
        appsView.updateApps(apps);
    }

    @Override
    public void bindAllWidgets(WidgetMap<PackageUser, HomeWidgetProvider> widgets) {
        appsView.widgets.clear();
        for (ArrayList<HomeWidgetProvider> providers : widgets.values()) {
            appsView.widgets.addAll(providers);
        }
    }

    /**
     * The widgets and shortcut creators of one app in one profile, as the model bound them last
     * (an app's popup offers its widgets when there are any).
     */
    public List<HomeWidgetProvider> getWidgetsForPackageUser(PackageUser packageUser) {
        final List<HomeWidgetProvider> result = new ArrayList<>();
        for (HomeWidgetProvider provider : appsView.widgets) {
            if (provider.component != null
                    && provider.component.getPackageName().equals(packageUser.packageName)
                    && (packageUser.user == null || packageUser.user.equals(provider.user))) {
                result.add(provider);
            }
        }
        return result;
    }

    /** The widget providers changed with a package: the widget list follows. */
    @Override
    public void notifyWidgetProvidersChanged() {
        model.reloadWidgets();
    }

    /** Apps that are gone leave the drawer. */
    @Override
    public void bindAppsRemoved(ArrayList<ItemDisplay> removedApps) {
        appsView.removeApps(removedApps);
    }

    /** The drawer shows the package's apps anew, with the label and icon of its install session. */
    @Override
    public void bindInstallSessionUpdated(String packageName) {
        final ArrayList<ItemDisplay> changed = new ArrayList<>();
        for (ItemDisplay item : appsView.apps) {
            if (item.getComponentName() != null && packageName.equals(item.getComponentName().getPackageName())) {
                changed.add(item);
            }
        }
        if (!changed.isEmpty()) {
            appsView.updateApps(changed);
        }
    }

    /** The icon of an app or shortcut, ready to tap and long press. */
    public View createShortcut(IntentItemInfo info) {
        loadIcon(info);
        final BubbleTextView view = new BubbleTextView(this);
        view.applyIconSpecs(desktopIconSpecs);
        view.applyFromShortcutInfo(info);
        applyDrawerIcon(view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(new BubbleLongClickListener(view));
        return view;
    }

    /** A drawer button takes the night drawer icon, or its own icon again once night mode ends. */
    private void applyDrawerIcon(View view) {
        if (!(view instanceof BubbleTextView) || !(view.getTag() instanceof ShortcutItemInfo)
                || !com.qualemex.launcher.NovaLauncher.isAppDrawerShortcut((ShortcutItemInfo) view.getTag())) {
            return;
        }
        if (nightDrawerIcon) {
            ((BubbleTextView) view).setIcon(new BitmapIconDrawable(
                    LauncherAppState.getInstance().getSettingsCache().getAllAppsNightIcon()));
        } else {
            ((BubbleTextView) view).applyFromShortcutInfo((ShortcutItemInfo) view.getTag());
        }
    }

    /** An item stored without an icon of its own shows the icon of what it starts. */
    public void loadIcon(ShortcutItemInfo info) {
        if (info.iconBitmap == null) {
            info.loadIcon(this, LauncherAppState.getInstance().getSettingsCache());
        }
    }

    /**
     * The view of a saved widget: the launcher's own search bar, or the app widget in the host's
     * LauncherWidgetHostView. A widget whose provider is gone keeps its cells with a placeholder.
     */
    private View createWidgetView(LauncherAppWidgetInfo info) {
        final View view;
        if (info.isDesktop()) {
            final QuickSearchBarWidget searchBar = (QuickSearchBarWidget) getLayoutInflater()
                    .inflate(R.layout.novawidget_qsb, workspace, false);
            searchBar.setLauncher(this);
            view = searchBar;
        } else {
            final AppWidgetProviderInfo provider = AppWidgetManager.getInstance(this).getAppWidgetInfo(info.appWidgetId);
            view = provider == null ? new PlaceholderWidgetView(this)
                    : appWidgetHost.createView(this, info.appWidgetId, provider);
        }
        view.setTag(info);
        info.bindView(this, view);
        view.setOnLongClickListener(v -> {
            final com.qualemex.launcher.NovaLauncher.IconLongPressHandler handler =
                    ((com.qualemex.launcher.NovaLauncher) this).getIconLongPressHandler();
            handler.reset();
            return handler.onLongPress(v);
        });
        return view;
    }

    /** The folder's icon, with the folder view it opens. */
    View createFolderIcon(FolderInfo info) {
        final Folder folder = new Folder((com.qualemex.launcher.NovaLauncher) this);
        folder.bind(info, folderIconSpecs);
        folders.put(info.id, folder);
        final FolderIcon icon = new FolderIcon(this, null);
        icon.applyIconSpecs(info.container == Hotseat.CONTAINER_HOTSEAT ? dockIconSpecs : desktopIconSpecs);
        icon.bind((com.qualemex.launcher.NovaLauncher) this, info, folder);
        icon.setOnClickListener(this);
        icon.setOnLongClickListener(new BubbleLongClickListener(icon));
        return icon;
    }

    /** The open view of the folder with the id, or null when there is no such folder. */
    public Folder getFolder(long id) {
        return folders.get(id);
    }

    // Acting on taps

    /** A tapped icon acts on its item: an app starts, a folder opens. */
    @Override
    public void onClick(View v) {
        final Object tag = v.getTag();
        if (tag instanceof ShortcutItemInfo) {
            ((ShortcutItemInfo) tag).onActivate((com.qualemex.launcher.NovaLauncher) this, v);
        }
    }

    /**
     * Starts the intent from the view, so the opening animation grows out of it. A target that
     * is gone is reported and nothing opens; returns whether it started.
     */
    public boolean startActivitySafely(View v, Intent intent, String tag) {
        final Intent launch = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The launch history keys an app by its profile, whose serial the launch carries.
        if (!launch.hasExtra("profile")) {
            final Object item = v == null ? null : v.getTag();
            final ProfileHandle user = item instanceof IconCache && ((IconCache) item).user != null
                    ? ((IconCache) item).user : ProfileHandle.current();
            launch.putExtra("profile", UserProfileManager.getInstance(this).getSizeBytes(user));
        }
        if (v != null) {
            final int[] pos = new int[2];
            v.getLocationOnScreen(pos);
            launch.setSourceBounds(new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight()));
        }
        try {
            startActivity(launch);
            getAppUsage().onItemClick(v, launch, null);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    /**
     * Launcher actions that the home screen carries out itself (open a folder, go to the default
     * page) run here at once instead of travelling through the shortcut trampoline and back.
     */
    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (handleLauncherAction(intent)) {
            return;
        }
        super.startActivity(intent, options);
    }

    /** Runs the launcher action of the intent when it is one done in place; says whether it was. */
    protected boolean handleLauncherAction(Intent intent) {
        final LauncherAction action = LauncherAction.fromIntent(intent);
        if (action == null) {
            return false;
        }
        switch (action) {
            case OPEN_FOLDER:
                openFolder(intent.getLongExtra("FOLDER_ID", -1));
                return true;
            case APP_DRAWER:
                showAppsView();
                return true;
            case GOTO_DEFAULT_SCREEN:
                hideAppsView();
                closeFolder();
                workspace.snapToPage(getDefaultPage());
                return true;
            case NONE:
                return true;
            case SCREEN_OFF:
                LauncherPrefs.getInstance().screenOffMode.get().screenOff(this);
                return true;
            case TOGGLE_STATUS_BAR:
                if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                return true;
            case SHOW_PREVIEWS:
                hideAppsView();
                closeFolder();
                workspace.setState(Workspace.State.OVERVIEW);
                return true;
            case GOTO_SCREEN:
                hideAppsView();
                closeFolder();
                workspace.snapToPage(Math.max(0, Math.min(intent.getIntExtra("PAGE_NUMBER", getDefaultPage()),
                        workspace.getChildCount() - 1)));
                return true;
            case TOGGLE_DOCK:
                hotseat.setVisibility(hotseat.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return true;
            case FIRST_ITEM_IN_FOLDER:
                startFirstItemInFolder(intent.getLongExtra("FOLDER_ID", -1));
                return true;
            case APP_SEARCH:
                showSearch(dragLayer.getWidth() / 2, dragLayer.getHeight() / 2, "");
                return true;
            default:
                return false;
        }
    }

    /** Starts the first item of the folder, as a tap on it in the open folder would. */
    private void startFirstItemInFolder(long folderId) {
        final Folder folder = folders.get(folderId);
        if (folder != null && folder.getInfo() != null && folder.getInfo().contents.size() > 0) {
            folder.getInfo().contents.iterator().next().onActivate((com.qualemex.launcher.NovaLauncher) this, null);
        }
    }

    /**
     * Results of the pickers started from the launcher: a shortcut made by a CREATE_SHORTCUT
     * activity (its extras as in an install request), or the apps ticked in BulkAddAppActivity.
     * Each result tells by its extras which it is, whatever request code started its picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            dropScreenId = -1;
            return;
        }
        if (data.hasExtra("addApps")) {
            applyBulkAdd(data);
        } else if (data.hasExtra(Intent.EXTRA_SHORTCUT_INTENT)) {
            addToFreeCell(new IntentItemInfo((Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT),
                    data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
                    (Intent.ShortcutIconResource) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE),
                    (android.graphics.Bitmap) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON),
                    ProfileHandle.current()));
        }
        // The place a shortcut maker was dropped on serves its one result.
        dropScreenId = -1;
    }

    /** Request code of a shortcut maker started by a drop from the widget list. */
    private static final int REQUEST_CREATE_SHORTCUT = 1;
    /** The page and cell a shortcut maker's entry was dropped on; -1 while none was. */
    private long dropScreenId = -1;
    private final int[] dropCell = new int[2];

    /**
     * A shortcut maker's entry from the widget list dropped on a free cell: starts the maker for
     * its result, with the count of the page's free cells that bulk add checks its ticks against,
     * and keeps the cell for the result.
     */
    public void addShortcutEntry(ShortcutEntry entry, long screenId, int cellX, int cellY) {
        final CellLayout page = workspace.getScreenWithId(screenId);
        int free = 0;
        for (int x = 0; x < page.getCountH(); x++) {
            for (int y = 0; y < page.getCountV(); y++) {
                free += page.isRegionVacant(x, y, 1, 1) ? 1 : 0;
            }
        }
        try {
            startActivityForResult(new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(entry.getComponentName())
                    .putExtra("desktopSpacesAvailable", free), REQUEST_CREATE_SHORTCUT);
            dropScreenId = screenId;
            dropCell[0] = cellX;
            dropCell[1] = cellY;
        } catch (ActivityNotFoundException | SecurityException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Puts a new item in the first free cell from the one a shortcut maker was dropped on, in
     * reading order and then from the top of that page, else in the first free cell of the page
     * in front, and saves it there; says whether there was room. Bulk add's apps so follow one
     * another from the drop cell.
     */
    private boolean addToFreeCell(IconCache item) {
        final long screenId = dropScreenId != -1 ? dropScreenId : workspace.getScreenIdForPage(workspace.getNextPage());
        final CellLayout page = workspace.getScreenWithId(screenId);
        final int[] cell = new int[2];
        boolean found = false;
        if (dropScreenId != -1 && page != null) {
            final int cells = page.getCountH() * page.getCountV();
            for (int at = dropCell[1] * page.getCountH() + dropCell[0]; at < cells && !found; at++) {
                cell[0] = at % page.getCountH();
                cell[1] = at / page.getCountH();
                found = page.isRegionVacant(cell[0], cell[1], 1, 1);
            }
        }
        if (!found && (page == null || !page.findCellForSpan(cell, 1, 1))) {
            android.widget.Toast.makeText(this, R.string.out_of_space, android.widget.Toast.LENGTH_SHORT).show();
            return false;
        }
        item.spanX = 1;
        item.spanY = 1;
        model.addItemToDatabase(this, item, Workspace.CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
        workspace.addInScreen(item instanceof FolderInfo ? createFolderIcon((FolderInfo) item)
                : createShortcut((IntentItemInfo) item), item);
        return true;
    }

    /**
     * Applies BulkAddAppActivity's result. With editFolder the ticked apps join that folder and
     * the unticked leave it; otherwise the ticked go on free cells of the page in front (with
     * addType 2 together in a new folder there) and the unticked leave the home screen. The
     * home screen is then loaded again with the changes.
     */
    private void applyBulkAdd(Intent data) {
        final ArrayList<ComponentName> added = data.getParcelableArrayListExtra("addApps");
        final ArrayList<ComponentName> removed = data.getParcelableArrayListExtra("removeApps");
        final Folder editFolder = folders.get(data.getLongExtra("editFolder", -1));
        if (removed != null) {
            final ArrayList<IconCache> gone = new ArrayList<>();
            if (editFolder != null) {
                for (IntentItemInfo item : editFolder.getInfo().contents) {
                    gone.add(item);
                }
            } else {
                for (CellLayout page : getAllPages()) {
                    for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
                        final Object tag = page.getShortcutsAndWidgets().getChildAt(i).getTag();
                        if (tag instanceof IntentItemInfo) {
                            gone.add((IntentItemInfo) tag);
                        }
                    }
                }
            }
            for (IconCache item : gone) {
                if (removed.contains(((IntentItemInfo) item).getComponentName())) {
                    model.deleteItem(item);
                }
            }
        }
        if (added != null && !added.isEmpty()) {
            FolderInfo folder = editFolder != null ? editFolder.getInfo() : null;
            if (folder == null && data.getIntExtra("addType", 0) == 2) {
                folder = new FolderInfo();
                folder.title = getString(R.string.app_group_folder);
                if (!addToFreeCell(folder)) {
                    return;
                }
            }
            int rank = folder != null ? folder.contents.size() : 0;
            for (ComponentName component : added) {
                final ItemDisplay drawerApp = model.findItem(IntentItemInfo.fromComponent(component));
                if (!(drawerApp instanceof AppItem)) {
                    continue;
                }
                final IntentItemInfo app = new IntentItemInfo((AppItem) drawerApp);
                if (folder != null) {
                    app.rank = rank;
                    model.addItemToDatabase(this, app, folder.id, 0, rank++, 0);
                } else if (!addToFreeCell(app)) {
                    break;
                }
            }
        }
        model.reload(true, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (launcherCallbacks != null) launcherCallbacks.onNewIntent(intent);
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME)) {
            onHomePressed();
        } else {
            handleLauncherAction(intent);
        }
    }

    /**
     * Home closes what is open over the home screen, the drawer search or a popup first, as Back
     * does; with nothing open it returns to the default page, or, when the launcher already shows
     * that page, runs the Home button action of the gesture settings. Home pressed in another app
     * only brings the launcher back.
     */
    protected void onHomePressed() {
        if (findSearchView() != null) {
            closeSearch(true);
            return;
        }
        if (app.launcher.ActivityPopupRegistry.dismissAll(this)) {
            return;
        }
        state = State.WORKSPACE;
        if (!closePreviews() && !hideAppsView() && !closeFolder()) {
            if (BadgePrefs.DEFAULT.homeButtonIntent != null && hasWindowFocus() && isOnDefaultPage()) {
                startActivitySafely(null, BadgePrefs.DEFAULT.homeButtonIntent, "home button");
            } else {
                workspace.snapToPage(getDefaultPage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (dragController.isDragging()) {
            dragController.cancelDrag();
        } else if (findSearchView() != null) {
            closeSearch(true);
        } else if (!app.launcher.ActivityPopupRegistry.dismissAll(this) && !closePreviews() && !closeFolder()
                && !hideAppsView()) {
            workspace.snapToPage(getDefaultPage());
        }
    }

    /** A long press of the menu key runs the Long-press menu action of the gesture settings. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress() && BadgePrefs.DEFAULT.longMenuIntent != null) {
            startActivitySafely(null, BadgePrefs.DEFAULT.longMenuIntent, "long menu");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Leaves the page previews for the page shown; returns false when they were not shown. */
    private boolean closePreviews() {
        if (workspace.getState() != Workspace.State.OVERVIEW) {
            return false;
        }
        workspace.setState(Workspace.State.NORMAL);
        return true;
    }

    /**
     * The page the settings make default, within the pages there are: with no default page set
     * the settings give -1, which is the first page.
     */
    public int getDefaultPage() {
        return Math.max(0, Math.min(BadgePrefs.DEFAULT.getDefaultPage(), workspace.getChildCount() - 1));
    }

    public boolean isOnDefaultPage() {
        return workspace.getNextPage() == getDefaultPage();
    }

    // Folders

    /**
     * Opens the folder over the home screen with the folder animation of the settings, closing
     * any other open folder.
     */
    public void openFolder(long folderId) {
        final Folder folder = folders.get(folderId);
        if (folderTransition != null) {
            folderTransition.end();
        }
        if (folder == null || folder.isOpen()) {
            return;
        }
        closeFolder();
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        dragLayer.addView(folder, lp);
        openFolder = folder;
        dragController.addDropTarget(folder);
        playFolderTransition(FolderAnimationPreference.createOpenAnimation(BadgePrefs.DEFAULT.folderAnimation, folder));
        updateClock();
    }

    /** The open or close animation of a folder while it runs. */
    private android.animation.Animator folderTransition;

    /** Plays the folder animation, at once while the launcher is not in front. */
    private void playFolderTransition(final android.animation.Animator transition) {
        transition.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                folderTransition = null;
            }
        });
        folderTransition = transition;
        transition.start();
        if (shouldSkipAnimations()) {
            transition.end();
        }
    }

    public Folder getOpenFolder() {
        return openFolder;
    }

    /**
     * Closes the open folder with the folder animation; returns false when none was open. The
     * folder leaves the screen once its animation ends.
     */
    public boolean closeFolder() {
        if (openFolder == null) {
            return false;
        }
        final Folder folder = openFolder;
        dragController.removeDropTarget(folder);
        openFolder = null;
        final android.animation.AnimatorSet close =
                FolderAnimationPreference.createCloseAnimation(BadgePrefs.DEFAULT.folderAnimation, folder);
        close.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                dragLayer.removeView(folder);
                folder.setAlpha(1f);
            }
        });
        playFolderTransition(close);
        updateClock();
        return true;
    }

    // Search bar buttons

    public void onClickVoiceButton(View v) {
        startActivitySafely(v, new Intent("android.speech.action.WEB_SEARCH"), "voice");
    }

    public void onClickAllAppsButton(View v) {
        startActivitySafely(v, LauncherAction.APP_DRAWER.toIntent(), "all apps");
    }

    /** The search bar animates into the search screen only on the home screen itself. */
    public boolean shouldAnimateSearchBar() {
        return state == State.WORKSPACE && openFolder == null;
    }

    private final SearchBarController searchBarController = new SearchBarController();

    /** Fits the home screen's search bar strip to the search bar style. */
    public SearchBarController getSearchBarController() {
        return searchBarController;
    }

    /** Lays the home screen out again after the search bar strip changed its size. */
    public void onSearchBarSizeChanged() {
        workspace.requestLayout();
    }

    /** The system's details screen for the app, in the profile the item belongs to. */
    public static void showAppDetails(Context context, ComponentName component, ProfileHandle user) {
        final ProfileHandle profile = user != null ? user : ProfileHandle.current();
        try {
            context.getSystemService(android.content.pm.LauncherApps.class)
                    .startAppDetailsActivity(component, profile.handle, null, null);
        } catch (ActivityNotFoundException | SecurityException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * The item's swipe-up action. A folder whose tap runs that action opens on the swipe instead;
     * "first item in folder" starts the folder's first item. Returns false when the item has none.
     */
    public boolean runFlingUp(ShortcutItemInfo item, View view) {
        if (item instanceof FolderInfo && ((FolderInfo) item).flingAsTap) {
            openFolder(item.id);
            return true;
        }
        return runFlingTarget(item, view);
    }

    /** Runs the item's saved swipe action; false when it has none. */
    public boolean runFlingTarget(ShortcutItemInfo item, View view) {
        final NamedIntent target = item.flingUpTarget;
        if (target == null || target.intent == null) {
            return false;
        }
        if (item instanceof FolderInfo && LauncherAction.fromIntent(target.intent) == LauncherAction.FIRST_ITEM_IN_FOLDER) {
            final java.util.Iterator<IntentItemInfo> items = ((FolderInfo) item).contents.iterator();
            if (items.hasNext()) {
                items.next().onActivate((com.qualemex.launcher.NovaLauncher) this, view);
            }
            return true;
        }
        startActivitySafely(view, target.intent, target.name);
        return true;
    }

    /** The home-screen or dock item view at the point, in drag layer coordinates, or null. */
    private View findItemViewAt(float x, float y) {
        final int[] layer = new int[2];
        final int[] pos = new int[2];
        dragLayer.getLocationInWindow(layer);
        final CellLayout[] pages = {(CellLayout) workspace.getPageAt(workspace.getCurrentPage()),
                hotseat.getChildCount() > 0 ? (CellLayout) hotseat.getPageAt(0) : null};
        for (CellLayout page : pages) {
            if (page == null) {
                continue;
            }
            final app.launcher.ShortcutsAndWidgetsContainer container = page.getShortcutsAndWidgets();
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                final View child = container.getChildAt(i);
                child.getLocationInWindow(pos);
                final float left = pos[0] - layer[0];
                final float top = pos[1] - layer[1];
                if (child.getTag() instanceof ShortcutItemInfo && x >= left && x < left + child.getWidth()
                        && y >= top && y < top + child.getHeight()) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The launcher an inflated view belongs to, through the context wrappers around it. */
    public static Launcher getLauncher(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Launcher)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Launcher) context;
    }

    /**
     * Turns the desktop gestures that MultiTouchGestureDetector and a plain fling report into the
     * actions the gesture settings bind to them. Touches over a widget that scrolls itself leave
     * the swipes to the widget.
     */
    public class GestureHandler implements MultiTouchGestureDetector.Listener {
        private MultiTouchGestureDetector detector;
        private View overWidget;
        private boolean handled;

        /** Feeds the touch of the home screen; returns true once a gesture took it over. */
        public boolean onTouchEvent(MotionEvent ev) {
            if (detector == null) {
                detector = new MultiTouchGestureDetector(Launcher.this, this);
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                overWidget = null;
                handled = false;
            }
            if (state != State.WORKSPACE || openFolder != null || dragController.isDragging()) {
                return false;
            }
            return detector.onTouchEvent(ev) || handled;
        }

        /** The touch is over the widget, which takes vertical swipes for itself. */
        public void setIsOverWidget(View widget) {
            overWidget = widget;
        }

        /** Starts what the gesture setting holds; returns false when nothing is bound. */
        private boolean run(app.launcher.Pref<NamedIntent> gesture) {
            final NamedIntent bound = gesture.get();
            if (bound == null || bound.intent == null) {
                return false;
            }
            handled = true;
            startActivitySafely(null, bound.intent, bound.name);
            return true;
        }

        private LauncherPrefs.GestureSettings gestures() {
            return LauncherPrefs.getInstance().gestures;
        }

        @Override
        public boolean onScaleBegin(MultiTouchGestureDetector d) {
            return true;
        }

        /** Reported when a pinch ends: closing the fingers is a pinch, opening them a pinch out. */
        @Override
        public boolean onScale(MultiTouchGestureDetector d) {
            if (handled || !d.isMultiTouch()) {
                return handled;
            }
            final float factor = d.getScaleFactor();
            if (factor < 0.7f) {
                return run(gestures().pinch);
            } else if (factor > 1.4f) {
                return run(gestures().pinchOut);
            }
            return false;
        }

        /** A quick double tap. */
        @Override
        public boolean onScaleEnd() {
            return run(gestures().doubleTap);
        }

        /**
         * A fling: up or down when mostly vertical. A fling up that starts on an item with a
         * swipe action (set in its edit dialog) runs that action instead of the desktop's; one
         * from the bottom edge shows the hidden overlay dock, and one from the dock opens the
         * drawer while the drawer setting says so.
         */
        @Override
        public boolean onDoubleTapFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
            if (overWidget != null || Math.abs(velocityY) <= Math.abs(velocityX)) {
                return false;
            }
            final View icon = velocityY < 0 ? findItemViewAt(downEvent.getX(), downEvent.getY()) : null;
            if (icon != null && runFlingUp((ShortcutItemInfo) icon.getTag(), icon)) {
                handled = true;
                return true;
            }
            if (velocityY < 0 && BadgePrefs.DEFAULT.dockOverlay && hotseat.getVisibility() != View.VISIBLE
                    && downEvent.getY() >= dragLayer.getHeight() - hotseat.getLayoutParams().height) {
                handled = true;
                return handleLauncherAction(LauncherAction.TOGGLE_DOCK.toIntent());
            }
            if (velocityY < 0 && isOnDock(downEvent)
                    && ((com.qualemex.launcher.NovaLauncher) Launcher.this).getSwipeController().isSwipeEnabled()) {
                handled = true;
                showAppsView();
                return true;
            }
            return run(velocityY < 0 ? gestures().swipeUp : gestures().swipeDown);
        }

        /** Whether the touch, in drag layer coordinates, went down on the shown dock. */
        private boolean isOnDock(MotionEvent ev) {
            final int[] layer = new int[2];
            final int[] dock = new int[2];
            dragLayer.getLocationInWindow(layer);
            hotseat.getLocationInWindow(dock);
            final float top = dock[1] - layer[1];
            return hotseat.isShown() && ev.getY() >= top && ev.getY() < top + hotseat.getHeight();
        }

        @Override
        public boolean onRotateBegin(boolean rotationIsScale) {
            return false;
        }

        @Override
        public boolean onRotate(boolean clockwise) {
            return run(clockwise ? gestures().rotateCw : gestures().rotateCcw);
        }

        /** Two fingers moved up or down together. */
        @Override
        public boolean onTranslate(boolean up) {
            return run(up ? gestures().twoFingerScrollUp : gestures().twoFingerScrollDown);
        }

        /** A double tap held and dragged up or down. */
        @Override
        public boolean onTwoFingerDoubleTap(boolean zoomIn) {
            return run(zoomIn ? gestures().doubleTapSwipeUp : gestures().doubleTapSwipeDown);
        }
    }
}
