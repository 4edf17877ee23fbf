package com.qualemex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.LauncherApps;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher3.CellLayout;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.qualemex.launcher.drawer.PagedViewFolderIcon;
import com.qualemex.launcher.drawer.drawergroups.DrawerTabSetupActivity;
import com.qualemex.launcher.drawer.drawergroups.GroupAppListActivity;
import com.qualemex.launcher.widget.PagedViewSimple;
import com.qualemex.launcher.preferences.SettingsActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.launcher.GroupContract;
import app.launcher.GroupStore;
import app.launcher.LauncherAction;
import app.launcher.LauncherAppState;
import app.launcher.NamedIntent;

/**
 * The app drawer through NovaLauncher, started as Android starts the HOME activity, with the
 * apps that SavedHomeScreen installs.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private Context context;

    @Before
    public void saveHomeScreen() {
        context = RuntimeEnvironment.getApplication();
        SavedHomeScreen.installApps(context);
        SavedHomeScreen.save(context);
    }

    /** The labels the drawer shows, in order. */
    static List<String> labels(View root) {
        final List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The drawer's icon of the app, or fails. */
    static View icon(NovaLauncher launcher, String label) throws InterruptedException {
        View icon = LauncherDriver.find(launcher.appsView, label);
        for (int i = 0; i < 100 && icon == null; i++) {
            Thread.sleep(10);
            LauncherDriver.runFor(10);
            icon = LauncherDriver.find(launcher.appsView, label);
        }
        assertNotNull(label + " in " + labels(launcher.appsView), icon);
        return icon;
    }

    /** Taps the view, as a list row when it sits in one (the A-Z list takes taps by row). */
    static void tap(View view) {
        View child = view;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof AdapterView) {
                final AdapterView<?> list = (AdapterView<?>) parent;
                final int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
            child = (View) parent;
        }
        view.performClick();
    }

    /** Swipe up from the dock: with the setting on, a fling up that starts on the dock opens the drawer. */
    @Test
    public void swipeUpFromDockOpensDrawer() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("drawer_swipe_from_dock", true).commit();
        final NovaLauncher launcher = LauncherDriver.start().get();
        final View dragLayer = launcher.getDragLayer();
        final float x = dragLayer.getWidth() / 2f;
        final float y = dragLayer.getHeight() - launcher.getHotseat().getHeight() / 2f;
        LauncherDriver.stroke(dragLayer, x, y, x, y - dragLayer.getHeight() * 0.4f, 4, 10);
        assertTrue(launcher.findViewById(R.id.apps_customize_pane).isShown());
    }

    /**
     * A swipe up opens the drawer with every app sorted by label, whatever its case, in
     * each drawer style (letter headers in the A-Z list); a tap starts the app; back closes it.
     */
    @Test
    public void drawerShowsSortedAppsInEachStyle() throws Exception {
        SavedHomeScreen.installApp(context, "com.example.alpine", "alpine");
        final String[] styles = {"HORIZONTAL_PAGINATED", "VERTICAL", "VERTICAL_LIST"};
        final List<List<String>> expected = Arrays.asList(
                Arrays.asList("Alpha", "alpine", "Beta", "Delta", "Epsilon", "Gamma", "Phone"),
                Arrays.asList("Alpha", "alpine", "Beta", "Delta", "Epsilon", "Gamma", "Phone"),
                Arrays.asList("A", "Alpha", "alpine", "B", "Beta", "D", "Delta"));
        for (int i = 0; i < styles.length; i++) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("drawer_style", styles[i]).commit();
            final NovaLauncher launcher = LauncherDriver.start().get();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("gesture_swipe_up", new NamedIntent("Apps", LauncherAction.APP_DRAWER.toIntent()).toUriString())
                    .commit();
            final View dragLayer = launcher.getDragLayer();
            final float x = dragLayer.getWidth() / 2f;
            LauncherDriver.stroke(dragLayer, x, dragLayer.getHeight() * 0.6f, x, dragLayer.getHeight() * 0.2f, 4, 10);
            assertEquals(View.VISIBLE, launcher.findViewById(R.id.apps_customize_pane).getVisibility());
            icon(launcher, "Alpha");
            final List<String> shown = labels(launcher.appsView);
            assertEquals(styles[i], expected.get(i), shown.subList(0, Math.min(shown.size(), expected.get(i).size())));

            tap(icon(launcher, "Beta"));
            final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SavedHomeScreen.component("com.example.beta"), started.getComponent());
            launcher.onBackPressed();
            LauncherDriver.runFor(1000);
            assertEquals(View.GONE, launcher.findViewById(R.id.apps_customize_pane).getVisibility());
        }
    }

    /**
     * The drawer opens and closes with the animation chosen in its settings (here ZOOM), as long
     * as the animation speed gives (SLOW: 400 ms drawn out to 666 ms).
     */
    @Test
    public void drawerOpensAndClosesWithChosenAnimation() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("drawer_animation", "ZOOM")
                .putString("animation_speed", "SLOW").commit();
        final View pane = launcher.findViewById(R.id.apps_customize_pane);
        final View desktop = (View) launcher.getWorkspace().getParent();
        launcher.startActivity(LauncherAction.APP_DRAWER.toIntent());
        LauncherDriver.runFrames(450);
        assertTrue(pane.getScaleX() > 1f);
        LauncherDriver.runFrames(400);
        assertEquals(1f, pane.getScaleX(), 0f);
        assertEquals(0f, desktop.getAlpha(), 0f);
        launcher.onBackPressed();
        LauncherDriver.runFrames(300);
        assertEquals(View.VISIBLE, pane.getVisibility());
        LauncherDriver.runFrames(600);
        assertEquals(View.GONE, pane.getVisibility());
        assertEquals(1f, desktop.getAlpha(), 0f);
    }

    /**
     * The drawer's bar shows the buttons ticked in the drawer settings: without SEARCH no search
     * button; the store button opens the store; the menu button's overflow menu leads to the
     * launcher settings.
     */
    @Test
    public void drawerBarShowsChosenButtons() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet("drawer_menu_action_set", new HashSet<>(Arrays.asList("MARKET", "MENU"))).commit();
        final NovaLauncher launcher = LauncherDriver.start().get();
        launcher.startActivity(LauncherAction.APP_DRAWER.toIntent());
        assertEquals(View.GONE, launcher.findViewById(R.id.drawer_search_button).getVisibility());
        launcher.findViewById(R.id.drawer_market_button).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_APP_MARKET));
        launcher.findViewById(R.id.drawer_menu_button).performClick();
        final ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(context.getString(R.string.nova_settings), menu.getAdapter().getItem(0));
        menu.performItemClick(null, 0, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With folders sorted first (the setting's default) the drawer folders come before the apps,
     * in the A-Z list under their Folders header, and in the scrolling grid; switched off, the
     * grid shows them after the apps.
     */
    @Test
    public void drawerFoldersFollowSortSetting() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("drawer_style", "VERTICAL_LIST").commit();
        NovaLauncher launcher = LauncherDriver.start().get();
        GroupStore.getInstance().insertGroup(context.getContentResolver(), "Kit", GroupContract.Groups.DrawerGroupType.FOLDER_APP_GROUP, false, null);
        launcher.startActivity(LauncherAction.APP_DRAWER.toIntent());
        icon(launcher, "Kit");
        assertEquals(Arrays.asList("Folders", "Kit", "A", "Alpha"), labels(launcher.appsView).subList(0, 4));

        for (boolean first : new boolean[] {true, false}) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("drawer_style", "VERTICAL")
                    .putBoolean("drawer_folders_before_apps", first).commit();
            launcher = LauncherDriver.start().get();
            launcher.startActivity(LauncherAction.APP_DRAWER.toIntent());
            icon(launcher, "Kit");
            final List<String> shown = labels(launcher.appsView);
            assertEquals(shown.toString(), first ? 0 : shown.size() - 1, shown.indexOf("Kit"));
        }
    }

    /** With the drawer's fast scroll switched off, as its settings row stores it, the A-Z list has no fast scroll bar. */
    @Test
    public void fastScrollFollowsSetting() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("drawer_style", "VERTICAL_LIST")
                .putString("drawer_fastscroll_side", "NONE").commit();
        final NovaLauncher launcher = LauncherDriver.start().get();
        launcher.startActivity(LauncherAction.APP_DRAWER.toIntent());
        icon(launcher, "Alpha");
        assertFalse(((AbsListView) launcher.appsView.getPageAt(0)).isFastScrollEnabled());
    }

    /** In the scrolling grid, longer than the screen, the fast scroll thumb shows in the theme's accent. */
    @Test
    public void gridFastScrollThumbShows() throws Exception {
        for (int i = 0; i < 40; i++) {
            SavedHomeScreen.installApp(context, "com.example.more" + i, "More " + i);
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("drawer_style", "VERTICAL").commit();
        final NovaLauncher launcher = LauncherDriver.start().get();
        launcher.startActivity(LauncherAction.APP_DRAWER.toIntent());
        icon(launcher, "Alpha");
        final int[] thumb = new int[1];
        launcher.appsView.findViewById(R.id.apps_list_view).draw(new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(android.graphics.RectF rect, float rx, float ry, android.graphics.Paint paint) {
                thumb[0] = paint.getColor();
            }
        });
        assertTrue(Integer.toHexString(thumb[0]), android.graphics.Color.alpha(thumb[0]) > 0);
    }

    /**
     * The search's New & updated page lists the apps installed this week; not Beta, installed ten
     * days ago and updated three days ago.
     */
    @Test
    public void newAndUpdatedListsRecentInstalls() throws Exception {
        final android.content.pm.PackageInfo beta = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("com.example.beta");
        beta.firstInstallTime = System.currentTimeMillis() - 10 * 86400000L;
        beta.lastUpdateTime = System.currentTimeMillis() - 3 * 86400000L;
        final NovaLauncher launcher = LauncherDriver.start().get();
        launcher.showSearch(0, 0, "");
        LauncherDriver.runFor(500);
        final List<String> shown = labels(search(launcher).findViewWithTag("NEW_UPDATED"));
        assertTrue(shown.toString(), shown.contains("Alpha"));
        assertFalse(shown.toString(), shown.contains("Beta"));
    }

    /** An app uninstalled while the launcher runs leaves the drawer. */
    @Test
    public void uninstalledAppLeavesDrawer() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        launcher.startActivity(LauncherAction.APP_DRAWER.toIntent());
        icon(launcher, "Beta");
        uninstallBeta(launcher);
        assertNotNull(LauncherDriver.find(launcher.appsView, "Alpha"));
    }

    /** Uninstalls Beta while the launcher runs and waits until it has left the drawer. */
    private void uninstallBeta(final NovaLauncher launcher) throws InterruptedException {
        shadowOf(context.getPackageManager()).removePackage("com.example.beta");
        shadowOf(context.getSystemService(LauncherApps.class)).notifyPackageRemoved("com.example.beta");
        for (int i = 0; i < 200 && LauncherDriver.find(launcher.appsView, "Beta") != null; i++) {
            LauncherDriver.runFor(10);
            Thread.sleep(10);
        }
        assertNull(LauncherDriver.find(launcher.appsView, "Beta"));
    }

    /**
     * With drawer tabs on, an app uninstalled while the launcher runs leaves the drawer and stays
     * gone after a switch to another tab and back.
     */
    @Test
    public void uninstalledAppStaysGoneAfterTabSwitch() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("drawer_enable_tabs", true).commit();
        GroupStore.getInstance().insertGroup(context.getContentResolver(), "Games", GroupContract.Groups.DrawerGroupType.TAB_APP_GROUP, false, null);
        launcher.startActivity(LauncherAction.APP_DRAWER.toIntent());
        icon(launcher, "Beta");
        uninstallBeta(launcher);
        final View tabs = launcher.findViewById(R.id.drawer_tabs);
        LauncherDriver.find(tabs, "Games").performClick();
        LauncherDriver.find(tabs, "Apps").performClick();
        LauncherDriver.runFor(100);
        icon(launcher, "Alpha");
        assertNull(labels(launcher.appsView).toString(), LauncherDriver.find(launcher.appsView, "Beta"));
    }

    /**
     * The row of the drawer settings screen, opened from the settings hub as its row does; the
     * row is gated by the paid key, so without it a tap starts nothing.
     */
    private Preference drawerSettingsRow(String key) throws Exception {
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final PreferenceFragment top = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        settings.onPreferenceStartFragment(top, top.findPreference("drawer"));
        settings.getFragmentManager().executePendingTransactions();
        final PreferenceFragment drawer = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        final Preference row = drawer.findPreference(key);
        assertTrue(row.getOnPreferenceClickListener().onPreferenceClick(row));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return row;
    }

    /** Ticks the app's row in the app list of a drawer group. */
    private static void tick(Activity list, String label) {
        final RecyclerView rows = (RecyclerView) list.findViewById(android.R.id.list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        View row = LauncherDriver.find(rows, label);
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Apps ticked on the hide apps screen (the settings row's screen) leave the drawer. */
    @Test
    public void hiddenAppsLeaveDrawer() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        final Preference row = drawerSettingsRow("hide_apps");
        final ActivityController<GroupAppListActivity> hide = Robolectric.buildActivity(GroupAppListActivity.class, row.getIntent()).setup();
        tick(hide.get(), "Beta");
        hide.pause().stop();
        LauncherDriver.runFor(100);
        launcher.startActivity(LauncherAction.APP_DRAWER.toIntent());
        icon(launcher, "Alpha");
        assertNull(LauncherDriver.find(launcher.appsView, "Beta"));
    }

    /**
     * A tab's app list that Android brings back in a new process, where the launcher has not yet
     * read the drawer groups, reads them itself and shows the tab's name.
     */
    @Test
    public void groupAppListOpensInNewProcess() throws Exception {
        LauncherDriver.start();
        GroupStore.getInstance().insertGroup(context.getContentResolver(), "Games", GroupContract.Groups.DrawerGroupType.TAB_APP_GROUP, false, null);
        final long id;
        try (Cursor c = context.getContentResolver().query(GroupContract.Groups.CONTENT_URI, new String[]{"_id"}, "title = ?", new String[]{"Games"}, null)) {
            assertTrue(c.moveToFirst());
            id = c.getLong(0);
        }
        LauncherDriver.destroyStarted();
        LauncherDriver.dropLauncherState();
        // The new process's application sets the launcher up first.
        LauncherAppState.init(context);
        final GroupAppListActivity list = Robolectric.buildActivity(GroupAppListActivity.class,
                new Intent(context, GroupAppListActivity.class).putExtra("groupId", id)).setup().get();
        assertEquals("Games", list.getSupportActionBar().getTitle());
    }

    /** The drawer search shown over the launcher, or null. */
    private static AppSearchView search(NovaLauncher launcher) {
        final ViewGroup layer = launcher.getDragLayer();
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof AppSearchView && layer.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (AppSearchView) layer.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Jobs 4 and 5: a pull down in the drawer, and the drawer's search button, open the search; back
     * closes it; typing filters with the fuzzy
     * match and a result's tap starts the app; an empty query shows the frequent and recent apps
     * in the order of the launches counted; the store button sends the query to the store.
     */
    @Test
    public void searchFiltersAndShowsCountedLaunches() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("drawer_pull_to_search", true).commit();
        final NovaLauncher launcher = LauncherDriver.start().get();
        launcher.startActivity(LauncherAction.APP_DRAWER.toIntent());
        icon(launcher, "Delta").performClick();
        icon(launcher, "Delta").performClick();
        // Time moves on between launches, as it does between a user's taps: the launches are timed
        // by the wall clock, which the looper's clock does not move.
        Thread.sleep(10);
        icon(launcher, "Gamma").performClick();
        final View drawer = launcher.appsView;
        LauncherDriver.runFor(100);
        LauncherDriver.stroke(drawer, drawer.getWidth() / 2f, drawer.getHeight() * 0.2f, drawer.getWidth() / 2f, drawer.getHeight() * 0.6f, 4, 10);
        LauncherDriver.runFor(500);
        assertNotNull(search(launcher));
        launcher.onBackPressed();
        LauncherDriver.runFor(1000);
        assertNull(search(launcher));
        launcher.findViewById(R.id.drawer_search_button).performClick();
        LauncherDriver.runFor(500);
        final AppSearchView search = search(launcher);
        assertNotNull(search);
        assertEquals(Arrays.asList("Delta", "Gamma"), labels(search.findViewWithTag("FREQUENT")));
        assertEquals(Arrays.asList("Gamma", "Delta"), labels(search.findViewWithTag("RECENT")));

        search.setSearchQuery("eps");
        LauncherDriver.runFor(100);
        final View results = search.findViewById(R.id.app_list);
        assertEquals(Arrays.asList("Epsilon"), labels(results));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // The launches above.
        }
        LauncherDriver.find(results, "Epsilon").performClick();
        assertEquals(SavedHomeScreen.component("com.example.epsilon"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());

        final View store = search.findViewById(R.id.searchbar_icon_market);
        assertEquals(View.VISIBLE, store.getVisibility());
        store.performClick();
        assertEquals("market://search?c=apps&q=eps",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        launcher.onBackPressed();
        LauncherDriver.runFor(1000);
        assertNull(search(launcher));
    }

    /** Adds a drawer group from the menu of the tab setup screen, on the page shown. */
    private static void addGroup(DrawerTabSetupActivity setup, String title) {
        shadowOf(setup).clickMenuItem(R.id.menu_add);
        setup.getFragmentManager().executePendingTransactions();
        LauncherDriver.runFor(100);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's own title bears the same id as the group's title field, which is inside its body.
        ((TextView) ((View) dialog.findViewById(R.id.type_spinner).getParent()).findViewById(R.id.title)).setText(title);
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        LauncherDriver.runFor(100);
    }

    /** Taps the group's row on the tab setup screen and ticks the apps on the app list it opens. */
    private static void pickApps(ListView groups, String title, String... labels) {
        groups.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 480, 2000);
        tap(LauncherDriver.find(groups, title));
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final ActivityController<GroupAppListActivity> list = Robolectric.buildActivity(GroupAppListActivity.class, started).setup();
        for (String label : labels) {
            tick(list.get(), label);
        }
        list.pause().stop().destroy();
        LauncherDriver.runFor(100);
    }

    /** The row of the list showing the title, laid out as on a phone screen. */
    private static View rowOf(ListView list, String title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View row = LauncherDriver.find(list, title);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Drags the row by its grabber (its start edge) to the height given in the list. */
    private static void dragRow(ListView list, String title, int toY) {
        final View row = rowOf(list, title);
        final float fromY = row.getTop() + row.getHeight() / 2f;
        LauncherDriver.stroke(list, 5, fromY, 5, toY, 4, 10);
        list.getRootView().requestLayout();
        LauncherDriver.runFor(100);
    }

    /**
     * On the tab setup screen (the settings row's screen) tabs and a folder are added, a
     * tab and the folder given two apps each, a tab moved and another dropped on the trash; the
     * drawer then shows one tab per group in that order, the tab holds its apps, and the drawer
     * folder opens with its apps.
     */
    @Test
    public void tabSetupGivesDrawerTabsAndFolders() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("drawer_style", "HORIZONTAL_PAGINATED").commit();
        final NovaLauncher launcher = LauncherDriver.start().get();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("drawer_enable_tabs", true).commit();
        final ActivityController<DrawerTabSetupActivity> controller =
                Robolectric.buildActivity(DrawerTabSetupActivity.class, drawerSettingsRow("drawer_tabs").getIntent()).setup();
        final DrawerTabSetupActivity setup = controller.get();
        addGroup(setup, "Games");
        final ListView tabs = (ListView) setup.findViewById(android.R.id.list);
        pickApps(tabs, "Games", "Alpha", "Gamma");
        addGroup(setup, "Misc");
        addGroup(setup, "Spare");
        // The rows are dragged by their grabber: Games below Misc, and Spare onto the trash.
        dragRow(tabs, "Games", rowOf(tabs, "Misc").getBottom() - 1);
        dragRow(tabs, "Spare", 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        LauncherDriver.runFor(100);
        assertEquals(Arrays.asList("Apps", "Misc", "Games"), labels(tabs));
        ((PagedViewSimple) setup.findViewById(R.id.pager)).setCurrentPage(1);
        addGroup(setup, "Kit");
        pickApps((ListView) setup.findViewById(R.id.folder_list), "Kit", "Beta", "Delta");
        controller.pause().stop();
        LauncherDriver.runFor(100);

        launcher.startActivity(LauncherAction.APP_DRAWER.toIntent());
        icon(launcher, "Epsilon");
        assertEquals(Arrays.asList("Apps", "Misc", "Games"), labels(launcher.findViewById(R.id.drawer_tabs)));
        // The tab's and the folder's apps are hidden from the Apps tab, which shows the folder.
        assertEquals(new HashSet<>(Arrays.asList("Epsilon", "Kit", "Phone")), new HashSet<>(labels(launcher.appsView)));
        assertTrue(icon(launcher, "Kit") instanceof PagedViewFolderIcon);
        icon(launcher, "Kit").performClick();
        assertNotNull(launcher.getOpenFolder());
        assertEquals(Arrays.asList("Kit", "Beta", "Delta"), labels(launcher.getOpenFolder()));
        launcher.onBackPressed();
        assertNull(launcher.getOpenFolder());

        LauncherDriver.find(launcher.findViewById(R.id.drawer_tabs), "Games").performClick();
        LauncherDriver.runFor(100);
        assertEquals(Arrays.asList("Alpha", "Gamma"), labels(launcher.appsView));

        // The hide apps screen leaves out the apps a tab hides, until "show hidden apps".
        final ActivityController<GroupAppListActivity> hide = Robolectric.buildActivity(GroupAppListActivity.class,
                drawerSettingsRow("hide_apps").getIntent()).setup();
        LauncherDriver.runFor(100);
        assertNotNull(LauncherDriver.find(hide.get().findViewById(android.R.id.list), "Epsilon"));
        assertNull(LauncherDriver.find(hide.get().findViewById(android.R.id.list), "Alpha"));
        shadowOf(hide.get()).clickMenuItem(100);
        LauncherDriver.runFor(100);
        assertNotNull(LauncherDriver.find(hide.get().findViewById(android.R.id.list), "Alpha"));
    }

    /** Job: a long press in the drawer drags the app to a free home cell, where it is saved. */
    @Test
    public void longPressDragsAppToFreeHomeCell() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("drawer_style", "HORIZONTAL_PAGINATED").commit();
        // The user works the screen by touch, as a home screen is.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        final NovaLauncher launcher = LauncherDriver.start().get();
        launcher.startActivity(LauncherAction.APP_DRAWER.toIntent());
        LauncherDriver.runFor(100);
        final long downTime = LauncherDriver.hold(launcher, HomeEditingTest.centreInDragLayer(launcher, icon(launcher, "Epsilon")));
        assertTrue(launcher.getDragController().isDragging());
        assertEquals(View.GONE, launcher.findViewById(R.id.apps_customize_pane).getVisibility());

        final float[] drop = LauncherDriver.cellPoint(launcher, (CellLayout) launcher.getWorkspace().getPageAt(0), 2.5f, 3.5f);
        LauncherDriver.touch(launcher.getDragLayer(), downTime, MotionEvent.ACTION_MOVE, drop[0], drop[1]);
        LauncherDriver.touch(launcher.getDragLayer(), downTime, MotionEvent.ACTION_UP, drop[0], drop[1]);
        LauncherDriver.waitForModel(launcher);
        assertSaved("Epsilon", 2, 3);
    }

    /**
     * In the default drawer too, the drawer gives way to the home screen while a
     * held app is dragged, the app lands on the cell under the finger, and the drawer stays closed.
     */
    @Test
    public void defaultDrawerGivesWayDuringDrag() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        final NovaLauncher launcher = LauncherDriver.start().get();
        launcher.startActivity(LauncherAction.APP_DRAWER.toIntent());
        LauncherDriver.runFor(100);
        final long downTime = LauncherDriver.hold(launcher, HomeEditingTest.centreInDragLayer(launcher, icon(launcher, "Epsilon")));
        assertTrue(launcher.getDragController().isDragging());
        assertFalse(launcher.findViewById(R.id.apps_customize_pane).isShown());

        final float[] drop = LauncherDriver.cellPoint(launcher, (CellLayout) launcher.getWorkspace().getPageAt(0), 1.5f, 2.5f);
        LauncherDriver.touch(launcher.getDragLayer(), downTime, MotionEvent.ACTION_MOVE, drop[0], drop[1]);
        LauncherDriver.touch(launcher.getDragLayer(), downTime, MotionEvent.ACTION_UP, drop[0], drop[1]);
        LauncherDriver.waitForModel(launcher);
        assertFalse(launcher.findViewById(R.id.apps_customize_pane).isShown());
        assertSaved("Epsilon", 1, 2);
    }

    /** The newest row of the app is on the first desktop page, at the cell. */
    private void assertSaved(String title, int cellX, int cellY) {
        try (Cursor c = context.getContentResolver().query(SavedHomeScreen.FAVORITES,
                new String[]{"container", "screen", "cellX", "cellY"}, "title = ?", new String[]{title}, "_id DESC")) {
            assertTrue(c.moveToFirst());
            assertEquals(-100, c.getLong(0));
            assertEquals(0, c.getLong(1));
            assertEquals(cellX, c.getInt(2));
            assertEquals(cellY, c.getInt(3));
        }
    }

    /**
     * Hidden apps stay out of the search's frequent and recent apps however often they were
     * started; with no query the store button opens the store itself.
     */
    @Test
    public void searchLeavesOutHiddenAppsAndStoreOpensWithoutQuery() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        launcher.startActivity(LauncherAction.APP_DRAWER.toIntent());
        icon(launcher, "Delta").performClick();
        icon(launcher, "Gamma").performClick();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // The launches above.
        }
        final ActivityController<GroupAppListActivity> hide = Robolectric.buildActivity(GroupAppListActivity.class,
                drawerSettingsRow("hide_apps").getIntent()).setup();
        tick(hide.get(), "Delta");
        hide.pause().stop();
        launcher.showSearch(0, 0, "");
        LauncherDriver.runFor(500);
        final AppSearchView search = search(launcher);
        assertEquals(Arrays.asList("Gamma"), labels(search.findViewWithTag("FREQUENT")));
        assertEquals(Arrays.asList("Gamma"), labels(search.findViewWithTag("RECENT")));
        search.findViewById(R.id.searchbar_icon_market).performClick();
        final Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store.hasCategory(Intent.CATEGORY_APP_MARKET));
        assertNull(store.getData());
    }
}
