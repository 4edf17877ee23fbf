package com.qualemex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.support.v4.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.android.launcher3.CellLayout;
import com.qualemex.launcher.homereset.HomeReset;
import com.qualemex.launcher.importer.LauncherImportActivity;
import com.qualemex.launcher.preferences.SettingsActivity;
import com.qualemex.launcher.preferences.fragments.BackupPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.launcher.BackupUtils;
import app.launcher.LauncherAppState;
import app.launcher.LauncherPrefs;

/**
 * Backup and restore as the user reaches them, the default-home reset, and the first run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackupTest.HomeResolvingPackageManager.class)
public class BackupTest {
    private static final ComponentName STOCK_HOME = new ComponentName("com.example.stock", "com.example.stock.Home");
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LauncherDriver.dropLauncherState();
        LauncherAppState.init(app);
        HomeResolvingPackageManager.defaultHome = null;
        OtherLauncherProvider.items = new Object[0][];
        OtherLauncherProvider.refused = false;
        // FileProvider keeps its roots in a static, which outlives the test's folders here.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Set as default home, the launcher is asked for again after restoreHome: the chooser shows. */
    @Test
    public void restoreHomeClearsDefaultHome() {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(STOCK_HOME);
        final IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(STOCK_HOME, home);
        HomeResolvingPackageManager.setDefaultHome(app, new ComponentName(app, NovaLauncher.class));
        assertEquals(NovaLauncher.class.getName(), HomeReset.findDefaultHome(app.getPackageManager()).getClassName());

        HomeReset.restoreHome(app, true);
        final Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(started.getBooleanExtra("homereset_return_to_settings", false));
        assertNull(HomeReset.findDefaultHome(app.getPackageManager()));
    }

    /** The reset screen, started to bring up the home chooser, closes behind it. */
    @Test
    public void homeResetScreenCloses() {
        assertTrue(Robolectric.buildActivity(HomeReset.class).setup().get().isFinishing());
    }

    /**
     * A backup saved to the storage location from Settings > Backup is listed under it, and its
     * Send hands a content Uri of the file; an empty name saves nothing and says nothing.
     */
    @Test
    public void backupToFileIsListedAndShared() throws Exception {
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final BackupPreferences backup = openBackupScreen("USB");
        final SettingsActivity settings = (SettingsActivity) backup.getActivity();
        final File dir = new File(Environment.getExternalStorageDirectory(), "data/com.qualemex.launcher/backup");

        createBackup(backup, "");
        assertNull(dir.listFiles());
        assertNull(ShadowToast.getLatestToast());
        createBackup(backup, "mine");
        assertTrue(new File(dir, "mine.novabackup").isFile());

        clickPreference(backup, "restore");
        final ListView list = (ListView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final View v = list.getAdapter().getView(i, null, list);
            if (LauncherDriver.find(v, "mine") != null) {
                row = v;
            }
        }
        row.findViewById(R.id.menu).performClick();
        final PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.send));
        final Intent chooser = shadowOf(settings).getNextStartedActivity();
        final Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.qualemex.launcher.fileprovider", shared.getAuthority());
        assertTrue(BackupUtils.containsPreferences(app.getContentResolver().openInputStream(shared)));
    }

    /** A backup made to the Share location goes to the chosen app as a content Uri. */
    @Test
    public void backupSharedAsContentUri() throws Exception {
        final BackupPreferences backup = openBackupScreen("SEND");
        createBackup(backup, "shared");
        final Intent chooser = shadowOf(backup.getActivity()).getNextStartedActivity();
        final Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.qualemex.launcher.fileprovider", shared.getAuthority());
        assertTrue(BackupUtils.containsPreferences(app.getContentResolver().openInputStream(shared)));
    }

    /** A backup opened from a file manager asks first, then restores the saved settings. */
    @Test
    public void openedBackupFileRestores() throws Exception {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("restore_marker", true).commit();
        final File file = new File(app.getCacheDir(), "saved.novabackup");
        BackupUtils.writeBackup(app, new FileOutputStream(file));
        prefs.edit().remove("restore_marker").commit();

        openFile(file);
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(prefs.getBoolean("restore_marker", false));
        assertEquals(NovaShortcutHandler.component, shadowOf(app).getNextStartedActivity().getComponent());
    }

    /** A backup file cut off inside its database keeps the home screen as it was, and says so. */
    @Test
    public void cutBackupFileKeepsHomeScreen() throws Exception {
        SavedHomeScreen.installApps(app);
        SavedHomeScreen.save(app);
        final int saved = count(SavedHomeScreen.FAVORITES);
        final File file = new File(app.getCacheDir(), "cut.novabackup");
        BackupUtils.writeBackup(app, new FileOutputStream(file));
        final byte[] whole = java.nio.file.Files.readAllBytes(file.toPath());
        final int db = new String(whole, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf("launcher.db");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(whole, 0, db + (whole.length - db) / 2);
        }

        openFile(file);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error restoring desktop"));
        assertEquals(saved, count(SavedHomeScreen.FAVORITES));
    }

    private int count(Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** A file that is no backup, with no other app to open it, is refused with a message. */
    @Test
    public void otherFileIsRefused() throws Exception {
        final File file = new File(app.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a backup".getBytes());
        }
        final RestoreBackupFileHandler handler = openFile(file);
        assertEquals("Can't open file", ShadowToast.getTextOfLatestToast());
        assertTrue(handler.isFinishing());
    }

    /**
     * A backup restored from a file: the launcher closes and its destroy ends the process, so
     * home, started in the next process, shows the restored layout.
     */
    @Test
    public void restoreEndsProcessAndHomeShowsRestoredLayout() throws Exception {
        SavedHomeScreen.installApps(app);
        SavedHomeScreen.save(app);
        final File file = new File(app.getCacheDir(), "layout.novabackup");
        BackupUtils.writeBackup(app, new FileOutputStream(file));
        app.getContentResolver().delete(SavedHomeScreen.FAVORITES, "title = ?", new String[]{"Beta"});
        final ActivityController<NovaLauncher> controller = LauncherDriver.start();
        assertNull(LauncherDriver.find(controller.get().getWorkspace(), "Beta"));

        openFile(file);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(controller.get().isFinishing());
        final int[] exits = {0};
        // The host's part: the process's end is refused and counted, so the test JVM lives on.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits[0]++;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            controller.pause().stop().destroy();
        } catch (RuntimeException refusedExit) {
            // The destroy ends where the process would.
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(1, exits[0]);
        assertNotNull(LauncherDriver.find(LauncherDriver.start().get().getWorkspace(), "Beta"));
    }

    /**
     * Import from the other launcher (one empty page): the first page gets the search bar
     * across its top row, four cells by one.
     */
    @Test
    public void importPutsSearchWidgetAcrossFirstPage() throws Exception {
        final NovaLauncher launcher = importFromOtherLauncher();
        ViewParent bar = launcher.getWorkspace().getPageAt(0).findViewById(R.id.qsb_base_background).getParent();
        while (!(((View) bar).getLayoutParams() instanceof CellLayout.LayoutParams)) {
            bar = bar.getParent();
        }
        final CellLayout.LayoutParams cell = (CellLayout.LayoutParams) ((View) bar).getLayoutParams();
        assertEquals(Arrays.asList(0, 0, 4, 1), Arrays.asList(cell.cellX, cell.cellY, cell.cellHSpan, cell.cellVSpan));
    }

    /**
     * Import of the other launcher's dock, whose apps sit in places 0, 3 and 4 (the one in place
     * 3 saved at cellX 0): each shows in the dock column of its place.
     */
    @Test
    public void importPutsDockItemsInTheirPlaces() throws Exception {
        SavedHomeScreen.installApps(app);
        final String[] apps = {"Alpha", "Beta", "Gamma"};
        final int[] places = {0, 3, 4};
        OtherLauncherProvider.items = new Object[apps.length][];
        for (int i = 0; i < apps.length; i++) {
            OtherLauncherProvider.items[i] = new Object[]{i + 1L, 0, -101, places[i], i == 1 ? 0 : places[i], 0,
                    SavedHomeScreen.launchIntent("com.example." + apps[i].toLowerCase()).toUri(0), apps[i]};
        }
        final NovaLauncher launcher = importFromOtherLauncher();
        for (int i = 0; i < apps.length; i++) {
            final View icon = LauncherDriver.find(launcher.getHotseat(), apps[i]);
            assertEquals(places[i], ((CellLayout.LayoutParams) icon.getLayoutParams()).cellX);
        }
    }

    /**
     * Import from another launcher whose items can't be read: the import screen says so and
     * offers no import, and a tap on Import leaves the home screen as it was.
     */
    @Test
    public void unreadableLauncherIsNotImported() throws Exception {
        SavedHomeScreen.installApps(app);
        SavedHomeScreen.save(app);
        OtherLauncherProvider.refused = true;
        pickOtherLauncherToImport();
        final MaterialDialog detail = (MaterialDialog) ShadowDialog.getLatestDialog();
        final CharSequence summary = ((TextView) detail.findViewById(R.id.textViewImportSummary)).getText();
        assertTrue(summary.toString(), summary.toString().startsWith("Security error"));
        final View importButton = detail.getActionButton(DialogAction.POSITIVE);
        assertFalse(importButton.isEnabled());
        LauncherDriver.touch(importButton, 0, MotionEvent.ACTION_DOWN, 1, 1);
        LauncherDriver.touch(importButton, 0, MotionEvent.ACTION_UP, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isShowing());
        assertNotNull(LauncherDriver.find(LauncherDriver.start().get().getWorkspace(), "Alpha"));
    }

    /**
     * With the launcher running and the other launcher installed, opens the import screen and
     * picks the other launcher there; its detail dialog is the latest dialog.
     */
    private LauncherImportActivity pickOtherLauncherToImport() throws Exception {
        LauncherDriver.start();
        final ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.google.android.apps.nexuslauncher.settings";
        provider.packageName = "com.google.android.apps.nexuslauncher";
        provider.name = OtherLauncherProvider.class.getName();
        final PackageInfo other = new PackageInfo();
        other.packageName = provider.packageName;
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = provider.packageName;
        other.applicationInfo.nonLocalizedLabel = "Other Launcher";
        other.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(other);
        Robolectric.buildContentProvider(OtherLauncherProvider.class).create(provider);

        final LauncherImportActivity importer = Robolectric.buildActivity(LauncherImportActivity.class).setup().get();
        final ListView sources = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);
        return importer;
    }

    /**
     * With the launcher running, imports from the other launcher (its provider giving
     * {@link OtherLauncherProvider#items}), as chosen on the import screen without root, and
     * starts the launcher on the result.
     */
    private NovaLauncher importFromOtherLauncher() throws Exception {
        final LauncherImportActivity importer = pickOtherLauncherToImport();
        final MaterialDialog detail = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((Checkable) detail.findViewById(R.id.checkBoxRoot)).setChecked(false);
        detail.getActionButton(DialogAction.POSITIVE).performClick();
        // The detail dialog stays, locked, while the import runs on as an AsyncTask; those run one
        // after another, so a task queued now runs once the import has ended.
        assertTrue(detail.isShowing());
        assertFalse(detail.getActionButton(DialogAction.NEGATIVE).isEnabled());
        assertFalse(detail.getActionButton(DialogAction.POSITIVE).isEnabled());
        final CountDownLatch imported = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(imported::countDown);
        assertTrue(imported.await(30, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(detail.isShowing());
        assertTrue(importer.isFinishing());
        return LauncherDriver.start().get();
    }

    /**
     * Starts what Android starts for a file manager's VIEW of the file, sent as a file of unknown
     * type, and waits for its check of the file.
     */
    private RestoreBackupFileHandler openFile(File file) throws Exception {
        final Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream");
        final ResolveInfo info = app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(RestoreBackupFileHandler.class.getName(), info.activityInfo.name);
        final RestoreBackupFileHandler handler = Robolectric.buildActivity(RestoreBackupFileHandler.class, view).setup().get();
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null && !handler.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return handler;
    }

    /** Settings > Backup, with the location last used preselected. */
    private BackupPreferences openBackupScreen(String location) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backup_location", location).commit();
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final PreferenceFragment top = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        top.onPreferenceTreeClick(top.getPreferenceScreen(), top.findPreference("backup"));
        settings.getFragmentManager().executePendingTransactions();
        return (BackupPreferences) settings.getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
    }

    /** Backup in Settings: the name typed into its dialog, then OK. */
    private static void createBackup(BackupPreferences backup, String name) {
        clickPreference(backup, "backup");
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.title)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickPreference(PreferenceFragment fragment, String key) {
        final Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /**
     * On a fresh install (not preinstalled on the system image) the app's icon opens the presets
     * wizard; Apply on its last page writes the chosen settings, marks the quickstart done and
     * recreates the launcher.
     */
    @Test
    public void appIconOpensPresetsWizardAndApplyRecreatesLauncher() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getBoolean("did_quickstart", false));
        final Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        final List<ResolveInfo> icons = app.getPackageManager().queryIntentActivities(icon, 0);
        // The settings have an icon of their own too.
        assertEquals(2, icons.size());
        assertTrue(icons.stream().anyMatch(i -> NovaShortcutHandler.class.getName().equals(i.activityInfo.name)));

        Robolectric.buildActivity(NovaShortcutHandler.class, icon.setClassName(app, NovaShortcutHandler.class.getName())).setup();
        final Intent wizard = shadowOf(app).getNextStartedActivity();
        assertEquals(PresetsActivity.class.getName(), wizard.getComponent().getClassName());
        final PresetsActivity presets = Robolectric.buildActivity(PresetsActivity.class, wizard).setup().get();
        ((Checkable) presets.findViewById(R.id.preset_radio_theme_dark)).setChecked(true);
        for (int page = 0; page < presets.mPager.getPageCount(); page++) {
            presets.findViewById(R.id.next).performClick();
            LauncherDriver.runFor(1000);
        }
        assertTrue(prefs.getBoolean("did_quickstart", false));
        assertTrue(LauncherPrefs.getInstance().darkPreset.get());
        assertTrue(presets.isFinishing());
        assertTrue(launcher.isDestroyed());
        assertNotNull(NovaLauncher.getInstance());
        assertNotSame(launcher, NovaLauncher.getInstance());
    }

    /** The host's part: the other launcher's settings provider, with one page. */
    public static class OtherLauncherProvider extends ReadOnlyProvider {
        /** Its favorites rows, in the columns of its query; none unless a test sets them. */
        static Object[][] items = {};
        /** Set, it refuses to give its favorites, as after an update that no longer lets others read them. */
        static boolean refused;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if ("workspaceScreens".equals(uri.getLastPathSegment())) {
                final MatrixCursor screens = new MatrixCursor(new String[]{"_id", "screenRank"});
                screens.addRow(new Object[]{0L, 0});
                return screens;
            }
            if (refused) {
                throw new SecurityException("Permission Denial: reading " + uri);
            }
            final MatrixCursor favorites = new MatrixCursor(new String[]{"_id", "itemType", "container", "screen", "cellX", "cellY", "intent", "title"});
            for (Object[] row : items) {
                favorites.addRow(row);
            }
            return favorites;
        }
    }

    /**
     * Android's home resolution, the host's part: a default home holds while the set of home
     * activities stays as it was when the default was chosen; with several and no default the
     * intent resolves to the system chooser.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class HomeResolvingPackageManager extends ShadowApplicationPackageManager {
        private static ComponentName defaultHome;
        private static Set<ComponentName> homesWhenChosen;

        static void setDefaultHome(Application app, ComponentName home) {
            defaultHome = home;
            homesWhenChosen = homes(app.getPackageManager().queryIntentActivities(HomeReset.createHomeIntent(), 0));
        }

        private static Set<ComponentName> homes(List<ResolveInfo> infos) {
            final Set<ComponentName> set = new HashSet<>();
            for (ResolveInfo info : infos) {
                set.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
            return set;
        }

        @Implementation
        @Override
        protected ResolveInfo resolveActivity(Intent intent, int flags) {
            if (!intent.hasCategory(Intent.CATEGORY_HOME)) {
                return super.resolveActivity(intent, flags);
            }
            final List<ResolveInfo> infos = queryIntentActivities(intent, flags);
            if (defaultHome != null && !homes(infos).equals(homesWhenChosen)) {
                defaultHome = null;
            }
            if (defaultHome == null && infos.size() > 1) {
                final ResolveInfo resolver = new ResolveInfo();
                resolver.activityInfo = new ActivityInfo();
                resolver.activityInfo.packageName = "android";
                resolver.activityInfo.name = "com.android.internal.app.ResolverActivity";
                return resolver;
            }
            for (ResolveInfo info : infos) {
                if (defaultHome == null || defaultHome.getClassName().equals(info.activityInfo.name)) {
                    return info;
                }
            }
            return null;
        }
    }
}
