package com.android.launcher3;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.UserHandle;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.util.LongSparseArray;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.launcher.AppItem;
import app.launcher.BadgePrefs;
import app.launcher.BadgeCountStore;
import app.launcher.AppLaunchKey;
import app.launcher.DrawerGroup;
import app.launcher.ErrorLogger;
import app.launcher.FolderContents;
import app.launcher.FolderInfo;
import app.launcher.FolderItem;
import app.launcher.GroupContract;
import app.launcher.GroupStore;
import app.launcher.HomeWidgetProvider;
import app.launcher.IconCache;
import app.launcher.IconProvider;
import app.launcher.IntentItemInfo;
import app.launcher.ItemDisplay;
import app.launcher.ItemValues;
import app.launcher.LauncherAppState;
import app.launcher.DataModel;
import app.launcher.ItemSyncer;
import app.launcher.LauncherAppWidgetInfo;
import app.launcher.NamedIntent;
import app.launcher.PackageUser;
import app.launcher.ProfileHandle;
import app.launcher.ShortcutItemInfo;
import app.launcher.TaggedLogger;
import app.launcher.WidgetFilter;
import app.launcher.WidgetMap;
import app.launcher.WidgetModel;

/**
 * The launcher's data: the home-screen items of the database and the launchable apps of every
 * profile. Loading runs on one worker thread; results are handed to the attached
 * {@link Callbacks} on the main thread. The launcher attaches itself while it runs; without it,
 * NovaService attaches callbacks that ignore the results, so the data stays loaded and the
 * launcher starts fast.
 *
 * Registered by LauncherAppState for locale, configuration, profile and clock changes;
 * {@link #packageReceiver} and a LauncherApps callback keep the apps and items in step with
 * installs, updates and removals.
 */
public class LauncherModel extends BroadcastReceiver {
    private static final TaggedLogger.Tag LOG = TaggedLogger.forTag("Launcher.Model");

    /**
     * How many items one bind call hands over, so the main thread is never blocked for long.
     */
    private static final int ITEMS_CHUNK = 6;

    private static final HandlerThread workerThread = new HandlerThread("launcher-loader");
    static {
        workerThread.start();
    }
    private static final Handler worker = new Handler(workerThread.getLooper());

    /**
     * Receiver of the model's results, implemented by the launcher activity and by NovaService.
     * Every method is called on the main thread.
     */
    public interface Callbacks {
        /**
         * The desktop page to bind first.
         */
        int getCurrentWorkspaceScreen();

        /**
         * Asks the callbacks to reload when they next resume instead of now; true when they will.
         */
        boolean setLoadOnResume();

        /**
         * The desktop page ids in display order.
         */
        void bindScreens(List<Long> screens);

        /**
         * Items whose icon or state changed in place (for instance a restored app now installed).
         */
        void bindItemsChanged(HashSet<IconCache> updates);

        void bindAppWidget(LauncherAppWidgetInfo widget);

        /**
         * After an install: pages created for new items, items placed without and with the add
         * animation, and the new drawer apps.
         */
        void bindAppsAdded(ArrayList<Long> newScreens, ArrayList<IconCache> addNotAnimated, ArrayList<IconCache> addAnimated, ArrayList<ItemDisplay> addedApps);

        /**
         * The complete app drawer: the drawer groups and every app and drawer folder.
         */
        void bindAllApplications(GroupStore groups, ArrayList<ItemDisplay> apps);

        /**
         * The deep shortcut ids of each app.
         */
        void bindDeepShortcutMap(WidgetMap<AppLaunchKey, String> deepShortcuts);

        /**
         * Desktop and dock items in the range [start, end) of the list.
         */
        void bindItems(ArrayList<IconCache> items, int start, int end, boolean forceAnimateIcons);

        /**
         * Widgets whose host binding was restored and must be recreated.
         */
        void bindWidgetsRestored(ArrayList<LauncherAppWidgetInfo> widgets);

        /**
         * The page that was bound before the first frame was drawn.
         */
        void onPageBoundSynchronously(int page);

        /**
         * Drawer apps whose label or icon changed.
         */
        void bindAppsUpdated(ArrayList<ItemDisplay> apps);

        /**
         * A workspace bind begins; the callbacks drop what they show.
         */
        void startBinding();

        /**
         * The workspace bind is complete.
         */
        void finishBindingItems();

        /**
         * The widgets and shortcuts of every package, for the widget picker.
         */
        void bindAllWidgets(WidgetMap<PackageUser, HomeWidgetProvider> widgets);

        /**
         * The set of widget providers changed; pickers showing them should reload.
         */
        void notifyWidgetProvidersChanged();

        void bindFolders(LongSparseArray<FolderInfo> folders);

        /**
         * Drawer apps that are gone.
         */
        void bindAppsRemoved(ArrayList<ItemDisplay> removedApps);

        /**
         * An install session of the package changed its label, icon or progress.
         */
        void bindInstallSessionUpdated(String packageName);

        /**
         * Shortcuts of the profile whose target changed, and those removed with their app.
         */
        void bindShortcutsChanged(List<IconCache> updated, List<IconCache> removed, ProfileHandle user);

        /**
         * The packages of the profile and these drawer apps are gone; their items must go from
         * every page, dock and folder. reason is the PackageUpdate op that removed them.
         */
        void bindComponentsRemoved(Set<String> packageNames, ArrayList<ItemDisplay> apps, ProfileHandle user, int reason);
    }

    private static final int OP_ADD = 1;
    private static final int OP_UPDATE = 2;
    private static final int OP_REMOVE = 3;

    private final Context context;
    private final IconProvider iconCache;
    private final WidgetFilter appFilter;
    /** The widgets and shortcut creators the widget list offers, by app. */
    private final WidgetModel widgetModel;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Guards every list below; they are written on the worker thread and read from any thread.
     */
    private final Object dataLock = new Object();
    private final ArrayList<IconCache> workspaceItems = new ArrayList<>();
    private final ArrayList<LauncherAppWidgetInfo> appWidgets = new ArrayList<>();
    private final LongSparseArray<FolderInfo> folders = new LongSparseArray<>();
    private final LongSparseArray<FolderContents> drawerFolderContents = new LongSparseArray<>();
    private final ArrayList<Long> screens = new ArrayList<>();
    private final ArrayList<AppItem> apps = new ArrayList<>();
    private final ArrayList<FolderItem> drawerFolders = new ArrayList<>();

    private volatile WeakReference<Callbacks> callbacks;
    private volatile boolean workspaceLoaded;
    private volatile boolean allAppsLoaded;
    private LoaderTask loaderTask;

    /**
     * Receives package broadcasts: ACTION_PACKAGE_ADDED, _REMOVED and _CHANGED with the package
     * as the data URI. A replacing update arrives as a removal and an add with EXTRA_REPLACING;
     * those are taken as one update.
     */
    public final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
            if (packageName == null || packageName.isEmpty()) {
                return;
            }
            final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            final ProfileHandle user = ProfileHandle.current();
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                enqueuePackageUpdate(OP_UPDATE, packageName, user);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (!replacing) {
                    enqueuePackageUpdate(OP_REMOVE, packageName, user);
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                enqueuePackageUpdate(replacing ? OP_UPDATE : OP_ADD, packageName, user);
            }
        }
    };

    /**
     * Package events of work profiles reach the launcher only through LauncherApps. LocalManager
     * registers it while the launcher state lives.
     */
    public final LauncherApps.Callback launcherAppsCallback = new LauncherApps.Callback() {
        @Override
        public void onPackageRemoved(final String packageName, final UserHandle user) {
            enqueuePackageUpdate(OP_REMOVE, packageName, ProfileHandle.of(user));
        }

        @Override
        public void onPackageAdded(final String packageName, final UserHandle user) {
            enqueuePackageUpdate(OP_ADD, packageName, ProfileHandle.of(user));
        }

        @Override
        public void onPackageChanged(final String packageName, final UserHandle user) {
            enqueuePackageUpdate(OP_UPDATE, packageName, ProfileHandle.of(user));
        }

        @Override
        public void onPackagesAvailable(final String[] packageNames, final UserHandle user, final boolean replacing) {
            for (final String packageName : packageNames) {
                enqueuePackageUpdate(replacing ? OP_UPDATE : OP_ADD, packageName, ProfileHandle.of(user));
            }
        }

        @Override
        public void onPackagesUnavailable(final String[] packageNames, final UserHandle user, final boolean replacing) {
            if (!replacing) {
                for (final String packageName : packageNames) {
                    enqueuePackageUpdate(OP_REMOVE, packageName, ProfileHandle.of(user));
                }
            }
        }
    };

    public LauncherModel(final LauncherAppState app, final IconProvider iconCache, final WidgetFilter appFilter) {
        this.context = app.getAppContext();
        this.iconCache = iconCache;
        this.appFilter = appFilter;
        this.widgetModel = new WidgetModel(iconCache, appFilter);
    }

    public static Looper getWorkerLooper() {
        return workerThread.getLooper();
    }

    /**
     * Runs at once when already on the worker thread, so work queued from the loader keeps its
     * order.
     */
    public static void runOnWorkerThread(final Runnable r) {
        if (Looper.myLooper() == workerThread.getLooper()) {
            r.run();
        } else {
            worker.post(r);
        }
    }

    /**
     * Locale, configuration, profile and clock changes: labels, icons and the apps of a profile
     * may all differ now, so everything is loaded again.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)
                || Intent.ACTION_MANAGED_PROFILE_ADDED.equals(action)
                || Intent.ACTION_MANAGED_PROFILE_REMOVED.equals(action)
                || Intent.ACTION_MANAGED_PROFILE_AVAILABLE.equals(action)
                || Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE.equals(action)
                || Intent.ACTION_MANAGED_PROFILE_UNLOCKED.equals(action)) {
            reload(true, true);
        } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)
                || Intent.ACTION_DATE_CHANGED.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            // Calendar icons show the day, and a new configuration may bring other resources.
            if (iconCache.updateDayOfMonth() || Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                reload(false, true);
            }
        }
    }

    public void setCallbacks(final Callbacks callbacks) {
        synchronized (dataLock) {
            this.callbacks = new WeakReference<>(callbacks);
        }
    }

    /**
     * Detaches the callbacks before the data under them is replaced (a backup restore): the
     * running load stops and nothing queued for them is delivered.
     */
    public void unbindCallbacks() {
        synchronized (dataLock) {
            stopLoader();
            callbacks = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    private Callbacks getCallbacks() {
        final WeakReference<Callbacks> ref = callbacks;
        return ref == null ? null : ref.get();
    }

    /**
     * Loads what is not loaded yet and binds everything to the attached callbacks.
     */
    public void startLoader() {
        synchronized (dataLock) {
            if (getCallbacks() == null) {
                return;
            }
            stopLoader();
            loaderTask = new LoaderTask(getCallbacks());
            worker.post(loaderTask);
        }
    }

    private void stopLoader() {
        synchronized (dataLock) {
            if (loaderTask != null) {
                loaderTask.stopped = true;
                loaderTask = null;
            }
        }
    }

    public boolean hasLoadedWorkspace() {
        return workspaceLoaded;
    }

    public boolean isLoaderRunning() {
        synchronized (dataLock) {
            return loaderTask != null && loaderTask.running;
        }
    }

    /**
     * Forgets the loaded home screen, and the apps when reloadApps is set; the next
     * {@link #startLoader} reads them again.
     */
    public void resetLoader(final boolean reloadApps) {
        synchronized (dataLock) {
            stopLoader();
            workspaceLoaded = false;
            if (reloadApps) {
                allAppsLoaded = false;
            }
        }
    }

    /**
     * Reads the home screen and/or the apps again now, if any callbacks are attached.
     */
    public void reload(final boolean workspace, final boolean allApps) {
        synchronized (dataLock) {
            stopLoader();
            if (workspace) {
                workspaceLoaded = false;
            }
            if (allApps) {
                allAppsLoaded = false;
            }
        }
        startLoader();
    }

    /**
     * Drops every icon made so far, so icons are built again with the current icon pack, size
     * and shape, and loads everything again.
     */
    public static void clearIconCache(final Context context) {
        final LauncherAppState state = LauncherAppState.getExistingInstance();
        if (state == null || state.getModel() == null) {
            return;
        }
        state.getSettingsCache().clearCache();
        state.getModel().reload(true, true);
    }

    public static void forceReload(final Context context) {
        final LauncherAppState state = LauncherAppState.getExistingInstance();
        if (state != null && state.getModel() != null) {
            state.getModel().reload(true, true);
        }
    }

    /**
     * Removes every home-screen item before another launcher's layout is imported: the rows go,
     * and the model forgets what it loaded.
     */
    public static void deleteAllItems(final Context context) {
        context.getContentResolver().delete(GroupContract.Favorites.CONTENT_URI, null, null);
        final LauncherAppState state = LauncherAppState.getExistingInstance();
        if (state != null && state.getModel() != null) {
            state.getModel().resetLoader(false);
        }
    }

    /**
     * Takes the desktop pages of an imported layout: the page count is stored where the settings
     * read it, and with reload set the model reads the home screen again at once (an import
     * passes false, as it reloads once its rows are in).
     */
    public static void updateWorkspaceScreens(final Context context, final List<app.launcher.BaseFavoritesSource.ScreenInfo> screens, final boolean reload) {
        final SharedPreferences prefs = BadgePrefs.DEFAULT.prefs != null ? BadgePrefs.DEFAULT.prefs
                : PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt("workspace_screen_count", Math.max(1, screens.size())).apply();
        if (reload) {
            forceReload(context);
        }
    }

    /**
     * Reads the licence state again from what the licence path stored; nothing here can grant
     * it (the store's licence service is not part of this build).
     */
    public void refreshLicense() {
        final SharedPreferences prefs = BadgePrefs.DEFAULT.prefs != null ? BadgePrefs.DEFAULT.prefs
                : PreferenceManager.getDefaultSharedPreferences(context);
        BadgePrefs.DEFAULT.init(context, prefs);
    }

    /**
     * Turns every custom icon back into the app's own: the stored bitmaps of items with a custom
     * icon are dropped.
     */
    public static void resetCustomIcons(final Context context) {
        final ContentValues values = new ContentValues();
        values.put("iconType", 0);
        values.putNull("icon");
        context.getContentResolver().update(GroupContract.Favorites.CONTENT_URI, values, "iconType = ?", new String[]{"1"});
        forceReload(context);
    }

    /**
     * Reads a stored icon; null when the column holds none or it does not decode.
     */
    public static Bitmap getIconFromCursor(final Cursor c, final int iconIndex, final Context context) {
        final byte[] data = c.getBlob(iconIndex);
        if (data == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * An install session's state or progress changed: the package's items show it again.
     */
    public void setPackageState(final BadgeCountStore.Entry installInfo) {
        updateSessionDisplayInfo(installInfo.key);
    }

    public void updateSessionDisplayInfo(final String packageName) {
        postToCallbacks(new CallbackTask() {
            @Override
            public void execute(final Callbacks callbacks) {
                callbacks.bindInstallSessionUpdated(packageName);
            }
        });
    }

    /**
     * Every drawer app, and with includeFolders the drawer folders too (before the apps while
     * the drawer sorts folders first, else after them), as a new list the caller may change.
     */
    public List<ItemDisplay> getAllApps(final boolean includeFolders) {
        synchronized (dataLock) {
            final ArrayList<ItemDisplay> list = new ArrayList<>(apps);
            if (includeFolders) {
                list.addAll(BadgePrefs.DEFAULT.drawerFoldersFirst ? 0 : list.size(), drawerFolders);
            }
            return list;
        }
    }

    /**
     * Stores the order the drawer tabs now have, as set on the tab setup screen, in the drawer
     * groups table; the orders are taken now and written on the worker thread.
     */
    public static void updateDrawerTabOrder(final Context context, final ArrayList<DrawerGroup.BaseGroup> tabs) {
        final ContentResolver cr = context.getContentResolver();
        final long[] ids = new long[tabs.size()];
        final int[] orders = new int[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            ids[i] = tabs.get(i).id;
            orders[i] = tabs.get(i).order;
        }
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < ids.length; i++) {
                    final ContentValues values = new ContentValues();
                    values.put("tabOrder", orders[i]);
                    cr.update(GroupContract.Groups.CONTENT_URI, values, "_id = ?", new String[]{Long.toString(ids[i])});
                }
            }
        });
    }

    /**
     * The drawer app or drawer folder that stands for the same component as the item, or null;
     * a drawer group's shortcut finds its folder so.
     */
    public ItemDisplay findItem(final IntentItemInfo info) {
        final ComponentName component = info.getComponentName();
        for (final ItemDisplay item : getAllApps(true)) {
            if (item.getComponentName().equals(component)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The drawer item that stands for the same component as a home-screen shortcut or folder, or
     * null; the edit dialog takes a folder's default icon from its drawer folder so.
     */
    public ItemDisplay findItem(final ShortcutItemInfo info) {
        final ComponentName component = info.getComponentName();
        if (component == null) {
            return null;
        }
        for (final ItemDisplay item : getAllApps(true)) {
            if (component.equals(item.getComponentName())) {
                return item;
            }
        }
        return null;
    }

    /**
     * A home-screen item was edited in place (title, icon, fling target): its row is written
     * again, at the same place.
     */
    public void updateItem(final IconCache item) {
        final ItemValues values = new ItemValues(context);
        item.addToContentValues(values);
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                context.getContentResolver().update(GroupContract.Favorites.getContentUri(item.id), values.build(), null, null);
            }
        });
    }

    /**
     * An item taken off the home screen: it leaves the loaded workspace, or the desktop folder
     * holding it, and its row goes; a folder takes the rows of its items with it.
     */
    public void deleteItem(final IconCache item) {
        synchronized (dataLock) {
            workspaceItems.remove(item);
            if (item instanceof IntentItemInfo && item.container > 0) {
                for (final IconCache info : workspaceItems) {
                    if (info instanceof FolderInfo && info.id == item.container) {
                        ((FolderInfo) info).contents.remove((IntentItemInfo) item);
                    }
                }
            }
        }
        final String id = Long.toString(item.id);
        final boolean folder = item instanceof FolderInfo;
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                if (folder) {
                    context.getContentResolver().delete(GroupContract.Favorites.CONTENT_URI_NO_NOTIFICATION,
                            "_id = ? OR container = ?", new String[]{id, id});
                } else {
                    context.getContentResolver().delete(GroupContract.Favorites.CONTENT_URI_NO_NOTIFICATION,
                            "_id = ?", new String[]{id});
                }
            }
        });
    }

    /**
     * A drawer item got a new icon (already stored in the icon cache): the home-screen shortcuts
     * of the same component that have no icon of their own take it, and are shown anew.
     */
    public void updateItemIcon(final ItemDisplay item, final Bitmap icon) {
        final ComponentName component = item.getComponentName();
        if (icon == null || component == null) {
            return;
        }
        final HashSet<IconCache> updates = new HashSet<>();
        synchronized (dataLock) {
            for (final IconCache info : workspaceItems) {
                if (info instanceof ShortcutItemInfo && !((ShortcutItemInfo) info).hasCustomBitmap
                        && component.equals(info.getComponentName())
                        && info.user.equals(item.getIconInfo())) {
                    ((ShortcutItemInfo) info).setIcon(icon);
                    updates.add(info);
                }
            }
        }
        if (!updates.isEmpty()) {
            postToCallbacks(new CallbackTask() {
                @Override
                public void execute(final Callbacks callbacks) {
                    callbacks.bindItemsChanged(updates);
                }
            });
        }
    }

    /**
     * Fills in the label and icon of the activity the item starts; null when no activity of the
     * item's profile answers its intent.
     */
    public IntentItemInfo resolveShortcut(final PackageManager pm, final IntentItemInfo info) {
        final LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        final LauncherActivityInfo activity = launcherApps.resolveActivity(info.intent, info.user.handle);
        if (activity == null) {
            return null;
        }
        info.title = activity.getLabel();
        info.componentName = activity.getComponentName();
        info.loadIcon(context, iconCache);
        return info;
    }

    /**
     * A drawer folder made from a new drawer group.
     */
    public void addItem(final FolderItem folder) {
        synchronized (dataLock) {
            drawerFolders.add(folder);
        }
        final ArrayList<ItemDisplay> added = new ArrayList<>();
        added.add(folder);
        postToCallbacks(new CallbackTask() {
            @Override
            public void execute(final Callbacks callbacks) {
                callbacks.bindAppsAdded(new ArrayList<Long>(), new ArrayList<IconCache>(), new ArrayList<IconCache>(), added);
            }
        });
    }

    /**
     * The contents of a drawer folder, read from the rows it holds the first time it is asked for.
     */
    public FolderContents loadFolder(final long folderId) {
        synchronized (dataLock) {
            FolderContents contents = drawerFolderContents.get(folderId);
            if (contents == null) {
                contents = new FolderContents();
                final ArrayList<IconCache> items = queryItems("container = ?", new String[]{Long.toString(folderId)});
                for (final IconCache item : items) {
                    if (item instanceof IntentItemInfo) {
                        contents.add((IntentItemInfo) item, false);
                    }
                }
                drawerFolderContents.put(folderId, contents);
            }
            return contents;
        }
    }

    /**
     * Puts the item last in the drawer folder, as a new row.
     */
    public void addItemToFolder(final long folderId, final IntentItemInfo item) {
        final FolderContents contents = loadFolder(folderId);
        item.container = folderId;
        item.screen = 0;
        item.rank = contents.size();
        item.cellX = item.rank;
        item.cellY = 0;
        insertItem(context, item);
        synchronized (dataLock) {
            contents.add(item, false);
        }
    }

    /**
     * Removes the folder's item that starts the same component as the given one.
     */
    public void removeItemFromFolder(final Context context, final long folderId, final IntentItemInfo item) {
        final FolderContents contents = loadFolder(folderId);
        final ComponentName component = item.getComponentName();
        IntentItemInfo found = null;
        synchronized (dataLock) {
            for (final IntentItemInfo i : contents) {
                if (component != null && component.equals(i.getComponentName())) {
                    found = i;
                    break;
                }
            }
            if (found == null) {
                return;
            }
            contents.remove(found);
        }
        deleteItemFromDatabase(context, found.id);
    }

    /**
     * A drawer group that was a folder is gone: so are its drawer folder and the rows it held.
     */
    public void deleteFolder(final long folderId) {
        final ArrayList<ItemDisplay> removed = new ArrayList<>();
        synchronized (dataLock) {
            for (final Iterator<FolderItem> it = drawerFolders.iterator(); it.hasNext(); ) {
                final FolderItem folder = it.next();
                if (folder.id == folderId) {
                    it.remove();
                    removed.add(folder);
                }
            }
            drawerFolderContents.remove(folderId);
        }
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                context.getContentResolver().delete(GroupContract.Favorites.CONTENT_URI_NO_NOTIFICATION,
                        "container = ? OR _id = ?", new String[]{Long.toString(folderId), Long.toString(folderId)});
            }
        });
        if (!removed.isEmpty()) {
            postToCallbacks(new CallbackTask() {
                @Override
                public void execute(final Callbacks callbacks) {
                    callbacks.bindAppsRemoved(removed);
                }
            });
        }
    }

    /**
     * An item dropped on the home screen: it gets an id, a row at the given cell, and a place in
     * the loaded workspace, so that a later bind shows it without a reload.
     */
    public void addItemToDatabase(final Context context, final IconCache item, final long container,
                                  final long screen, final int cellX, final int cellY) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        insertItem(context, item);
        joinContainer(item, container);
    }

    /**
     * The loaded workspace holds the desktop and dock items, as the loader builds it; an item in
     * a desktop folder is in that folder's contents instead, whose views follow them.
     */
    private void joinContainer(final IconCache item, final long container) {
        FolderInfo folder = null;
        synchronized (dataLock) {
            if (container < 0) {
                if (!workspaceItems.contains(item)) {
                    workspaceItems.add(item);
                }
            } else {
                workspaceItems.remove(item);
                folder = findFolder(container);
            }
            if (folder != null && item instanceof IntentItemInfo) {
                folder.contents.add((IntentItemInfo) item, false);
            }
        }
    }

    /** The desktop or dock folder with the id among the loaded items, or null. */
    private FolderInfo findFolder(final long id) {
        for (final IconCache info : workspaceItems) {
            if (info instanceof FolderInfo && info.id == id) {
                return (FolderInfo) info;
            }
        }
        return null;
    }

    /**
     * Gives the item the next id and writes its row on the worker thread.
     */
    private static void insertItem(final Context context, final IconCache item) {
        item.id = LauncherAppState.getLauncherProviderRef().nextId();
        final ItemValues values = new ItemValues(context);
        values.put("_id", item.id);
        item.addToContentValues(values);
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                context.getContentResolver().insert(GroupContract.Favorites.CONTENT_URI_NO_NOTIFICATION, values.build());
            }
        });
    }

    /**
     * An item of the home screen moved: its row follows it.
     */
    public void moveItemInDatabase(final Context context, final IconCache item, final long container,
                                   final long screen, final int cellX, final int cellY) {
        final long oldContainer = item.container;
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        if (oldContainer != container && item instanceof IntentItemInfo) {
            final FolderInfo folder;
            synchronized (dataLock) {
                folder = oldContainer >= 0 ? findFolder(oldContainer) : null;
                if (folder != null) {
                    folder.contents.remove((IntentItemInfo) item);
                }
            }
            joinContainer(item, container);
        }
        final ItemValues values = new ItemValues(context);
        item.addToContentValues(values);
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                context.getContentResolver().update(GroupContract.Favorites.getContentUri(item.id), values.build(), null, null);
            }
        });
    }

    private static void deleteItemFromDatabase(final Context context, final long id) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                context.getContentResolver().delete(GroupContract.Favorites.getContentUri(id), null, null);
            }
        });
    }

    /**
     * A unit of model work, such as re-checking the shortcuts of changed packages, given the
     * desktop items and an ItemSyncer of the drawer's apps.
     */
    public abstract static class BaseModelUpdateTask {
        public abstract void process(LauncherAppState app, DataModel dataModel, ItemSyncer itemSyncer);

        /**
         * Hands work to the callbacks on the main thread; dropped when none are attached.
         */
        public final void scheduleCallbackTask(final CallbackTask task) {
            LauncherAppState.getInstance().getModel().postToCallbacks(task);
        }
    }

    /**
     * Work that ends in calls to the callbacks: it runs on the main thread, and only if the
     * callbacks it was made for are still the attached ones.
     */
    public abstract static class CallbackTask {
        public abstract void execute(Callbacks callbacks);
    }

    /**
     * Runs on the worker thread. The spans of the widget list are worked out for the launcher's
     * grid: without a launcher there is none, and no list (null).
     */
    private WidgetMap<PackageUser, HomeWidgetProvider> loadWidgets() {
        if (LauncherAppState.getInstance().getGridHolder() == null) {
            return null;
        }
        widgetModel.loadWidgets(context, null);
        final WidgetMap<PackageUser, HomeWidgetProvider> widgets = new WidgetMap<>();
        widgets.putAll(widgetModel.getWidgetsByPackage());
        return widgets;
    }

    /** The widget providers changed with a package: the widget list is loaded and bound anew. */
    public void reloadWidgets() {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                final WidgetMap<PackageUser, HomeWidgetProvider> widgets = loadWidgets();
                if (widgets != null) {
                    postToCallbacks(new CallbackTask() {
                        @Override
                        public void execute(final Callbacks callbacks) {
                            callbacks.bindAllWidgets(widgets);
                        }
                    });
                }
            }
        });
    }

    private void postToCallbacks(final CallbackTask task) {
        final Callbacks target = getCallbacks();
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallbacks() == target) {
                    task.execute(target);
                }
            }
        });
    }

    private void enqueuePackageUpdate(final int op, final String packageName, final ProfileHandle user) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                updatePackage(op, packageName, user);
            }
        });
    }

    /**
     * Runs on the worker thread. The apps of the package are read again from LauncherApps; what
     * disappeared is removed from the drawer and, on removal of the whole package, from the home
     * screen and the database.
     */
    private void updatePackage(final int op, final String packageName, final ProfileHandle user) {
        final ArrayList<AppItem> current = op == OP_REMOVE ? new ArrayList<AppItem>() : loadActivities(packageName, user);
        final ArrayList<ItemDisplay> added = new ArrayList<>();
        final ArrayList<ItemDisplay> updated = new ArrayList<>();
        final ArrayList<ItemDisplay> removed = new ArrayList<>();
        final ArrayList<IconCache> removedItems = new ArrayList<>();
        synchronized (dataLock) {
            final HashMap<ComponentName, AppItem> byComponent = new HashMap<>();
            for (final AppItem item : current) {
                byComponent.put(item.componentName, item);
            }
            for (final Iterator<AppItem> it = apps.iterator(); it.hasNext(); ) {
                final AppItem old = it.next();
                if (!old.user.equals(user) || !packageName.equals(old.componentName.getPackageName())) {
                    continue;
                }
                final AppItem fresh = byComponent.remove(old.componentName);
                if (fresh == null) {
                    it.remove();
                    removed.add(old);
                } else {
                    old.title = fresh.title;
                    old.contentDescription = fresh.contentDescription;
                    old.lastUpdateTime = fresh.lastUpdateTime;
                    old.appFlags = fresh.appFlags;
                    old.iconBitmap = null;
                    updated.add(old);
                }
            }
            for (final AppItem fresh : byComponent.values()) {
                apps.add(fresh);
                added.add(fresh);
            }
            sortApps(apps);
            if (op == OP_REMOVE) {
                for (final Iterator<IconCache> it = workspaceItems.iterator(); it.hasNext(); ) {
                    final IconCache item = it.next();
                    if (belongsTo(item, packageName, user)) {
                        it.remove();
                        removedItems.add(item);
                    }
                }
                for (int i = 0; i < folders.size(); i++) {
                    final FolderContents contents = folders.valueAt(i).contents;
                    final ArrayList<IntentItemInfo> gone = new ArrayList<>();
                    for (final IntentItemInfo item : contents) {
                        if (belongsTo(item, packageName, user)) {
                            gone.add(item);
                        }
                    }
                    for (final IntentItemInfo item : gone) {
                        contents.remove(item);
                        removedItems.add(item);
                    }
                }
            }
        }
        iconCache.invalidatePackage(packageName, user);
        for (final IconCache item : removedItems) {
            context.getContentResolver().delete(GroupContract.Favorites.getContentUri(item.id), null, null);
        }
        if (!added.isEmpty()) {
            postToCallbacks(new CallbackTask() {
                @Override
                public void execute(final Callbacks callbacks) {
                    callbacks.bindAppsAdded(new ArrayList<Long>(), new ArrayList<IconCache>(), new ArrayList<IconCache>(), added);
                }
            });
        }
        if (!updated.isEmpty()) {
            postToCallbacks(new CallbackTask() {
                @Override
                public void execute(final Callbacks callbacks) {
                    callbacks.bindAppsUpdated(updated);
                }
            });
        }
        if (!removed.isEmpty()) {
            postToCallbacks(new CallbackTask() {
                @Override
                public void execute(final Callbacks callbacks) {
                    callbacks.bindAppsRemoved(removed);
                }
            });
        }
        if (op == OP_REMOVE) {
            final Set<String> packages = Collections.singleton(packageName);
            postToCallbacks(new CallbackTask() {
                @Override
                public void execute(final Callbacks callbacks) {
                    callbacks.bindComponentsRemoved(packages, removed, user, op);
                }
            });
        }
        postToCallbacks(new CallbackTask() {
            @Override
            public void execute(final Callbacks callbacks) {
                callbacks.notifyWidgetProvidersChanged();
            }
        });
    }

    private static boolean belongsTo(final IconCache item, final String packageName, final ProfileHandle user) {
        if (!(item instanceof IntentItemInfo) || !item.user.equals(user)) {
            return false;
        }
        final ComponentName component = item.getComponentName();
        return component != null && packageName.equals(component.getPackageName());
    }

    /**
     * The launchable activities of one package of the profile, or of every package when
     * packageName is null, that the app filter allows.
     */
    private ArrayList<AppItem> loadActivities(final String packageName, final ProfileHandle user) {
        final ArrayList<AppItem> result = new ArrayList<>();
        final LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        final PackageManager pm = context.getPackageManager();
        final HashMap<String, Long> updateTimes = new HashMap<>();
        for (final LauncherActivityInfo info : launcherApps.getActivityList(packageName, user.handle)) {
            final ComponentName component = info.getComponentName();
            if (appFilter != null && !appFilter.isAllowedComponent(component)) {
                continue;
            }
            Long updateTime = updateTimes.get(component.getPackageName());
            if (updateTime == null) {
                try {
                    updateTime = pm.getPackageInfo(component.getPackageName(), 0).lastUpdateTime;
                } catch (PackageManager.NameNotFoundException e) {
                    updateTime = info.getFirstInstallTime();
                }
                updateTimes.put(component.getPackageName(), updateTime);
            }
            final AppItem app = new AppItem(info, updateTime);
            app.loadIcon(context, iconCache);
            result.add(app);
        }
        return result;
    }

    private static void sortApps(final ArrayList<AppItem> list) {
        Collections.sort(list, (a, b) -> {
            final String ta = a.title == null ? "" : a.title.toString();
            final String tb = b.title == null ? "" : b.title.toString();
            final int byTitle = ta.compareToIgnoreCase(tb);
            return byTitle != 0 ? byTitle : a.componentName.compareTo(b.componentName);
        });
    }

    /**
     * Reads the rows that match selection and makes an item of each. Rows of unknown type, or
     * whose intent does not parse, are skipped.
     */
    private ArrayList<IconCache> queryItems(final String selection, final String[] args) {
        final ArrayList<IconCache> items = new ArrayList<>();
        final ContentResolver resolver = context.getContentResolver();
        final Cursor c = resolver.query(GroupContract.Favorites.CONTENT_URI_NO_NOTIFICATION, null, selection, args, "container, screen, rank, cellY, cellX");
        if (c == null) {
            return items;
        }
        try {
            final UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            while (c.moveToNext()) {
                final IconCache item = readItem(c, userManager);
                if (item != null) {
                    items.add(item);
                }
            }
        } finally {
            c.close();
        }
        return items;
    }

    private IconCache readItem(final Cursor c, final UserManager userManager) {
        final int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
        final IconCache item;
        switch (itemType) {
            case 0:
            case 1: {
                final IntentItemInfo shortcut = new IntentItemInfo();
                final String uri = c.getString(c.getColumnIndexOrThrow("intent"));
                try {
                    shortcut.intent = uri == null ? null : Intent.parseUri(uri, 0);
                } catch (URISyntaxException e) {
                    LOG.warn("Skipping item with bad intent %s", uri);
                    return null;
                }
                readIcon(shortcut, c);
                item = shortcut;
                break;
            }
            case 2: {
                final FolderInfo folder = new FolderInfo();
                folder.expanded = c.getInt(c.getColumnIndexOrThrow("expanded")) != 0;
                folder.flingAsTap = c.getInt(c.getColumnIndexOrThrow("flingAsTap")) != 0;
                readIcon(folder, c);
                item = folder;
                break;
            }
            case 4:
            case 1002: {
                final String provider = c.getString(c.getColumnIndexOrThrow("appWidgetProvider"));
                final LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(
                        c.getInt(c.getColumnIndexOrThrow("appWidgetId")),
                        provider == null ? null : ComponentName.unflattenFromString(provider));
                widget.restored = c.getInt(c.getColumnIndexOrThrow("restored"));
                item = widget;
                break;
            }
            default:
                return null;
        }
        item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        item.itemType = itemType;
        item.container = c.getLong(c.getColumnIndexOrThrow("container"));
        item.screen = c.getLong(c.getColumnIndexOrThrow("screen"));
        item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
        item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
        item.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
        item.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
        item.rank = c.getInt(c.getColumnIndexOrThrow("rank"));
        item.widthDp = c.getInt(c.getColumnIndexOrThrow("widthDp"));
        item.heightDp = c.getInt(c.getColumnIndexOrThrow("heightDp"));
        item.sizeMode = c.getInt(c.getColumnIndexOrThrow("sizeMode"));
        item.zOrder = c.getInt(c.getColumnIndexOrThrow("zOrder"));
        item.flags = c.getInt(c.getColumnIndexOrThrow("flags"));
        final long serial = c.getLong(c.getColumnIndexOrThrow("profileId"));
        final UserHandle handle = serial == -1 ? null : userManager.getUserForSerialNumber(serial);
        if (serial != -1 && handle == null) {
            // The profile was removed; its items go with it.
            return null;
        }
        item.user = ProfileHandle.of(handle);
        if (item.title == null) {
            item.title = c.getString(c.getColumnIndexOrThrow("title"));
        }
        return item;
    }

    /**
     * iconType 1 is a bitmap of the user's choice, 0 an icon resource of another package, 2 the
     * icon of a component named in iconResource.
     */
    private static void readIcon(final ShortcutItemInfo item, final Cursor c) {
        item.title = c.getString(c.getColumnIndexOrThrow("title"));
        final int iconType = c.getInt(c.getColumnIndexOrThrow("iconType"));
        final String iconPackage = c.getString(c.getColumnIndexOrThrow("iconPackage"));
        final String iconResource = c.getString(c.getColumnIndexOrThrow("iconResource"));
        final int iconIndex = c.getColumnIndexOrThrow("icon");
        item.iconBitmap = getIconFromCursor(c, iconIndex, null);
        if (iconType == 1) {
            item.hasCustomBitmap = item.iconBitmap != null;
        } else if (iconType == 2 && iconResource != null) {
            item.componentName = ComponentName.unflattenFromString(iconResource);
        } else if (iconPackage != null && iconResource != null) {
            final Intent.ShortcutIconResource res = new Intent.ShortcutIconResource();
            res.packageName = iconPackage;
            res.resourceName = iconResource;
            item.iconResource = res;
        }
        if (!c.isNull(c.getColumnIndexOrThrow("flingUpIntent"))) {
            try {
                item.flingUpTarget = NamedIntent.fromString(c.getString(c.getColumnIndexOrThrow("flingUpIntent")));
            } catch (URISyntaxException e) {
                LOG.warn("Dropping bad fling target of item %s", item.title);
            }
        }
    }

    /**
     * Loads on the worker thread and binds on the main thread. A stopped task gives up at the
     * next step and binds nothing more.
     */
    private class LoaderTask implements Runnable {
        private final Callbacks target;
        volatile boolean stopped;
        volatile boolean running;

        LoaderTask(final Callbacks target) {
            this.target = target;
        }

        @Override
        public void run() {
            running = true;
            try {
                if (!workspaceLoaded) {
                    loadWorkspace();
                    if (stopped) {
                        return;
                    }
                    workspaceLoaded = true;
                }
                bindWorkspace();
                if (stopped) {
                    return;
                }
                if (!allAppsLoaded) {
                    loadAllApps();
                    if (stopped) {
                        return;
                    }
                    allAppsLoaded = true;
                }
                bindAllApps();
                if (stopped) {
                    return;
                }
                bindWidgets();
            } finally {
                running = false;
                synchronized (dataLock) {
                    if (loaderTask == this) {
                        loaderTask = null;
                    }
                }
            }
        }

        private void post(final CallbackTask task) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!stopped && getCallbacks() == target) {
                        task.execute(target);
                    }
                }
            });
        }

        /**
         * Items of apps that are no longer launchable stay: the app may be on storage that is not
         * mounted yet, and a package removal takes them away.
         */
        private void loadWorkspace() {
            final ArrayList<IconCache> items = queryItems(null, null);
            synchronized (dataLock) {
                workspaceItems.clear();
                appWidgets.clear();
                folders.clear();
                screens.clear();
                for (final IconCache item : items) {
                    if (item instanceof FolderInfo) {
                        folders.put(item.id, (FolderInfo) item);
                    }
                }
                for (final IconCache item : items) {
                    if (item.container == -100 || item.container == -101) {
                        if (item instanceof LauncherAppWidgetInfo) {
                            appWidgets.add((LauncherAppWidgetInfo) item);
                        } else {
                            workspaceItems.add(item);
                        }
                        if (item.container == -100 && !screens.contains(item.screen)) {
                            screens.add(item.screen);
                        }
                    } else if (item.container >= 0 && item instanceof IntentItemInfo) {
                        final FolderInfo folder = folders.get(item.container);
                        if (folder != null) {
                            folder.contents.add((IntentItemInfo) item, false);
                        } else {
                            LOG.warn("Item %d in missing folder %d", item.id, item.container);
                        }
                    }
                }
                Collections.sort(screens);
                if (screens.isEmpty()) {
                    screens.add(0L);
                }
            }
        }

        /**
         * Items of the page the callbacks show first are handed over before the rest.
         */
        private void bindWorkspace() {
            final ArrayList<Long> orderedScreens;
            final ArrayList<IconCache> items;
            final ArrayList<LauncherAppWidgetInfo> widgets;
            final LongSparseArray<FolderInfo> folderMap;
            synchronized (dataLock) {
                orderedScreens = new ArrayList<>(screens);
                items = new ArrayList<>(workspaceItems);
                widgets = new ArrayList<>(appWidgets);
                folderMap = folders.clone();
            }
            final int[] firstPage = new int[1];
            post(new CallbackTask() {
                @Override
                public void execute(final Callbacks callbacks) {
                    callbacks.startBinding();
                    final List<Long> screenList = orderedScreens;
                    callbacks.bindScreens(screenList);
                    firstPage[0] = callbacks.getCurrentWorkspaceScreen();
                }
            });
            post(new CallbackTask() {
                @Override
                public void execute(final Callbacks callbacks) {
                    final long page = firstPage[0];
                    final ArrayList<IconCache> ordered = new ArrayList<>(items.size());
                    for (final IconCache item : items) {
                        if (item.container == -101 || item.screen == page) {
                            ordered.add(item);
                        }
                    }
                    for (final IconCache item : items) {
                        if (!(item.container == -101 || item.screen == page)) {
                            ordered.add(item);
                        }
                    }
                    for (int start = 0; start < ordered.size(); start += ITEMS_CHUNK) {
                        callbacks.bindItems(ordered, start, Math.min(start + ITEMS_CHUNK, ordered.size()), false);
                    }
                    callbacks.bindFolders(folderMap);
                    for (final LauncherAppWidgetInfo widget : widgets) {
                        callbacks.bindAppWidget(widget);
                    }
                    callbacks.finishBindingItems();
                }
            });
        }

        private void loadAllApps() {
            final UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            final ArrayList<AppItem> loaded = new ArrayList<>();
            for (final UserHandle user : userManager.getUserProfiles()) {
                loaded.addAll(loadActivities(null, ProfileHandle.of(user)));
            }
            sortApps(loaded);
            final GroupStore groups = GroupStore.getInstance();
            groups.loadGroups(context.getContentResolver());
            final ArrayList<FolderItem> folderItems = new ArrayList<>();
            for (final DrawerGroup.FolderGroup group : groups.getFolders()) {
                folderItems.add(new FolderItem(group));
            }
            synchronized (dataLock) {
                apps.clear();
                apps.addAll(loaded);
                drawerFolders.clear();
                drawerFolders.addAll(folderItems);
            }
        }

        /** The widget list, loaded anew on each load since providers come and go with their apps. */
        private void bindWidgets() {
            final WidgetMap<PackageUser, HomeWidgetProvider> widgets = loadWidgets();
            if (widgets == null) {
                return;
            }
            post(new CallbackTask() {
                @Override
                public void execute(final Callbacks callbacks) {
                    callbacks.bindAllWidgets(widgets);
                }
            });
        }

        private void bindAllApps() {
            final ArrayList<ItemDisplay> list = new ArrayList<>(getAllApps(true));
            final GroupStore groups = GroupStore.getInstance();
            post(new CallbackTask() {
                @Override
                public void execute(final Callbacks callbacks) {
                    callbacks.bindAllApplications(groups, list);
                }
            });
        }
    }
}
