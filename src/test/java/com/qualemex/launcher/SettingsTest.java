/*
 * Drives the launcher's settings screens under Robolectric and checks what each change does to
 * stored preferences, to open dialogs and to a running launcher. Before each test the apps are
 * installed and the home screen rows saved, and DayNightManager's process-wide instance is
 * replaced before and after every test. Each test starts the launcher through LauncherDriver, then
 * opens SettingsActivity with a target extra or at its top level. The helpers open, openRow, row
 * and click find the shown screen by the fragment tag "SETTINGS_FRAGMENT" and tap rows through
 * Preference.performClick. After each tap, dialog button or pause, LauncherDriver.runFor is called
 * so the resulting work runs before the assertions.
 */
package com.qualemex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import android.preference.PreferenceManager;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import com.qualemex.launcher.preferences.DockBackgroundSettingsActivity;
import com.qualemex.launcher.preferences.SettingsActivity;
import com.qualemex.tesladirect.ChangeLogDialog;
import com.qualemex.tesladirect.DirectLicensingEnterCode;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatusBarManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import licenceserver.LicenceServer;
import updateserver.UpdateServer;

import app.launcher.BadgePrefs;
import app.launcher.ColorPickerDialog;
import app.launcher.DayNightManager;
import app.launcher.ShapeStyle;
import app.launcher.LauncherPrefs;

/** The settings screens, opened as the launcher opens them, and what they change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set in saveHomeScreen to the Robolectric application and read by the tests for strings,
     * default SharedPreferences and system services.
     */
    private Context context;

    /**
     * DayNightManager lives for the process, and the settings screens a test leaves open still
     * listen to it: each test starts and ends with a new one, as a new process has.
     */
    @Before
    @After
    public void newDayNightManager() throws Exception {
        // DayNightManager's no-argument constructor is not public, so it is fetched by reflection
        // and made accessible before a new instance is built.
        final java.lang.reflect.Constructor<DayNightManager> fresh = DayNightManager.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        // The static field named instance is overwritten with the new object; setting a static
        // field through reflection takes null as its target.
        final java.lang.reflect.Field instance = DayNightManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, fresh.newInstance());
    }

    @Before
    public void saveHomeScreen() {
        // The application context is taken before the apps are installed, because installApps and
        // save both write through its PackageManager and ContentResolver.
        context = RuntimeEnvironment.getApplication();
        // Apps go in first so that the intents in the saved rows name activities that exist.
        SavedHomeScreen.installApps(context);
        SavedHomeScreen.save(context);
    }

    /** Opens the settings as the launcher's settings action does, at the target given. */
    private static ActivityController<SettingsActivity> open(String target) {
        // setup() takes the activity through create, start and resume, so the fragment for the
        // target is attached when this returns; a null target is what the tests use for the
        // top-level list.
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent().setComponent(SettingsActivity.componentName).putExtra("target", target)).setup();
    }

    private static Preference row(SettingsActivity settings, String key) {
        // Each settings screen is looked up by the same tag, so after openRow has replaced the
        // fragment this finds the inner screen rather than the top level.
        final PreferenceFragment shown = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentByTag("SETTINGS_FRAGMENT");
        return shown.findPreference(key);
    }

    /** Taps the row of the screen shown, as a tap on its list item does. */
    private static void click(SettingsActivity settings, String key) {
        final PreferenceFragment shown = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentByTag("SETTINGS_FRAGMENT");
        // performClick with the enclosing PreferenceScreen is the path a list tap takes, so change
        // listeners and dialog-opening code run as they would for a user.
        shown.findPreference(key).performClick(shown.getPreferenceScreen());
        // Each tap is followed by 100 ms of main-thread running, so dialogs and listeners the tap
        // set off are in place when the caller looks.
        LauncherDriver.runFor(100);
    }

    /**
     * Off, On, Auto and Custom (both times picked in the two time dialogs) each rebuild the
     * settings when the computed mode changes and, on leaving them, the launcher, in the mode DayNightManager computes.
     */
    @Test
    public void nightModeRebuildsSettingsAndLauncher() throws Exception {
        // The launcher starts before the settings so its activity can be checked for recreation
        // once the settings are left.
        final ActivityController<NovaLauncher> launcher = LauncherDriver.start();
        // The first launcher instance is kept to compare by identity after the settings pause.
        final NovaLauncher old = launcher.get();
        final ActivityController<SettingsActivity> settings = open("night_mode");
        // Tapping the auto-drawer switch must store true in LauncherPrefs, which the next
        // assertion reads back.
        click(settings.get(), "night_mode_auto_drawer");
        assertTrue(LauncherPrefs.getInstance().nightModeAutoDrawer.get());
        for (String mode : new String[]{"ALWAYS", "NEVER", "AUTO", "CUSTOM"}) {
            // The activity before the change is kept, because a change of night mode replaces the
            // controller's activity with a new instance.
            final SettingsActivity before = settings.get();
            final boolean wasNight = DayNightManager.getInstance().isNightMode();
            final Preference list = row(before, "_night_mode");
            // The list row's change listener is called directly with each value, as picking that
            // entry in its dialog would do.
            list.getOnPreferenceChangeListener().onPreferenceChange(list, mode);
            LauncherDriver.runFor(100);
            if ("CUSTOM".equals(mode)) {
                // CUSTOM opens two time dialogs in turn, the first for sunset and the second for
                // sunrise, each answered by pickTime.
                pickTime(before, "21:30");
                pickTime(before, "06:15");
                // Times are stored as minutes since midnight: 21:30 gives 21 × 60 + 30 = 1290, and
                // 06:15 gives 6 × 60 + 15 = 375.
                assertEquals(21 * 60 + 30, (int) LauncherPrefs.getInstance().nightModeCustomSunset.get());
                assertEquals(6 * 60 + 15, (int) LauncherPrefs.getInstance().nightModeCustomSunrise.get());
            }
            assertEquals(mode, PreferenceManager.getDefaultSharedPreferences(context).getString("night_mode", ""));
            final boolean night = DayNightManager.getInstance().isNightMode();
            // For NEVER this requires day, for ALWAYS it requires night, and for AUTO and CUSTOM
            // it reduces to night == night, leaving the result to DayNightManager.
            assertEquals(!"NEVER".equals(mode) && ("ALWAYS".equals(mode) || night), night);
            // The settings activity must be a new instance exactly when the computed mode flipped:
            // ALWAYS after a day start recreates it, and NEVER after ALWAYS recreates it again.
            assertEquals(night != wasNight, before != settings.get());
            assertEquals(night, isNight(settings.get()));
        }
        // Pausing the settings is the point at which the launcher applies the mode, so it must
        // come after every change in the loop.
        settings.pause();
        LauncherDriver.runFor(100);
        // The launcher must have been rebuilt, not reused, for the new configuration to reach it.
        assertNotSame(old, launcher.get());
        assertEquals(DayNightManager.getInstance().isNightMode(), isNight(launcher.get()));
    }

    private static boolean isNight(android.app.Activity activity) {
        // Only the night bits of uiMode are compared, so other uiMode bits such as the device type
        // do not affect the answer.
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Sets the time on the open time dialog and presses its OK button. */
    private static void pickTime(SettingsActivity settings, String time) {
        // The library's time dialog is found by the fragment tag it is shown under, on the
        // settings activity's fragment manager.
        final TimePickerDialog dialog = (TimePickerDialog) settings.getFragmentManager()
                .findFragmentByTag("timepickerdialog");
        // For "21:30" the split gives ["21", "30"], which become Timepoint(21, 30) on the radial
        // picker.
        final String[] parts = time.split(":");
        ((RadialPickerLayout) dialog.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
                .setTime(new Timepoint(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
        // Pressing OK delivers the picked time to the settings' listener; without it nothing is
        // stored.
        dialog.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        LauncherDriver.runFor(100);
    }

    /** Opens the top-level row with this title, as a tap on it does, and returns the activity. */
    private static SettingsActivity openRow(ActivityController<SettingsActivity> settings, String title) {
        // The fragment is looked up again on every call, so after a back press this is the
        // top-level list once more.
        final PreferenceFragment top = (PreferenceFragment) settings.get().getFragmentManager()
                .findFragmentByTag("SETTINGS_FRAGMENT");
        final android.preference.PreferenceScreen screen = top.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            // Titles are CharSequence, so contentEquals compares the text and not the object.
            if (title.contentEquals(screen.getPreference(i).getTitle())) {
                screen.getPreference(i).performClick(screen);
            }
        }
        // The row's click schedules a fragment transaction; running it now lets row and click find
        // the inner screen under the same tag.
        settings.get().getFragmentManager().executePendingTransactions();
        LauncherDriver.runFor(100);
        // Returned from the controller, because the settings activity a tap leads to can be a
        // different instance.
        return settings.get();
    }

    /** The dialog a row opened, closed with its positive button. */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Positive-button listeners store their values, which the callers then read from
        // SharedPreferences.
        LauncherDriver.runFor(100);
    }

    /**
     * List rows show their choice; the dock's icon row previews the picked columns and its
     * Cancel keeps the stored count; the desktop grid keeps its subgrid switch and the folder row its
     * animation.
     */
    @Test
    public void listRowsShowChoiceAndPickersWork() throws Exception {
        // Started only so the settings have a running launcher to report to; its controller is not
        // used here.
        LauncherDriver.start();
        final ActivityController<SettingsActivity> settings = open(null);
        // The dock screen's height-margin row must show the label of its stored choice, "Medium",
        // not the raw stored value.
        SettingsActivity activity = openRow(settings, context.getString(R.string.preference_header_dock));
        assertEquals("Medium",
                row(activity, "dock_height_margin").getSummary().toString());
        // The column dialog's preview view draws one rectangle per dock column through
        // Canvas.drawRect.
        click(activity, "dock_grid_cols");
        final View preview = ShadowDialog.getLatestDialog().findViewById(R.id.preview);
        final int[] cells = new int[1];
        // The preview is laid out at 500 × 100 by hand because the dialog is never measured in
        // this test.
        preview.layout(0, 0, 500, 100);
        // The canvas subclass only counts drawRect calls and draws nothing, so the count equals
        // the columns previewed.
        preview.draw(new Canvas(Bitmap.createBitmap(500, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(Rect rect, Paint paint) {
                cells[0]++;
            }
        });
        // Five rectangles mean the preview shows five columns, the count that is stored and read
        // back below.
        assertEquals(5, cells[0]);
        confirm();
        // Another count picked, then Cancel tapped: the stored count stays.
        click(activity, "dock_grid_cols");
        ((android.widget.NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberpicker)).setValue(3);
        // Cancel is found by its visible text in the dialog's window, which is why the check below
        // also asks that it is shown.
        final View cancel = LauncherDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                context.getString(R.string.cancel));
        assertTrue("The dialog shows no Cancel button", cancel != null && cancel.isShown());
        cancel.performClick();
        LauncherDriver.runFor(100);
        // The picker was set to 3 before Cancel, yet 5 is still stored, so the picker value is
        // written only on confirm.
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(context).getInt("dock_grid_cols", 0));

        // Back returns to the top-level list before the next header is opened.
        activity.onBackPressed();
        activity = openRow(settings, context.getString(R.string.preference_header_desktop));
        click(activity, "desktop_grid");
        ((android.widget.Checkable) ShadowDialog.getLatestDialog().findViewById(R.id.checkbox)).setChecked(false);
        confirm();
        // Unticking the subgrid box and confirming must store false; the default of true passed
        // here would make a missing write fail the test.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("desktop_grid_subgrid", true));

        activity.onBackPressed();
        activity = openRow(settings, context.getString(R.string.preference_header_folders));
        click(activity, "folder_animation");
        final android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // The first entry of the animation list is the one expected to store ZOOM and to show the
        // zoom label as the row's summary.
        list.performItemClick(null, 0, 0);
        confirm();
        assertEquals("ZOOM", PreferenceManager.getDefaultSharedPreferences(context).getString("folder_animation", ""));
        assertEquals(context.getString(R.string.drawer_animation_zoom), row(activity, "folder_animation").getSummary().toString());

        activity.onBackPressed();
        activity = openRow(settings, context.getString(R.string.preference_header_drawer));
        // The landscape column count is removed first, so its presence afterwards shows the dialog
        // wrote it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("drawer_app_grid_land_cols").commit();
        click(activity, "drawer_app_grid");
        ((android.widget.Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.orientation_spinner)).setSelection(1);
        LauncherDriver.runFor(100);
        confirm();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).contains("drawer_app_grid_land_cols"));
        // Unset, the drawer buttons' dialog ticks those the drawer shows: ticking the store keeps them,
        // and the row shows the three.
        click(activity, "drawer_menu_action_set");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView().getChildAt(1).performClick();
        confirm();
        // After one tap on the second list item the stored set holds the three values; the row
        // summary lists the matching labels in alphabetical order.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("MARKET", "MENU", "SEARCH")),
                PreferenceManager.getDefaultSharedPreferences(context).getStringSet("drawer_menu_action_set", null));
        assertEquals("Menu, Play Store, Search", row(activity, "drawer_menu_action_set").getSummary().toString());
    }

    /**
     * Look & feel > Hide clock offers On the default page: the launcher then hides the status bar
     * clock on its default page and shows it on another. The row shows on Android 8.0 and older,
     * to a system app holding the status bar permission, which the test makes the launcher.
     */
    @Test
    public void hideClockOnDefaultPage() throws Exception {
        // The launcher's application info is given the system flag, one of the two conditions for
        // the hide-clock row to show.
        context.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.STATUS_BAR");
        // The static statusBarPermission field is cleared, so NotificationClockMode computes it
        // under the permission granted just above.
        ReflectionHelpers.setStaticField(BadgePrefs.SettingsTypes.NotificationClockMode.class, "statusBarPermission", null);
        final ActivityController<NovaLauncher> launcher = LauncherDriver.start();
        // SDK_INT is lowered to O only while the settings open and the row is tapped, since the
        // row shows on 8.0 and older.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        final SettingsActivity lookFeel = openRow(open(null), context.getString(R.string.preference_header_lookfeel));
        click(lookFeel, "notification_bar_hide_clock");
        final android.widget.ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 3 is the choice the later assertions expect to be On the default page; the
        // adapter's own view is passed, as a real tap would pass it.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        LauncherDriver.runFor(100);
        // A later SDK level is set back before the launcher resumes, so only the settings screen
        // ran at O.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);

        // Pause then resume makes the launcher reapply the clock setting on its default page.
        launcher.pause().resume();
        final ShadowStatusBarManager statusBar = Shadow.extract(context.getSystemService(Context.STATUS_BAR_SERVICE));
        // On page 0 the clock is disabled; moving to page 1 must clear every disable flag back to
        // 0.
        assertEquals(ShadowStatusBarManager.DISABLE_CLOCK, statusBar.getDisableFlags());
        launcher.get().getWorkspace().setCurrentPage(1);
        assertEquals(0, statusBar.getDisableFlags());
        // Cleared again at the end, as at the start, so a later test meets the field the same way
        // this one did.
        ReflectionHelpers.setStaticField(BadgePrefs.SettingsTypes.NotificationClockMode.class, "statusBarPermission", null);
    }

    /**
     * Folders before apps is a switch behind the licence check: without the licence a tap shows
     * the upsell and leaves it on; with the licence a tap turns the drawer's folders-first order off.
     */
    @Test
    public void foldersBeforeAppsSwitchBehindLicence() throws Exception {
        LauncherDriver.start();
        SettingsActivity drawer = openRow(open(null), context.getString(R.string.preference_header_drawer));
        click(drawer, "drawer_folders_before_apps");
        // Without the licence the tap shows the upsell dialog, and the switch beneath must remain
        // checked.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((android.preference.TwoStatePreference) row(drawer, "drawer_folders_before_apps")).isChecked());
        // The second half differs from the first only by this stored value, which the test treats
        // as holding the licence, and by a new launcher start.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("1", 1).commit();
        LauncherDriver.start();
        drawer = openRow(open(null), context.getString(R.string.preference_header_drawer));
        // The list shows the row once Advanced is expanded.
        row(drawer, "drawer_folders_before_apps").getView(null, new android.widget.FrameLayout(drawer));
        // With the licence the same tap must turn drawerFoldersFirst off in the shared defaults.
        click(drawer, "drawer_folders_before_apps");
        assertFalse(app.launcher.BadgePrefs.DEFAULT.drawerFoldersFirst);
    }

    /** Swipe down to search shows on while unset, as the drawer treats it, and opening the row's screen keeps it on. */
    @Test
    public void pullToSearchRowShowsDrawersDefault() throws Exception {
        LauncherDriver.start();
        final SettingsActivity drawer = openRow(open(null), context.getString(R.string.preference_header_drawer));
        // The switch shows checked with nothing stored, and BadgePrefs.DEFAULT must agree, so the
        // row and the drawer read the same default.
        assertTrue(((android.preference.TwoStatePreference) row(drawer, "drawer_pull_to_search")).isChecked());
        assertTrue(app.launcher.BadgePrefs.DEFAULT.drawerPullToSearch);
    }

    /** The settings stand in the launchable apps and title their toolbar after the screen shown. */
    @Test
    public void settingsAreLaunchableAndTitled() throws Exception {
        final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        boolean listed = false;
        for (android.content.pm.ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
            // The |= keeps listed true once any resolved activity is SettingsActivity, whatever
            // follows it.
            listed |= SettingsActivity.class.getName().equals(info.activityInfo.name);
        }
        assertTrue(listed);
        LauncherDriver.start();
        final ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(main).setComponent(SettingsActivity.componentName)).setup();
        // The top-level title is the app's settings name; opening a header changes it and back
        // restores it.
        assertEquals(context.getString(R.string.nova_settings), settings.get().getSupportActionBar().getTitle());
        openRow(settings, context.getString(R.string.preference_header_dock));
        assertEquals(context.getString(R.string.preference_header_dock), settings.get().getSupportActionBar().getTitle());
        settings.get().onBackPressed();
        assertEquals(context.getString(R.string.nova_settings), settings.get().getSupportActionBar().getTitle());
    }

    /** Without the licence a paid gesture row shows the upsell and opens no action picker. */
    @Test
    public void paidGestureShowsUpsellWithoutLicence() throws Exception {
        LauncherDriver.start();
        final SettingsActivity settings = open("gestures").get();
        // The bound gesture is read before the tap so the test can show that the upsell left it
        // unchanged.
        final String bound = PreferenceManager.getDefaultSharedPreferences(context).getString("gesture_swipe_down", null);
        click(settings, "gesture_swipe_down");
        final MaterialDialog upsell = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(upsell.isShowing());
        assertEquals(context.getString(R.string.nova_prime), upsell.getTitleView().getText().toString());
        // No activity was started, so the action picker never opened.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(bound, PreferenceManager.getDefaultSharedPreferences(context).getString("gesture_swipe_down", null));
    }

    /** The dock background row's colour, transparency and shape show on the preview, then on the dock. */
    @Test
    public void dockBackgroundShowsOnPreviewThenDock() throws Exception {
        final ActivityController<NovaLauncher> launcher = LauncherDriver.start();
        final ActivityController<SettingsActivity> settings = open(null);
        final SettingsActivity dockScreen = openRow(settings, context.getString(R.string.preference_header_dock));
        click(dockScreen, "dock_background");
        // The dock background row starts an activity; its intent is taken from the shadow and
        // built by hand, since Robolectric does not start it.
        final Intent started = shadowOf(dockScreen).getNextStartedActivity();
        final ActivityController<DockBackgroundSettingsActivity> controller =
                Robolectric.buildActivity(DockBackgroundSettingsActivity.class, started).setup();
        final DockBackgroundSettingsActivity screen = controller.get();
        screen.findViewById(R.id.select_color).performClick();
        LauncherDriver.runFor(100);
        ((ColorPickerDialog) screen.getFragmentManager().findFragmentByTag("color_picker")).onColorSelected(0xFF336699);
        ((android.widget.SeekBar) screen.findViewById(R.id.transparency)).setProgress(51);
        ((android.widget.RadioButton) screen.findViewById(R.id.shape_rect)).setChecked(true);
        final ShapeStyle preview = (ShapeStyle) screen.findViewById(R.id.footer_background).getBackground();
        // Progress 51 on the transparency bar goes with an expected alpha of 0xCC, which is 204 =
        // 255 − 51, put on top of the chosen 0x336699.
        assertEquals(0xCC336699, preview.getColor());

        // Pausing and stopping the screen is when its values are stored, so the shape is read only
        // after this.
        controller.pause().stop();
        assertEquals("RECT", PreferenceManager.getDefaultSharedPreferences(context).getString("dock_shape", ""));
        // The dock picks up the colour later, so the main thread is run until its background
        // carries the same 0xCC336699.
        waitUntil(() -> ((ShapeStyle) launcher.get().getHotseat().getBackground()).getColor() == 0xCC336699);
    }

    /** About lists the build's libraries with their licence text; a row opens its licence. */
    @Test
    public void aboutListsLicences() throws Exception {
        LauncherDriver.start();
        final ActivityController<SettingsActivity> settings = open(null);
        final SettingsActivity activity = openRow(settings, context.getString(R.string.preference_header_about));
        final PreferenceFragment about = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        final android.preference.PreferenceScreen screen = about.getPreferenceScreen();
        Preference okhttp = null;
        // The loop keeps the last row titled OkHttp; its summary must hold the licence name.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if ("OkHttp".contentEquals(screen.getPreference(i).getTitle())) {
                okhttp = screen.getPreference(i);
            }
        }
        assertTrue(okhttp.getSummary().toString().contains("Apache License, Version 2.0"));
        // Tapping the row starts an ACTION_VIEW intent on the licence's public text, which the
        // shadow application records.
        okhttp.performClick(screen);
        final Intent licence = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, licence.getAction());
        assertEquals("https://www.apache.org/licenses/LICENSE-2.0", licence.getDataString());
    }

    /**
     * The upsell's licence link opens the code entry; a filled form goes to the licence
     * server's stand-in, whose refusal the screen shows, and nothing unlocks.
     */
    @Test
    public void licenceEntryShowsRefusal() throws Exception {
        // The local licence server is closed by try-with-resources even when an assertion fails.
        try (LicenceServer server = new LicenceServer()) {
            LauncherDriver.start();
            // The licensing_server preference points the code entry screen at the local server's
            // url.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("licensing_server", server.url()).commit();
            final SettingsActivity settings = open("gestures").get();
            click(settings, "gesture_swipe_down");
            final MaterialDialog upsell = (MaterialDialog) ShadowDialog.getLatestDialog();
            final android.widget.TextView teaser = (android.widget.TextView) upsell.getCustomView();
            final android.text.Spanned text = (android.text.Spanned) teaser.getText();
            // The upsell's text carries a clickable link; calling the first ClickableSpan's
            // onClick is the tap that opens the code entry.
            text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(teaser);
            final Intent entry = shadowOf(settings).getNextStartedActivity();
            final DirectLicensingEnterCode screen = Robolectric.buildActivity(DirectLicensingEnterCode.class, entry).setup().get();
            ((android.widget.TextView) screen.findViewById(R.id.email)).setText("user@mail.example");
            ((android.widget.TextView) screen.findViewById(R.id.code)).setText("1234-5678");
            // OK sends the form on another thread; the loop below runs the main thread for up to
            // 200 rounds of 10 ms, stopping once a toast appears.
            screen.findViewById(R.id.okay).performClick();
            for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(10);
                LauncherDriver.runFor(10);
            }
            // The first request the server received must carry the e-mail entered in the form.
            assertTrue(server.requests.get(0).contains("user@mail.example"));
            assertEquals(context.getString(R.string.tesladirect_check_and_try_again), ShadowToast.getTextOfLatestToast());
            // After the refusal neither the unread-count feature nor the stored nova_prime flag is
            // on.
            assertFalse(BadgePrefs.DEFAULT.unreadCountActive);
            assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("nova_prime", false));
        }
    }

    /** Runs the main thread until the condition holds, while other threads answer. */
    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of a 10 ms sleep and 10 ms of main-thread work; a false condition
        // then fails the assertion below rather than hanging the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            LauncherDriver.runFor(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The version row's change log shows the installed version, and the latest version and
     * its log from the update server's stand-in; "update" on the beta channel requests the
     * download; with the stand-in down it shows the code's no-connection text.
     */
    @Test
    public void changeLogAsksUpdateServer() throws Exception {
        LauncherDriver.start();
        final SettingsActivity about = openRow(open(null), context.getString(R.string.preference_header_about));
        final Intent version;
        // The update server answers from the files under ../stubs/update-server and closes when
        // this block ends.
        try (UpdateServer server = new UpdateServer(new java.io.File("../stubs/update-server"))) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("update_server", server.url()).commit();
            click(about, "version");
            // The version row starts the change log activity; its intent is kept so the offline
            // check after the block can build the same screen.
            version = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            final ChangeLogDialog log = Robolectric.buildActivity(ChangeLogDialog.class, version).setup().get();
            // The latest version arrives from the server later, hence waiting on its text before
            // the other fields are checked.
            waitUntil(() -> text(log, R.id.latest_version).contains("1.1"));
            assertTrue(text(log, R.id.current_version).contains("1.0"));
            assertTrue(text(log, R.id.changelog).contains("The dock takes the chosen background"));

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Menu item 3 switches to the beta channel, and the wait below needs the server to
            // have seen two requests in all.
            shadowOf(log).clickMenuItem(3);
            waitUntil(() -> server.requests.size() == 2);
            LauncherDriver.runFor(100);
            log.findViewById(R.id.update).performClick();
            waitUntil(log::isFinishing);
            // The update tap makes the third request, at index 2, a download request for this
            // package on the public beta channel.
            assertTrue(server.requests.get(2).startsWith("/direct/download.pl?&packageName=com.qualemex.launcher&betaType=public"));
            final android.app.DownloadManager downloads = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Exactly one request reached DownloadManager, so the download was queued once.
            assertEquals(1, shadowOf(downloads).getRequestCount());
        }
        // The server is closed by now, so a new change log built from the same intent must show
        // the no-connection text.
        final ChangeLogDialog offline = Robolectric.buildActivity(ChangeLogDialog.class, version).setup().get();
        waitUntil(() -> text(offline, R.id.changelog).equals(context.getString(R.string.check_internet_connection_and_try_again)));
    }

    /** Contact support is refused while empty, the dialog staying; filled, it sends a content Uri. */
    @Test
    public void contactSupportRefusesEmptyAndSendsFilled() throws Exception {
        LauncherDriver.start();
        final SettingsActivity settings = open(null).get();
        click(settings, "contact_support");
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With empty fields the positive button must leave the dialog open and put a
        // required-field error on the subject.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        LauncherDriver.runFor(100);
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.error_field_required),
                ((android.support.design.widget.TextInputLayout) dialog.findViewById(R.id.til_subject)).getError().toString());

        ((android.widget.TextView) dialog.findViewById(R.id.subject)).setText("Dock");
        ((android.widget.TextView) dialog.findViewById(R.id.body)).setText("The dock is empty.");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        LauncherDriver.runFor(100);
        assertFalse(dialog.isShowing());
        // The filled form starts a chooser; the send intent sits in its EXTRA_INTENT and the
        // attachment in EXTRA_STREAM.
        final Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        final android.net.Uri details = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", details.getScheme());
        // The attachment is a content Uri under the app's file provider authority, not a file
        // path.
        assertEquals("com.qualemex.launcher.fileprovider", details.getAuthority());
    }

    /** Labs: Debug info's shell reads a command's whole output, more than a pipe holds. */
    @Test(timeout = 60000)
    public void debugInfoShellReadsLongOutput() {
        // seq 20000 writes 108,894 bytes (9 × 2 + 90 × 3 + 900 × 4 + 9000 × 5 + 10001 × 6), more
        // than the 64 KiB a Linux pipe holds by default, so the shell must read while the command
        // runs.
        final app.launcher.Shell.Result result = new app.launcher.Shell().sh.run("seq 20000");
        assertEquals(Integer.valueOf(0), result.exitCode);
        // The expected text ends at 20000 with no final newline after it.
        assertTrue(result.output.endsWith("\n19999\n20000"));
    }

    /** Labs: Upside-down home screen turns the launcher upside down once the settings are left. */
    @Test
    public void upsideDownHomeScreen() throws Exception {
        final ActivityController<NovaLauncher> launcher = LauncherDriver.start();
        // experimental_mode is turned on first so the Labs header appears in the top-level list.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("experimental_mode", true).commit();
        final ActivityController<SettingsActivity> settings = open(null);
        click(openRow(settings, context.getString(R.string.preference_header_labs)), "upside_down");
        // Leaving the settings is when the launcher applies the change; the requested orientation
        // must then be reverse portrait.
        settings.pause();
        LauncherDriver.runFor(100);
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                launcher.get().getRequestedOrientation());
    }
}
