/*
 * Each test builds a fake device in Robolectric: installApp registers packages with the shadow
 * package manager and shadow LauncherApps, LauncherAppState.init starts the launcher on that
 * context, rows go in through the content resolver, and startLoader runs the model with a Recorder
 * as its callbacks. The tests then idle the main looper in polling loops until the Recorder has
 * seen the expected calls, and assert on what it kept. LABELS and the launcher state are static;
 * dropLauncherState resets the launcher state before each test, while LABELS only gains or
 * overwrites entries.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.util.LongSparseArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.qualemex.launcher.LauncherDriver;

import app.launcher.AppItem;
import app.launcher.AppLaunchKey;
import app.launcher.FolderInfo;
import app.launcher.GroupContract;
import app.launcher.GroupStore;
import app.launcher.HomeWidgetProvider;
import app.launcher.IconCache;
import app.launcher.IntentItemInfo;
import app.launcher.ItemDisplay;
import app.launcher.ItemValues;
import app.launcher.LauncherAppState;
import app.launcher.LauncherAppWidgetInfo;
import app.launcher.PackageUser;
import app.launcher.ProfileHandle;
import app.launcher.WidgetMap;

/**
 * Home-screen rows written through the provider come back, with the installed apps, through the
 * model's callbacks, and again after the database is closed and everything is reloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherModelTest {
    /**
     * The label LauncherApps reports for each installed activity.
     */
    private static final Map<ComponentName, CharSequence> LABELS = new HashMap<>();

    /** Robolectric keeps statics from test to test: the launcher state starts anew, as in a new process. */
    @Before
    public void dropLauncherState() throws Exception {
        LauncherDriver.dropLauncherState();
    }

    /**
     * The first load and a reload after closeDatabase must each bind the same two top-level items,
     * the folder's single child and both drawer apps.
     */
    @Test
    public void itemsAndAppsAreBoundAndSurviveAReload() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final ComponentName mail = installApp(app, "com.example.mail", "Mail");
        final ComponentName maps = installApp(app, "com.example.maps", "Maps");
        LauncherAppState.init(app);
        // getLocalContentProvider gives the provider object itself, which the test needs for
        // nextId and closeDatabase.
        final ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(GroupContract.AUTHORITY);
        final LauncherProvider provider = (LauncherProvider) client.getLocalContentProvider();
        // The provider reached through the resolver must be the one LauncherAppState holds, since
        // ids are taken and the database is closed through it.
        assertSame("the provider the manifest declares", provider, LauncherAppState.getLauncherProviderRef());

        final IntentItemInfo mailItem = IntentItemInfo.fromComponent(mail);
        mailItem.title = "Mail";
        mailItem.container = -100;
        mailItem.screen = 1;
        mailItem.cellX = 2;
        mailItem.cellY = 3;
        insert(app, provider, mailItem);
        final FolderInfo folder = new FolderInfo();
        folder.title = "Travel";
        folder.container = -101;
        folder.screen = 0;
        folder.rank = 4;
        insert(app, provider, folder);
        final IntentItemInfo mapsItem = IntentItemInfo.fromComponent(maps);
        mapsItem.title = "Maps";
        // folder.id is set by the insert just above, so this assignment must come after it; the
        // maps row then sits inside the folder, not at top level.
        mapsItem.container = folder.id;
        insert(app, provider, mapsItem);

        final LauncherModel model = LauncherAppState.getInstance().getModel();
        final Recorder recorder = new Recorder();
        model.setCallbacks(recorder);
        model.startLoader();
        recorder.await();
        // Mail and the folder are the two bound items; maps shows up only in the folder's contents
        // and in the drawer.
        recorder.check(mailItem, folder, mapsItem, mail, maps);

        // reset clears the first load's items, folders, apps and finished flag, so await waits for
        // the reload's own binds instead of returning at once.
        provider.closeDatabase();
        recorder.reset();
        model.reload(true, true);
        recorder.await();
        recorder.check(mailItem, folder, mapsItem, mail, maps);
        // maps was inserted last and holds the highest id, so after the reopen nextId must still
        // count above it.
        assertTrue("new ids stay above the stored ones", provider.nextId() > mapsItem.id);
    }

    /** A package installed while the launcher runs joins the drawer. */
    @Test
    public void addedPackageJoinsTheDrawer() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        installApp(app, "com.example.mail", "Mail");
        LauncherAppState.init(app);
        final LauncherModel model = LauncherAppState.getInstance().getModel();
        final Recorder recorder = new Recorder();
        model.setCallbacks(recorder);
        model.startLoader();
        recorder.await();
        assertEquals(1, model.getAllApps(false).size());

        final ComponentName maps = installApp(app, "com.example.maps", "Maps");
        // The receiver is called directly with a package-added intent whose URI carries the
        // package name.
        model.packageReceiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        // Polls up to 500 times, idling the main looper and sleeping 10 ms each round, about five
        // seconds at most, and stops as soon as the second app appears.
        for (int i = 0; i < 500 && model.getAllApps(false).size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, model.getAllApps(false).size());
        assertTrue(model.getAllApps(false).stream().anyMatch(a -> maps.equals(a.getComponentName())));
    }

    /** A removed package leaves the drawer, the home screen and the database. */
    @Test
    public void removedPackageLeavesHomeScreenAndDatabase() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final ComponentName mail = installApp(app, "com.example.mail", "Mail");
        LauncherAppState.init(app);
        final ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(GroupContract.AUTHORITY);
        final IntentItemInfo mailItem = IntentItemInfo.fromComponent(mail);
        mailItem.container = -100;
        // Only a top-level mail row is stored, so once mail is removed the favorites table must be
        // empty.
        insert(app, (LauncherProvider) client.getLocalContentProvider(), mailItem);
        final LauncherModel model = LauncherAppState.getInstance().getModel();
        final Recorder recorder = new Recorder();
        model.setCallbacks(recorder);
        model.startLoader();
        recorder.await();

        model.packageReceiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")));
        // removedPackages is set only by bindComponentsRemoved, and reset never clears it, so this
        // loop ends on the first removal bind.
        for (int i = 0; i < 500 && recorder.removedPackages == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Collections.singleton("com.example.mail"), recorder.removedPackages);
        assertTrue(model.getAllApps(false).isEmpty());
        // Querying the favorites table through the resolver checks that the removal reached the
        // database and not just the bound state.
        try (Cursor c = app.getContentResolver().query(GroupContract.Favorites.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /**
     * Registers one package with a single activity named pkg + ".Main" for the current user:
     * installApp(app, "com.example.mail", "Mail") returns com.example.mail/com.example.mail.Main
     * and stores label Mail under it.
     */
    private static ComponentName installApp(final Context context, final String pkg, final String label) {
        final ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.nonLocalizedLabel = label;
        final ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = appInfo;
        final PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = appInfo;
        info.activities = new ActivityInfo[]{activity};
        shadowOf(context.getPackageManager()).installPackage(info);
        // The LauncherActivityInfo is built reflectively from the same ActivityInfo and user
        // handle, then added to shadow LauncherApps.
        final LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(activity, null, Process.myUserHandle())));
        final LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        shadowOf(launcherApps).addActivity(Process.myUserHandle(), launcherInfo);
        // check compares each bound drawer title to this label, keyed by component name.
        LABELS.put(launcherInfo.getComponentName(), launcherInfo.getLabel());
        return launcherInfo.getComponentName();
    }

    /**
     * The id comes from provider.nextId() before the write, so the item in memory and its row
     * share the id that the later asserts compare against; a null URI from insert fails the test
     * at once.
     */
    private static void insert(final Context context, final LauncherProvider provider, final IconCache item) {
        item.id = provider.nextId();
        final ItemValues values = new ItemValues(context);
        values.put("_id", item.id);
        item.addToContentValues(values);
        final ContentResolver resolver = context.getContentResolver();
        assertNotNull(resolver.insert(GroupContract.Favorites.CONTENT_URI, values.build()));
    }

    /**
     * Keeps what the model binds.
     */
    private static class Recorder implements LauncherModel.Callbacks {
        /**
         * items gathers every bindItems range since the last startBinding; folders, apps and
         * removedPackages hold the latest argument of their bind calls.
         */
        final ArrayList<IconCache> items = new ArrayList<>();
        LongSparseArray<FolderInfo> folders;
        ArrayList<ItemDisplay> apps;
        boolean finished;
        Set<String> removedPackages;

        /**
         * Clears what a load binds, but leaves removedPackages as it is.
         */
        void reset() {
            items.clear();
            folders = null;
            apps = null;
            finished = false;
        }

        /**
         * Polls for about five seconds at most, until both finishBindingItems and
         * bindAllApplications have run; the asserts then name whichever bind never came.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 500 && !(finished && apps != null); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("workspace bound", finished);
            assertNotNull("apps bound", apps);
        }

        /**
         * Because items must hold exactly two entries, the loop takes one IntentItemInfo and one
         * FolderInfo; two items of one type would leave the other null and fail.
         */
        void check(final IntentItemInfo mailItem, final FolderInfo folder, final IntentItemInfo mapsItem,
                   final ComponentName mail, final ComponentName maps) {
            assertEquals(2, items.size());
            IntentItemInfo boundMail = null;
            FolderInfo boundFolder = null;
            for (final IconCache item : items) {
                if (item instanceof IntentItemInfo) {
                    boundMail = (IntentItemInfo) item;
                } else if (item instanceof FolderInfo) {
                    boundFolder = (FolderInfo) item;
                }
            }
            assertNotNull(boundMail);
            assertEquals(mailItem.id, boundMail.id);
            assertEquals(mail, boundMail.getComponentName());
            assertEquals("Mail", boundMail.title.toString());
            assertEquals(1, boundMail.screen);
            assertEquals(2, boundMail.cellX);
            assertEquals(3, boundMail.cellY);
            assertNotNull(boundFolder);
            assertEquals(folder.id, boundFolder.id);
            assertEquals(-101, boundFolder.container);
            assertEquals(4, boundFolder.rank);
            assertEquals("Travel", boundFolder.title.toString());
            // The folder bound among the items must equal the entry bindFolders gave under the
            // same id.
            assertEquals(boundFolder, folders.get(folder.id));
            assertEquals(1, boundFolder.contents.size());
            final IntentItemInfo boundMaps = boundFolder.contents.iterator().next();
            assertEquals(mapsItem.id, boundMaps.id);
            assertEquals(maps, boundMaps.getComponentName());

            final Set<ComponentName> appComponents = new HashSet<>();
            for (final ItemDisplay a : apps) {
                appComponents.add(a.getComponentName());
                // Drawer titles must match the labels installApp stored, for example Mail for
                // com.example.mail/com.example.mail.Main.
                assertEquals(LABELS.get(a.getComponentName()), ((AppItem) a).title);
            }
            assertEquals(2, apps.size());
            assertTrue(appComponents.contains(mail));
            assertTrue(appComponents.contains(maps));
        }

        /**
         * Reports screen 1 as current, the screen mailItem is placed on.
         */
        @Override public int getCurrentWorkspaceScreen() { return 1; }
        @Override public boolean setLoadOnResume() { return false; }
        @Override public void bindScreens(List<Long> screens) { }
        @Override public void bindItemsChanged(HashSet<IconCache> updates) { }
        @Override public void bindAppWidget(LauncherAppWidgetInfo widget) { }
        @Override public void bindAppsAdded(ArrayList<Long> newScreens, ArrayList<IconCache> addNotAnimated, ArrayList<IconCache> addAnimated, ArrayList<ItemDisplay> addedApps) { }
        @Override public void bindAllApplications(GroupStore groups, ArrayList<ItemDisplay> apps) { this.apps = apps; }
        @Override public void bindDeepShortcutMap(WidgetMap<AppLaunchKey, String> deepShortcuts) { }
        /**
         * end is exclusive, so bindItems(list, 0, 2, ...) adds two items; startBinding clears the
         * list so a new load does not add to the old one.
         */
        @Override public void bindItems(ArrayList<IconCache> list, int start, int end, boolean forceAnimateIcons) { items.addAll(list.subList(start, end)); }
        @Override public void bindWidgetsRestored(ArrayList<LauncherAppWidgetInfo> widgets) { }
        @Override public void onPageBoundSynchronously(int page) { }
        @Override public void bindAppsUpdated(ArrayList<ItemDisplay> apps) { }
        @Override public void startBinding() { items.clear(); }
        @Override public void finishBindingItems() { finished = true; }
        @Override public void bindAllWidgets(WidgetMap<PackageUser, HomeWidgetProvider> widgets) { }
        @Override public void notifyWidgetProvidersChanged() { }
        @Override public void bindFolders(LongSparseArray<FolderInfo> folders) { this.folders = folders; }
        @Override public void bindAppsRemoved(ArrayList<ItemDisplay> removedApps) { }
        @Override public void bindInstallSessionUpdated(String packageName) { }
        @Override public void bindShortcutsChanged(List<IconCache> updated, List<IconCache> removed, ProfileHandle user) { }
        @Override public void bindComponentsRemoved(Set<String> packageNames, ArrayList<ItemDisplay> apps, ProfileHandle user, int reason) { removedPackages = packageNames; }
    }
}
