package com.qualemex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.FolderIcon;
import com.android.launcher3.InstallShortcutReceiver;
import com.android.launcher3.WidgetCell;
import com.android.launcher3.Workspace;
import com.qualemex.launcher.preferences.SettingsActivity;
import com.qualemex.launcher.screenoff.TimeOutActivity;
import com.qualemex.launcher.shortcut.DirectDialShortcutCreator;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.launcher.BitmapIconDrawable;
import app.launcher.FolderInfo;
import app.launcher.IntentItemInfo;
import app.launcher.ItemDisplay;
import app.launcher.LauncherAction;
import app.launcher.LauncherAppState;
import app.launcher.NamedIntent;

/**
 * The launcher actions that home-screen shortcuts, gestures and other apps' shortcuts run, the
 * shortcut pickers and bulk add whose results the launcher places, and the receivers that write
 * home-screen items while the launcher runs.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActionsTest {
    private Context context;
    /** The intent the launcher started its picker with, which the picker's result answers. */
    private Intent request;

    @Before
    public void saveHomeScreen() {
        context = RuntimeEnvironment.getApplication();
        SavedHomeScreen.save(context);
    }

    /** Saves a home-screen shortcut that runs the action, at the free cell (0, 1) of page 0. */
    private void saveActionShortcut(String title, Intent action) {
        final ContentValues values = new ContentValues();
        values.put("_id", 20);
        values.put("title", title);
        values.put("intent", action.toUri(0));
        values.put("container", -100);
        values.put("screen", 0);
        values.put("cellX", 0);
        values.put("cellY", 1);
        values.put("spanX", 1);
        values.put("spanY", 1);
        values.put("itemType", 1);
        context.getContentResolver().insert(SavedHomeScreen.FAVORITES, values);
    }

    /** Tapped home-screen shortcuts run the dock, status bar and page actions in place. */
    @Test
    public void homeScreenShortcutsRunActions() throws Exception {
        saveActionShortcut("Dock", LauncherAction.TOGGLE_DOCK.toIntent());
        final NovaLauncher launcher = LauncherDriver.start().get();
        final View shortcut = LauncherDriver.find(launcher.getWorkspace(), "Dock");
        shortcut.performClick();
        assertEquals(View.GONE, launcher.getHotseat().getVisibility());
        shortcut.performClick();
        assertEquals(View.VISIBLE, launcher.getHotseat().getVisibility());

        launcher.startActivity(LauncherAction.TOGGLE_STATUS_BAR.toIntent());
        assertTrue((launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        launcher.startActivity(LauncherAction.TOGGLE_STATUS_BAR.toIntent());
        assertFalse((launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        launcher.startActivity(LauncherAction.GOTO_SCREEN.toIntent().putExtra("PAGE_NUMBER", 1));
        LauncherDriver.runFor(1000);
        assertEquals(1, launcher.getWorkspace().getCurrentPage());

        launcher.startActivity(new Intent(LauncherAction.FIRST_ITEM_IN_FOLDER.toIntent())
                .putExtra("FOLDER_ID", SavedHomeScreen.FOLDER_ID));
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SavedHomeScreen.component("com.example.gamma"), started.getComponent());

        launcher.startActivity(LauncherAction.APP_SEARCH.toIntent());
        assertNull("the actions ran in place", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(launcher.getDragLayer().getChildAt(launcher.getDragLayer().getChildCount() - 1)
                instanceof DrawerSearchView);
    }

    /** A swipe bound to the previews shrinks the pages side by side; back returns to the page. */
    @Test
    public void gestureShowsPreviews() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("gesture_swipe_up",
                new NamedIntent("Previews", LauncherAction.SHOW_PREVIEWS.toIntent()).toUriString()).commit();
        final View dragLayer = launcher.getDragLayer();
        final float x = dragLayer.getWidth() / 2f;
        LauncherDriver.stroke(dragLayer, x, dragLayer.getHeight() * 0.6f, x, dragLayer.getHeight() * 0.2f, 4, 10);
        final Workspace workspace = launcher.getWorkspace();
        assertEquals(Workspace.State.OVERVIEW, workspace.getState());
        assertTrue(workspace.getScaleX() < 1f);
        assertEquals(1f, workspace.getPageAt(1).getAlpha(), 0f);

        launcher.onBackPressed();
        assertEquals(Workspace.State.NORMAL, workspace.getState());
        assertEquals(1f, workspace.getScaleX(), 0f);
    }

    /**
     * Gestures: a long press of the menu key starts the Long-press menu action. The row shows on
     * devices with a menu key, which the test makes this one.
     */
    @Test
    public void longPressOfMenuKeyRunsItsAction() throws Exception {
        ShadowViewConfiguration.setHasPermanentMenuKey(true);
        final NovaLauncher launcher = LauncherDriver.start().get();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("long_menu_intent",
                new NamedIntent("Beta", SavedHomeScreen.launchIntent("com.example.beta")).toUriString()).commit();
        final long down = SystemClock.uptimeMillis();
        launcher.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0));
        launcher.dispatchKeyEvent(new KeyEvent(down, down + 500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 1, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_LONG_PRESS));
        launcher.dispatchKeyEvent(new KeyEvent(down, down + 600, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 0));
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SavedHomeScreen.component("com.example.beta"), started.getComponent());
    }

    /**
     * Night mode: a drawer button takes the night drawer icon while night mode is on, with the
     * night drawer icon setting, and its own icon again once night mode ends.
     */
    @Test
    public void drawerButtonTakesNightIconAtNight() throws Exception {
        saveActionShortcut("Apps", LauncherAction.APP_DRAWER.toIntent());
        final NovaLauncher launcher = LauncherDriver.start().get();
        final BubbleTextView button = (BubbleTextView) LauncherDriver.find(launcher.getWorkspace(), "Apps");
        final Bitmap day = ((BitmapIconDrawable) button.getIcon()).getBitmap();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("night_mode_auto_drawer_icon", true)
                .putString("night_mode", "ALWAYS").commit();
        LauncherDriver.runFor(100);
        assertSame(LauncherAppState.getInstance().getSettingsCache().getAllAppsNightIcon(),
                ((BitmapIconDrawable) button.getIcon()).getBitmap());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("night_mode", "NEVER").commit();
        LauncherDriver.runFor(100);
        assertSame(day, ((BitmapIconDrawable) button.getIcon()).getBitmap());
    }

    /**
     * An action from another app's shortcut goes through NovaShortcutHandler to the running
     * launcher, which runs it; the handler finishes itself.
     */
    @Test
    public void shortcutHandlerHandsActionToLauncher() throws Exception {
        final ActivityController<NovaLauncher> controller = LauncherDriver.start();
        final ActivityController<NovaShortcutHandler> handler =
                Robolectric.buildActivity(NovaShortcutHandler.class, LauncherAction.TOGGLE_DOCK.toIntent()).setup();
        LauncherDriver.runFor(100);
        assertTrue(handler.get().isFinishing());
        final Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NovaLauncher.NOVA_COMPONENT, forwarded.getComponent());
        controller.newIntent(forwarded);
        assertEquals(View.GONE, controller.get().getHotseat().getVisibility());
    }

    /**
     * Screen off locks through the device admin where it is active; where it is not, the
     * system's prompt to activate it shows. The root way lets the screen time out.
     */
    @Test
    public void screenOffLocksOrPromptsForDeviceAdmin() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        launcher.startActivity(LauncherAction.SCREEN_OFF.toIntent());
        final Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.getAction());
        assertEquals(NovaDeviceAdminReceiver.component, prompt.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(NovaDeviceAdminReceiver.component);
        launcher.startActivity(LauncherAction.SCREEN_OFF.toIntent());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("screen_off_mode", "ROOT").commit();
        launcher.startActivity(LauncherAction.SCREEN_OFF.toIntent());
        assertEquals(new ComponentName(context, TimeOutActivity.class),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    /**
     * The system's CREATE_SHORTCUT list offers the launcher's two creators; the action picked
     * in one of them comes back to the launcher, which places it on a free cell and saves it.
     */
    @Test
    public void createdShortcutIsPlacedAndSaved() throws Exception {
        final Set<String> creators = new HashSet<>();
        for (ResolveInfo info : context.getPackageManager()
                .queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0)) {
            creators.add(info.activityInfo.name);
        }
        assertTrue(creators.containsAll(Arrays.asList(NovaShortcutCreateActivity.class.getName(),
                ActivitiesShortcutActivity.class.getName())));

        final NovaLauncher launcher = LauncherDriver.start().get();
        final Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(NovaShortcutCreateActivity.component);
        launcher.startActivityForResult(create, 1);
        final NovaShortcutCreateActivity picker = Robolectric.buildActivity(NovaShortcutCreateActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        final String title = context.getString(R.string.nova_action_show_previews);
        LauncherDriver.runFor(100);
        tapRow(LauncherDriver.find(picker.getWindow().getDecorView(), title));
        assertTrue(picker.isFinishing());
        shadowOf(launcher).receiveResult(create, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        final View placed = LauncherDriver.find(launcher.getWorkspace().getPageAt(0), title);
        assertNotNull(placed);
        LauncherDriver.waitForModel(launcher);
        try (Cursor c = context.getContentResolver().query(SavedHomeScreen.FAVORITES,
                new String[]{"container", "screen", "cellX", "cellY"}, "title = ?", new String[]{title}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(-100, c.getLong(0));
            assertEquals(0, c.getLong(1));
            assertEquals("the first free cell", 3, c.getInt(2));
            assertEquals(0, c.getInt(3));
        }
        placed.performClick();
        assertEquals(Workspace.State.OVERVIEW, launcher.getWorkspace().getState());
    }

    /** Taps the list row that shows the label. */
    private static void tapRow(View label) {
        View row = label;
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Bulk add started from the launcher, with the apps Zeta and Eta ticked. */
    private BulkAddAppActivity tickZetaAndEta(NovaLauncher launcher) throws Exception {
        final BulkAddAppActivity bulkAdd = startBulkAdd(launcher, new Intent(context, BulkAddAppActivity.class));
        tapRow(LauncherDriver.find(bulkAdd.getWindow().getDecorView(), drawerLabel(launcher, "com.example.zeta")));
        tapRow(LauncherDriver.find(bulkAdd.getWindow().getDecorView(), drawerLabel(launcher, "com.example.eta")));
        return bulkAdd;
    }

    /** Bulk add: the ticked apps go on free cells of the page in front. */
    @Test
    public void bulkAddPutsTickedAppsOnHomeScreen() throws Exception {
        installApp("com.example.zeta", "Zeta");
        installApp("com.example.eta", "Eta");
        final NovaLauncher launcher = LauncherDriver.start().get();
        final BulkAddAppActivity bulkAdd = tickZetaAndEta(launcher);
        bulkAdd.findViewById(R.id.button2).performClick();
        returnResult(launcher, bulkAdd);

        final View page = launcher.getWorkspace().getPageAt(0);
        assertNotNull(LauncherDriver.find(page, drawerLabel(launcher, "com.example.zeta")));
        assertNotNull(LauncherDriver.find(page, drawerLabel(launcher, "com.example.eta")));
        try (Cursor c = context.getContentResolver().query(SavedHomeScreen.FAVORITES,
                null, "container = -100 AND screen = 0 AND (intent LIKE ? OR intent LIKE ?)",
                new String[]{"%component=com.example.zeta/%", "%component=com.example.eta/%"}, null)) {
            assertEquals(2, c.getCount());
        }
    }

    /**
     * Bulk add is in the widget sheet of the launcher's own Settings: dropped on a free cell it is
     * started with the page's free cells, and the ticked apps go on that cell and the free cells
     * after it.
     */
    @Test
    public void bulkAddFromWidgetSheetPlacesTickedApps() throws Exception {
        installApp("com.example.zeta", "Zeta");
        installApp("com.example.eta", "Eta");
        final String settings = context.getString(R.string.nova_settings);
        saveActionShortcut(settings, new Intent(Intent.ACTION_MAIN).setClassName(context, SettingsActivity.class.getName()));
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        final NovaLauncher launcher = LauncherDriver.start().get();
        LauncherDriver.dragFromWidgetSheet(launcher, settings, context.getString(R.string.add_apps), 1, 1);
        final BulkAddAppActivity bulkAdd = showBulkAdd(launcher);
        final CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
        assertEquals("all but Alpha, Beta, Tools and Settings", page.getCountH() * page.getCountV() - 4,
                request.getIntExtra("desktopSpacesAvailable", -1));
        tapRow(LauncherDriver.find(bulkAdd.getWindow().getDecorView(), drawerLabel(launcher, "com.example.zeta")));
        tapRow(LauncherDriver.find(bulkAdd.getWindow().getDecorView(), drawerLabel(launcher, "com.example.eta")));
        bulkAdd.findViewById(R.id.button2).performClick();
        returnResult(launcher, bulkAdd);

        try (Cursor c = context.getContentResolver().query(SavedHomeScreen.FAVORITES, new String[]{"cellX", "cellY"},
                "container = -100 AND screen = 0 AND (intent LIKE ? OR intent LIKE ?)",
                new String[]{"%component=com.example.zeta/%", "%component=com.example.eta/%"}, "_id")) {
            assertEquals(2, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(1, c.getInt(1));
            assertTrue(c.moveToNext());
            assertEquals("the next cell in reading order", 2, c.getInt(0));
            assertEquals(1, c.getInt(1));
        }
    }

    /**
     * The widget sheet of the launcher's own Settings offers its shortcut makers
     * each by what it makes, not by the app's name.
     */
    @Test
    public void ownShortcutMakersAreNamedByWhatTheyMake() throws Exception {
        saveSettingsShortcut();
        final NovaLauncher launcher = LauncherDriver.start().get();
        assertNotNull(LauncherDriver.showInWidgetSheet(launcher, context.getString(R.string.nova_settings),
                context.getString(R.string.shortcut_maker_activities)));
        assertNotNull(LauncherDriver.find(launcher.getDragLayer(), context.getString(R.string.shortcut_maker_actions)));
    }

    /**
     * Direct dial is offered where a Samsung phone's contacts app makes one
     * shortcut, once, under that app's name; the launcher's sheet elsewhere has none.
     */
    @Test
    public void directDialOnlyUnderContactsOfSamsungPhone() throws Exception {
        final String settings = context.getString(R.string.nova_settings);
        final String dial = context.getString(R.string.shortcut_maker_direct_dial);
        saveSettingsShortcut();
        NovaLauncher launcher = LauncherDriver.start().get();
        assertNull(LauncherDriver.showInWidgetSheet(launcher, settings, dial));

        ShadowBuild.setManufacturer("samsung");
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        installApp("com.android.contacts", "Contacts");
        final ComponentName contact = new ComponentName("com.android.contacts", "com.android.contacts.ContactShortcut");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(contact);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(contact, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        launcher = LauncherDriver.start().get();
        assertEquals(1, launcher.getWidgetsForPackageUser(new app.launcher.PackageUser(context.getPackageName(), null)).stream()
                .filter(entry -> DirectDialShortcutCreator.class.getName().equals(entry.component.getClassName())).count());
        View group = LauncherDriver.showInWidgetSheet(launcher, settings, dial);
        while (!(group.getParent() instanceof app.launcher.WidgetsRecyclerView)) {
            group = (View) group.getParent();
        }
        assertNotNull(LauncherDriver.find(group, "Contacts"));
    }

    /** The launcher's own search bar shows its preview in the launcher's widget sheet. */
    @Test
    public void ownSearchBarEntryShowsPreview() throws Exception {
        saveSettingsShortcut();
        final NovaLauncher launcher = LauncherDriver.start().get();
        final WidgetCell bar = LauncherDriver.showInWidgetSheet(launcher, context.getString(R.string.nova_settings),
                context.getString(R.string.preference_search_bar));
        for (int i = 0; i < 100 && bar.mWidgetPreview.getDrawable() == null; i++) {
            LauncherDriver.runFor(10);
            Thread.sleep(10);
        }
        assertNotNull(bar.mWidgetPreview.getDrawable());
    }

    /** Saves the launcher's own Settings on the home screen, where its popup offers its widget sheet. */
    private void saveSettingsShortcut() {
        saveActionShortcut(context.getString(R.string.nova_settings),
                new Intent(Intent.ACTION_MAIN).setClassName(context, SettingsActivity.class.getName()));
    }

    /** Bulk add's folder button: the ticked apps go together into a new folder on a free cell. */
    @Test
    public void bulkAddFolderButtonMakesFolder() throws Exception {
        installApp("com.example.zeta", "Zeta");
        installApp("com.example.eta", "Eta");
        final NovaLauncher launcher = LauncherDriver.start().get();
        final BulkAddAppActivity bulkAdd = tickZetaAndEta(launcher);
        bulkAdd.findViewById(R.id.button1).performClick();
        returnResult(launcher, bulkAdd);

        final View folder = LauncherDriver.find(launcher.getWorkspace().getPageAt(0), context.getString(R.string.app_group_folder));
        assertTrue(folder instanceof FolderIcon);
        assertEquals(2, launcher.getFolder(((FolderInfo) folder.getTag()).id).getInfo().contents.size());
        assertNull(LauncherDriver.find(launcher.getWorkspace().getPageAt(0), drawerLabel(launcher, "com.example.zeta")));
    }

    /** Editing a folder's apps: the ticked app joins the folder, the unticked one leaves it. */
    @Test
    public void bulkEditFolderAddsAndRemovesApps() throws Exception {
        installApp("com.example.gamma", "Gamma");
        installApp("com.example.delta", "Delta");
        installApp("com.example.zeta", "Zeta");
        final NovaLauncher launcher = LauncherDriver.start().get();
        final ArrayList<ComponentName> existing = new ArrayList<>(Arrays.asList(
                SavedHomeScreen.component("com.example.gamma"), SavedHomeScreen.component("com.example.delta")));
        final BulkAddAppActivity bulkAdd = startBulkAdd(launcher, new Intent(context, BulkAddAppActivity.class)
                .putExtra("editFolder", SavedHomeScreen.FOLDER_ID).putParcelableArrayListExtra("existingApps", existing));
        tapRow(LauncherDriver.find(bulkAdd.getWindow().getDecorView(), drawerLabel(launcher, "com.example.delta")));
        tapRow(LauncherDriver.find(bulkAdd.getWindow().getDecorView(), drawerLabel(launcher, "com.example.zeta")));
        bulkAdd.findViewById(R.id.button2).performClick();
        returnResult(launcher, bulkAdd);

        final List<ComponentName> apps = new ArrayList<>();
        for (IntentItemInfo item : launcher.getFolder(SavedHomeScreen.FOLDER_ID).getInfo().contents) {
            apps.add(item.getComponentName());
        }
        assertEquals(Arrays.asList(SavedHomeScreen.component("com.example.gamma"),
                SavedHomeScreen.component("com.example.zeta")), apps);
        try (Cursor c = context.getContentResolver().query(SavedHomeScreen.FAVORITES,
                new String[]{"title"}, "container = ?", new String[]{Long.toString(SavedHomeScreen.FOLDER_ID)}, "rank")) {
            assertEquals(2, c.getCount());
        }
    }

    /**
     * With "add icon to home screen" on (the setting switches NewAppShortcutReceiver on), an app
     * installed while the launcher runs shows on its home screen.
     */
    @Test
    public void installedAppShowsOnRunningHomeScreen() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        context.getPackageManager().setComponentEnabledSetting(NewAppShortcutReceiver.component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        installApp("com.example.zeta", "Zeta");
        // The system's PACKAGE_ADDED, which Android hands to the receiver the setting enabled.
        new NewAppShortcutReceiver().onReceive(context,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.zeta")));
        assertTrue(awaitHomeScreen(launcher, SavedHomeScreen.component("com.example.zeta").flattenToShortString(), true));
    }

    /**
     * An INSTALL_SHORTCUT broadcast adds a shortcut that the running home screen shows, and one
     * without a name is ignored.
     */
    @Test
    public void installShortcutBroadcastAddsShortcut() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        // Below O the launcher state switches this receiver on; the host here is newer.
        context.getPackageManager().setComponentEnabledSetting(InstallShortcutReceiver.COMPONENT,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        final Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));
        context.sendBroadcast(new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target));
        context.sendBroadcast(new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example"));
        assertTrue(awaitHomeScreen(launcher, "example.com", true));
        assertNotNull(LauncherDriver.find(launcher.getWorkspace(), "Example"));
        try (Cursor c = context.getContentResolver().query(SavedHomeScreen.FAVORITES,
                null, "intent = ?", new String[]{target.toUri(0)}, null)) {
            assertEquals("the nameless request added nothing", 1, c.getCount());
        }
    }

    /**
     * Another app's UNINSTALL_SHORTCUT leaves a placed shortcut on Android O and later, where the
     * receiver stays off; below O the launcher switches the receiver on, and it removes the shortcut.
     */
    @Test
    public void uninstallShortcutBroadcastRemovesOnlyBelowO() throws Exception {
        final Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));
        saveActionShortcut("Example", target);
        final Intent uninstall = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example");
        final ActivityController<NovaLauncher> controller = LauncherDriver.start();
        context.sendBroadcast(uninstall);
        LauncherDriver.waitForModel(controller.get());
        try (Cursor c = context.getContentResolver().query(SavedHomeScreen.FAVORITES, null, "title = 'Example'", null, null)) {
            assertEquals(1, c.getCount());
        }

        controller.pause().stop().destroy();
        // The launcher started anew on a device below O, whose start switches the receiver on.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        final NovaLauncher launcher = LauncherDriver.start().get();
        final CountDownLatch switched = new CountDownLatch(1);
        LauncherAppState.getBackgroundHandler().post(switched::countDown);
        switched.await(5, TimeUnit.SECONDS);
        context.sendBroadcast(uninstall);
        assertTrue(awaitHomeScreen(launcher, "example.com", false));
    }

    /**
     * Waits, half a minute at most, until an item whose intent names the text is shown on a
     * home-screen page, or no longer shown; says whether that came.
     */
    private static boolean awaitHomeScreen(NovaLauncher launcher, String text, boolean shown) throws Exception {
        for (final long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; ) {
            LauncherDriver.waitForModel(launcher);
            boolean found = false;
            for (int p = 0; p < launcher.getWorkspace().getChildCount(); p++) {
                final ViewGroup items = ((CellLayout) launcher.getWorkspace().getPageAt(p))
                        .getShortcutsAndWidgets();
                for (int v = 0; v < items.getChildCount(); v++) {
                    final Object tag = items.getChildAt(v).getTag();
                    found |= tag instanceof IntentItemInfo && ((IntentItemInfo) tag).intent != null
                            && ((IntentItemInfo) tag).intent.toUri(0).contains(text);
                }
            }
            if (found == shown) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Starts BulkAddAppActivity for the launcher's result, as its picker entry does, and shows its list. */
    private BulkAddAppActivity startBulkAdd(NovaLauncher launcher, Intent intent) {
        launcher.startActivityForResult(intent, 2);
        return showBulkAdd(launcher);
    }

    /** Shows the BulkAddAppActivity that the launcher started for its result, with its list. */
    private BulkAddAppActivity showBulkAdd(NovaLauncher launcher) {
        request = shadowOf(launcher).getNextStartedActivityForResult().intent;
        final BulkAddAppActivity bulkAdd = Robolectric.buildActivity(BulkAddAppActivity.class, request).setup().get();
        LauncherDriver.runFor(100);
        return bulkAdd;
    }

    /** The label the drawer, and so the app lists, show for the app. */
    private static String drawerLabel(NovaLauncher launcher, String packageName) {
        for (ItemDisplay app : launcher.getModel().getAllApps(false)) {
            if (packageName.equals(app.getComponentName().getPackageName())) {
                return String.valueOf(app.getTitle());
            }
        }
        return null;
    }

    /** Hands the finished picker's result to the launcher and waits for the home screen to show it. */
    private void returnResult(NovaLauncher launcher, Activity picker) throws Exception {
        assertTrue(picker.isFinishing());
        shadowOf(launcher).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        LauncherDriver.waitForModel(launcher);
    }

    /** Installs an app whose launcher activity the package manager and LauncherApps list. */
    private void installApp(String packageName, String label) {
        final ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        final ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = SavedHomeScreen.component(packageName).getClassName();
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(SavedHomeScreen.component(packageName));
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(SavedHomeScreen.component(packageName), filter);
        final LauncherActivityInfo listed = ReflectionHelpers.callConstructor(
                LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(activity, null, Process.myUserHandle())));
        shadowOf(context.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), listed);
    }
}
