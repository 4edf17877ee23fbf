package com.qualemex.launcher;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewParent;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Folder;
import com.android.launcher3.Hotseat;
import com.android.launcher3.Launcher;
import com.android.launcher3.Workspace;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.qualemex.launcher.preferences.SearchBarSettingsActivity;

import java.util.ArrayList;
import java.util.HashSet;

import rx.Subscription;

import app.launcher.DelayedHandler;
import app.launcher.ErrorLogger;
import app.launcher.HotwordServiceController;
import app.launcher.IconCache;
import app.launcher.LauncherAppWidgetInfo;
import app.launcher.LauncherCallbacksImpl;
import app.launcher.LauncherPrefs;
import app.launcher.LauncherWidgetHostView;
import app.launcher.ProfileHandle;
import app.launcher.WidgetResizer;
import app.launcher.FolderInfo;
import app.launcher.IntentItemInfo;
import app.launcher.ItemDisplay;
import app.launcher.LauncherAction;
import app.launcher.ResourceThemes;
import app.launcher.ShortcutItemInfo;

/**
 * The program's main activity, the HOME activity of the manifest. It is the Launcher with the
 * process-wide handles the rest of the app reaches it through: the running instance, its
 * component names, and the long press of home screen icons.
 */
public class NovaLauncher extends Launcher {
    public static final ComponentName NOVA_COMPONENT =
            new ComponentName("com.qualemex.launcher", NovaLauncher.class.getName());
    /** The launcher's component name in older versions, still found in saved shortcuts. */
    public static final ComponentName LEGACY_LAUNCHER_COMPONENT =
            new ComponentName("com.qualemex.launcher", "com.qualemex.launcher.Launcher");
    /**
     * Set while the process is about to exit, e.g. after a backup is restored: the launcher's
     * destroy then ends the process, so the next start reads the restored layout anew.
     */
    public static boolean sShuttingDown;

    private static NovaLauncher instance;

    private final IconLongPressHandler iconLongPressHandler = new IconLongPressHandler();
    private final SwipeController swipeController = new SwipeController();
    private final WidgetResizer widgetResizer = new WidgetResizer(this);
    /** Lets screens that edit the drawer groups have the drawer reload them. */
    public final DrawerController drawerController = new DrawerController(this);

    /** The running launcher, or null while none is created. */
    public static NovaLauncher getInstance() {
        return instance;
    }

    /** "OK Google" on the home screen: bound while the setting is on and the screen is on. */
    private HotwordServiceController hotwordController;
    private Subscription okGoogleSubscription;
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hotwordController.setScreenOn(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
        }
    };

    /**
     * Android delivers the wallpaper change to an app of the manifest's target SDK only through a
     * receiver registered at run time: the manifest's receiver is registered here as well.
     */
    private final BroadcastReceiver wallpaperReceiver = new com.android.launcher3.WallpaperChangedReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        setLauncherCallbacks(new LauncherCallbacksImpl(this));
        super.onCreate(savedInstanceState);
        app.launcher.GroupStore.getInstance().addListener(drawerController);
        // Keeps the model loaded for when the launcher is gone.
        startService(new Intent(this, NovaService.class));
        hotwordController = new HotwordServiceController(this);
        hotwordController.setScreenOn(((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive());
        final IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screen.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screen);
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        okGoogleSubscription = LauncherPrefs.getInstance().okGoogle.asObservable()
                .subscribe(hotwordController::setAssistantEnabled);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        app.launcher.GroupStore.getInstance().removeListener(drawerController);
        unregisterReceiver(screenReceiver);
        unregisterReceiver(wallpaperReceiver);
        okGoogleSubscription.unsubscribe();
        hotwordController.unbind();
        if (instance == this) {
            instance = null;
        }
        if (sShuttingDown) {
            System.exit(0);
        }
    }

    /** A reset that a wallpaper change marked while the launcher was away: the home screen is bound anew. */
    @Override
    public void onResume() {
        super.onResume();
        if (app.launcher.LauncherAppState.getInstance().consumePendingReset()) {
            getModel().startLoader();
        }
    }

    /** Sends the throwable to the crash reports. */
    public static void reportError(Throwable t) {
        ErrorLogger.reportError(t);
    }

    /** Asks for a collection, e.g. before a large bitmap is decoded. */
    public static void forceGarbageCollection() {
        System.gc();
        System.runFinalization();
        System.gc();
    }

    /**
     * The edit dialog closed after a save: the home-screen item is shown anew, a folder redraws
     * its icon. Null when the dialog closed without a save.
     */
    public void finishEdit(ShortcutItemInfo item) {
        if (item == null) {
            return;
        }
        if (item instanceof FolderInfo) {
            final Folder folder = getFolder(item.id);
            if (folder != null) {
                folder.updateTitle();
            }
            if (folder != null && folder.getFolderIcon() != null) {
                folder.getFolderIcon().updateAppearance();
            }
        }
        final HashSet<IconCache> updates = new HashSet<>();
        updates.add(item);
        bindItemsChanged(updates);
    }

    /**
     * The launcher's own widgets have their settings screen instead of an edit dialog; the search
     * bar is the only one.
     */
    public void editCustomWidget() {
        startActivity(new Intent(this, SearchBarSettingsActivity.class));
    }

    /**
     * Opens the edit dialog for a shortcut; the view is the one the user picked (a folder icon
     * gives the dialog its rendered preview as default). No flag changes the dialog yet.
     */
    public void editShortcut(View view, ShortcutItemInfo info, int flags) {
        final EditShortcutDialogFragment f = EditShortcutDialogFragment.newInstance();
        f.show(getFragmentManager(), "edit_shortcut");
        f.bindItem(info, view);
    }

    /**
     * Takes an item off the home screen: its view goes from the page, or from the folder with
     * the item; with deleteFromDb its row goes as well.
     */
    public void removeItemFromLauncher(IconCache item, View view, boolean deleteFromDb) {
        if (item == null) {
            return;
        }
        final Folder folder = findParentFolder(view);
        if (folder == null && view.getParent() != null && view.getParent().getParent() instanceof CellLayout) {
            ((CellLayout) view.getParent().getParent()).removeItemView(view);
        }
        if (deleteFromDb) {
            getModel().deleteItem(item);
        }
        if (folder != null && folder.getInfo() != null && item instanceof IntentItemInfo) {
            folder.getInfo().contents.remove((IntentItemInfo) item);
        }
    }

    /**
     * Asks the system to uninstall the app of the component, for the given profile; intentFlags
     * are added to the uninstall request.
     */
    public void startUninstall(ComponentName component, int intentFlags, ProfileHandle user) {
        final Intent intent = new Intent(Intent.ACTION_DELETE,
                Uri.fromParts("package", component.getPackageName(), component.getClassName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | intentFlags);
        if (user != null) {
            intent.putExtra(Intent.EXTRA_USER, user.handle);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Switches the widget between its provider's default padding and none (item flag 1, which
     * the widget's bind also reads), and stores the choice.
     */
    public void updateWidgetPadding(LauncherWidgetHostView view) {
        if (!(view.getTag() instanceof LauncherAppWidgetInfo)) {
            return;
        }
        final LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) view.getTag();
        info.flags ^= 1;
        final Rect padding = info.hasFlag(1) ? new Rect() : view.getDefaultPadding();
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        getModel().updateItem(info);
    }

    /** Resizes home-screen widgets from the quick menu. */
    public WidgetResizer getWidgetResizer() {
        return widgetResizer;
    }

    /** Drawer items were edited (title, icon): the drawer shows them anew. */
    public void finishEdit(ArrayList<ItemDisplay> items) {
        bindAppsUpdated(items);
    }

    /** A shortcut that opens the app drawer, e.g. the drawer button of the dock. */
    public static boolean isAppDrawerShortcut(ShortcutItemInfo info) {
        return info instanceof IntentItemInfo
                && LauncherAction.fromIntent(((IntentItemInfo) info).intent) == LauncherAction.APP_DRAWER;
    }

    /** The launcher is drawn with the dark (night) theme. */
    public boolean isDarkTheme() {
        return ResourceThemes.isDark(getResources());
    }

    /** The folder the view is shown in, or null when it is not inside one. */
    public static Folder findParentFolder(View view) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof Folder) {
                return (Folder) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /** The app's private data directory, where the licence file is kept. */
    public static String getDataDirectory(Context context) {
        return context.getApplicationInfo().dataDir;
    }

    /** Builds the running launcher again, so every setting is read anew. */
    public static void restart() {
        if (instance != null) {
            instance.recreate();
        }
    }

    /** Loads the home screen again from the database. */
    public static void refresh() {
        if (instance != null) {
            instance.resetWorkspace();
        }
    }

    /** Icon and label settings changed: the home screen is built again with them. */
    public static void notifySettingsChanged() {
        restart();
    }

    /** Loads the home screen items again, as after a restore or an import. */
    public void resetWorkspace() {
        getModel().reload(true, false);
    }

    /** The theme changed under the launcher: it is built again so every view takes the new one. */
    public void requestReset() {
        runOnUiThread(this::recreate);
    }

    /**
     * After Home, Android holds back activity starts from other apps for a few seconds, unless
     * the home app starts an activity itself. An app about to open something asks for that start:
     * the launcher starts itself again, which shows nothing new while it is in front. Android
     * delivers the intent with the launcher's component set, so it carries the NONE action, else
     * it would read as the app drawer action.
     */
    public void resetFiveSecondRule(final String callingPackage) {
        runOnUiThread(() -> {
            try {
                startActivity(new Intent(Intent.ACTION_MAIN).setPackage(getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("LAUNCHER_ACTION", LauncherAction.NONE.name()));
            } catch (RuntimeException e) {
                ErrorLogger.log(e);
            }
        });
    }

    /** Builds the dock again from its settings and items. */
    public void refreshDock() {
        resetWorkspace();
    }

    /** Status bar changes (hiding the clock) queue on the background thread. */
    public DelayedHandler getStatusBarHandler() {
        return getBackgroundHandler();
    }

    /** The home screen is in front and has the focus. */
    public boolean isVisibleToUser() {
        return isFocusedResumed();
    }

    /** The drawer or a folder covers the home screen. */
    public boolean isOverlayShowing() {
        return state != State.WORKSPACE || getOpenFolder() != null;
    }

    /**
     * Puts a widget of the provider on the home screen page in front, at the first cells free for
     * its size: the widget restore search and the widget sheets call it with the provider the user
     * picked. Nothing is added when the provider is gone or the page has no room.
     */
    public void addWidgetProvider(ComponentName provider) {
        final app.launcher.WidgetConfig config = findWidgetConfig(provider);
        if (config == null) {
            return;
        }
        final Workspace workspace = getWorkspace();
        final long screenId = workspace.getScreenIdForPage(workspace.getCurrentPage());
        final com.android.launcher3.CellLayout page = workspace.getScreenWithId(screenId);
        final int[] cell = new int[2];
        if (page == null || !page.findCellForSpan(cell, config.spanX, config.spanY)) {
            android.widget.Toast.makeText(this, R.string.out_of_space, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        addWidget(config, screenId, cell[0], cell[1]);
    }

    /**
     * Shows a widget of the provider as the dock's search bar, the choice kept in its setting:
     * the launcher's own search bar as id -100, an app widget bound to a new id in place of the
     * one it had. Nothing changes when the provider is gone or may not be bound.
     */
    public void replaceDockSearchBar(ComponentName provider) {
        final app.launcher.WidgetConfig config = findWidgetConfig(provider);
        if (config == null) {
            return;
        }
        int appWidgetId = -100;
        if (!config.isCustomWidget) {
            appWidgetId = getAppWidgetHost().allocateAppWidgetId();
            if (!app.launcher.WidgetProviderHelper.getInstance(this).bindWidget(appWidgetId, config, null)) {
                getAppWidgetHost().deleteAppWidgetId(appWidgetId);
                return;
            }
        }
        final int old = LauncherPrefs.getInstance().dockQsbAppwidgetId.get();
        if (old != -100) {
            getAppWidgetHost().deleteAppWidgetId(old);
        }
        LauncherPrefs.getInstance().dockQsbAppwidgetId.set(appWidgetId);
        setupDockSearchBar();
    }

    /** The launcher's own widget of that name, else the installed app widget provider. */
    private app.launcher.WidgetConfig findWidgetConfig(ComponentName provider) {
        final app.launcher.WidgetInfo own = app.launcher.NovaWidgetRegistry.findWidget(provider);
        if (own != null) {
            return new app.launcher.WidgetConfig(this, own);
        }
        for (android.appwidget.AppWidgetProviderInfo installed
                : android.appwidget.AppWidgetManager.getInstance(this).getInstalledProviders()) {
            if (installed.provider.equals(provider)) {
                return app.launcher.WidgetConfig.fromProviderInfo(this, installed);
            }
        }
        return null;
    }

    /** Request codes of the system's bind screen and of a widget's configure screen. */
    private static final int REQUEST_BIND_APPWIDGET = 11;
    private static final int REQUEST_CONFIGURE_APPWIDGET = 5;
    /** The widget being added while the bind or configure screen is open. */
    private LauncherAppWidgetInfo pendingWidget;
    private app.launcher.WidgetConfig pendingWidgetConfig;

    /**
     * Adds a widget at the cell. The launcher's own widget is placed at once; an app widget is
     * first bound to a new id, through the system's bind screen when the launcher may not bind
     * by itself, then configured when its provider has a configure screen, and saved only then.
     */
    public void addWidget(app.launcher.WidgetConfig config, long screenId, int cellX, int cellY) {
        final int appWidgetId = config.isCustomWidget ? -100 : getAppWidgetHost().allocateAppWidgetId();
        pendingWidget = new LauncherAppWidgetInfo(appWidgetId, config.provider);
        pendingWidgetConfig = config;
        final IconCache item = pendingWidget;
        item.screen = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        item.spanX = config.spanX;
        item.spanY = config.spanY;
        if (config.isCustomWidget) {
            completeAddWidget();
        } else if (app.launcher.WidgetProviderHelper.getInstance(this).bindWidget(appWidgetId, config, null)) {
            configureOrCompleteWidget();
        } else {
            startActivityForResult(new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_BIND)
                    .putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    .putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, config.provider)
                    .putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_PROVIDER_PROFILE, config.getProfile()),
                    REQUEST_BIND_APPWIDGET);
        }
    }

    private void configureOrCompleteWidget() {
        if (pendingWidgetConfig.configure != null) {
            app.launcher.WidgetProviderHelper.getInstance(this).bindAndConfigure(pendingWidgetConfig,
                    REQUEST_CONFIGURE_APPWIDGET, this, getAppWidgetHost(), pendingWidget.appWidgetId);
        } else {
            completeAddWidget();
        }
    }

    private void completeAddWidget() {
        final LauncherAppWidgetInfo item = pendingWidget;
        pendingWidget = null;
        getModel().addItemToDatabase(this, item, Workspace.CONTAINER_DESKTOP, item.screen,
                ((IconCache) item).cellX, ((IconCache) item).cellY);
        bindAppWidget(item);
    }

    /** The bind or configure screen closed: the widget goes on, or its id is given back. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == REQUEST_BIND_APPWIDGET || requestCode == REQUEST_CONFIGURE_APPWIDGET) && pendingWidget != null) {
            if (resultCode != RESULT_OK) {
                getAppWidgetHost().deleteAppWidgetId(pendingWidget.appWidgetId);
                pendingWidget = null;
            } else if (requestCode == REQUEST_BIND_APPWIDGET) {
                configureOrCompleteWidget();
            } else {
                completeAddWidget();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public SwipeController getSwipeController() {
        return swipeController;
    }

    public IconLongPressHandler getIconLongPressHandler() {
        return iconLongPressHandler;
    }

    /** Request code of the storage permission asked for widgets that show pictures from storage. */
    private static final int REQUEST_STORAGE_PERMISSION = 0x5704;

    /**
     * Shows "Problem loading widget" where a widget crashed. Its views were dropped when the crash
     * was reported (LauncherWidgetHostView.reportError), so its cells would be blank otherwise.
     * The crash itself is already logged.
     */
    public void showWidgetCrash(final app.launcher.LauncherAppWidgetInfo info,
            final app.launcher.LauncherWidgetHostView view, final Throwable t) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.removeAllViews();
                view.addView(android.view.LayoutInflater.from(NovaLauncher.this)
                        .inflate(R.layout.appwidget_error, view, false));
            }
        });
    }

    /**
     * Asks for the storage permission that widgets showing pictures from the device's storage
     * need (their host view shows a button that leads here).
     */
    public void requestStoragePermission() {
        android.support.v4.app.ActivityCompat.requestPermissions(this,
                new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
    }

    /**
     * What a long press on a home screen or dock icon or widget does: it is picked up where the
     * finger holds it and dragged, unless the desktop is locked or a drag is already on, and its
     * popup opens; the popup closes once the finger moves the icon away. An item of the open
     * folder is dragged out of it.
     */
    public class IconLongPressHandler {
        private boolean handled;

        /** Forgets the previous press. */
        public void reset() {
            handled = false;
        }

        public boolean onLongPress(View view) {
            if (handled || !isDraggingEnabled() || getDragController().isDragging()
                    || !(view.getTag() instanceof IconCache)) {
                return false;
            }
            final IconCache item = (IconCache) view.getTag();
            final Folder folder = findParentFolder(view);
            if (folder == null && item.container != Workspace.CONTAINER_DESKTOP && item.container != Hotseat.CONTAINER_HOTSEAT) {
                return false;
            }
            handled = true;
            getWorkspace().beginDragShared(view, getDragLayer().getLastTouchIn(view),
                    folder != null ? folder : getWorkspace(), false);
            PopupContainerWithArrow.showForIcon(NovaLauncher.this, view);
            return true;
        }
    }
}
