/*
 * Checks how the launcher lists, binds, hosts, saves, moves and restores app widgets, driving a
 * started NovaLauncher through LauncherDriver and reading saved rows from
 * SavedHomeScreen.FAVORITES. Before each test, the apps and saved home screen are set up and two
 * providers are listed with the shadow AppWidgetManager: CLOCK at two by two cells with no
 * configure screen, and NOTES at two by one with NotesSetup. startWithClock places CLOCK under the
 * fixed widget id 7, so findWidget and the row queries can look for that id. Rows are written on a
 * worker, so awaitRows flushes before it counts. A restart shows what was saved.
 */
package com.qualemex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Workspace;
import com.android.launcher3.popup.PopupContainerWithArrow;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.launcher.HomeWidgetProvider;
import app.launcher.LauncherWidgetHostView;
import app.launcher.NovaWidgetRegistry;

/** Widgets on the home screen: listed by app, bound, hosted, saved and shown again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * The provider label is the class name, so tests find CLOCK's entry in the sheet by
     * CLOCK.getClassName().
     */
    private static final ComponentName CLOCK = new ComponentName("com.example.alpha", "com.example.alpha.ClockWidget");
    private static final ComponentName NOTES = new ComponentName("com.example.beta", "com.example.beta.NotesWidget");
    /**
     * Set again in installWidgets before each test, since JUnit builds a new instance per test.
     */
    private Context context;

    @Before
    public void installWidgets() {
        context = RuntimeEnvironment.getApplication();
        SavedHomeScreen.installApps(context);
        SavedHomeScreen.save(context);
        // Only CLOCK has no configure screen, so binding it adds it at once with no further
        // activity.
        provider(CLOCK, 2, 2, null);
        provider(NOTES, 2, 1, new ComponentName("com.example.beta", "com.example.beta.NotesSetup"));
    }

    /** The host's part: a widget provider that the system lists. */
    private void provider(ComponentName component, int cellsX, int cellsY, ComponentName configure) {
        // Built by hand and handed to the shadow manager, so the launcher sees it as an installed
        // provider.
        final AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        info.label = component.getClassName();
        info.configure = configure;
        // A layout from this app's own resources, which the provider's application info below
        // points at.
        info.initialLayout = R.layout.card_speed_bump;
        // Each cell counts as 60, so CLOCK's two cells give 120 by 120. The tests expect the
        // launcher to turn this into a span of 2 by 2.
        info.minWidth = cellsX * 60;
        info.minHeight = cellsY * 60;
        info.minResizeWidth = info.minWidth;
        info.minResizeHeight = info.minHeight;
        info.providerInfo = new android.content.pm.ActivityInfo();
        info.providerInfo.packageName = component.getPackageName();
        info.providerInfo.name = component.getClassName();
        // The copy constructor is used so that setting targetSdkVersion below leaves the app's own
        // ApplicationInfo untouched.
        info.providerInfo.applicationInfo = new android.content.pm.ApplicationInfo(context.getApplicationInfo());
        info.providerInfo.applicationInfo.targetSdkVersion = 28;
        info.providerInfo.nonLocalizedLabel = info.label;
        // Registered both in the overall list and for the current user's profile, so either kind
        // of query finds it.
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvider(info);
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvidersForProfile(Process.myUserHandle(), info);
    }

    /** The model hands the widget list to the launcher, each provider under its app. */
    @Test
    public void modelListsWidgetsByApp() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        // com.example.alpha has only CLOCK, so its list holds one provider.
        assertEquals(1, launcher.getWidgetsForPackageUser(new app.launcher.PackageUser("com.example.alpha", app.launcher.ProfileHandle.current())).size());
        boolean ownSearchBar = false;
        for (HomeWidgetProvider provider : launcher.appsView.widgets) {
            // The |= keeps the flag true once any listed provider's component is the search bar's.
            ownSearchBar |= NovaWidgetRegistry.getQuickSearchInfo().getComponent().equals(provider.component);
        }
        assertTrue(ownSearchBar);
    }

    /**
     * The popup of an app with widgets offers them: the sheet lists them with name and span; a
     * tap gives the hint to hold; a long press drags the widget to a free area, where it is added.
     */
    @Test
    public void popupWidgetsSheetListsAndDragsWidget() throws Exception {
        // With binding allowed, adding a widget needs no system bind screen.
        shadowOf(AppWidgetManager.getInstance(context)).setAllowedToBindAppWidgets(true);
        final NovaLauncher launcher = LauncherDriver.start().get();
        // The next id the host hands out is 7, which findWidget looks for at the end.
        shadowOf(launcher.getAppWidgetHost()).setAppWidgetIdToAllocate(7);
        HomeEditingTest.longPress(launcher, LauncherDriver.find(launcher.getWorkspace(), "Alpha"));
        LauncherDriver.find(PopupContainerWithArrow.getOpen(launcher), context.getString(R.string.widget_button_text)).performClick();
        // Gives the widget sheet looper time to open before its entries are looked up.
        LauncherDriver.runFor(500);
        final View name = LauncherDriver.find(launcher.getDragLayer(), CLOCK.getClassName());
        // The span text for 2 by 2 must appear, matching CLOCK's minimum size.
        assertNotNull(LauncherDriver.find(launcher.getDragLayer(), context.getString(R.string.widget_dims_format, 2, 2)));
        View cell = name;
        // Climbs from the label to its WidgetCell. With no WidgetCell above it, the climb reaches
        // a null parent and throws NullPointerException.
        while (!(cell instanceof com.android.launcher3.WidgetCell)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        // A plain tap does not add the widget; it only shows the hold hint.
        assertEquals(context.getString(R.string.long_press_widget_to_add), ShadowToast.getTextOfLatestToast());

        // A finger on the screen puts the window in touch mode, as the host does.
        org.robolectric.util.ReflectionHelpers.setField(
                org.robolectric.util.ReflectionHelpers.getField(cell, "mAttachInfo"), "mInTouchMode", true);
        // Returns true when the long click is handled, which starts the drag of the widget.
        assertTrue(cell.performLongClick());
        final CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
        final int[] inLayer = new int[2];
        final int[] layer = new int[2];
        page.getLocationInWindow(inLayer);
        launcher.getDragLayer().getLocationInWindow(layer);
        // Takes the page's offset inside the drag layer, adds its padding and one and a half
        // cells, and lands on the centre of column 1. For example, a page at 0, padding 10 and
        // cell width 100 give x = 160.
        final float x = inLayer[0] - layer[0] + page.getPaddingLeft() + page.getCellWidth() * 1.5f;
        final float y = inLayer[1] - layer[1] + page.getPaddingTop() + page.getCellHeight() * 1.5f;
        final long down = android.os.SystemClock.uptimeMillis();
        // A MOVE with no DOWN of its own, since the long click already started the drag; the drop
        // follows with the UP below.
        LauncherDriver.touch(launcher.getDragLayer(), down, android.view.MotionEvent.ACTION_MOVE, x, y);
        // Once the drag moves, the sheet is gone from the drag layer, so CLOCK's label is no
        // longer found there.
        assertNull(LauncherDriver.find(launcher.getDragLayer(), CLOCK.getClassName()));
        LauncherDriver.touch(launcher.getDragLayer(), down, android.view.MotionEvent.ACTION_UP, x, y);
        // Binding and saving finish on the model before the widget is looked for.
        LauncherDriver.waitForModel(launcher);
        assertNotNull(findWidget(launcher.getWorkspace(), 7));
    }

    /**
     * An app's shortcut maker is in its widget sheet: dropped on a free cell it is started, and
     * the shortcut it makes goes on that cell.
     */
    @Test
    public void sheetShortcutMakerPlacesShortcutWhereDropped() throws Exception {
        final ComponentName maker = new ComponentName("com.example.alpha", "com.example.alpha.Bookmark");
        // The label Bookmark is what the sheet lists and what dragFromWidgetSheet looks for.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(maker).nonLocalizedLabel = "Bookmark";
        // The ACTION_CREATE_SHORTCUT filter is what makes this activity a shortcut maker under
        // Alpha.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(maker, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        // Touch mode lets the long press in the sheet start a drag.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        final NovaLauncher launcher = LauncherDriver.start().get();
        // Dropped on cell (1, 1) of the first page.
        LauncherDriver.dragFromWidgetSheet(launcher, "Alpha", "Bookmark", 1, 1);
        final Intent create = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(maker, create.getComponent());
        // Plays the maker's answer: a shortcut named Example that opens a web address.
        shadowOf(launcher).receiveResult(create, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.com/")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example"));
        assertNotNull(LauncherDriver.find(launcher.getWorkspace().getPageAt(0), "Example"));
        // The saved row must carry the drop cell, screen 0 at (1, 1).
        awaitRows("title = 'Example' AND screen = 0 AND cellX = 1 AND cellY = 1", 1);
    }

    /** The "Shortcut" size text of a shortcut maker reads on the sheet's white. */
    @Test
    public void sheetShortcutTextReadsOnWhite() throws Exception {
        final ComponentName maker = new ComponentName("com.example.alpha", "com.example.alpha.Bookmark");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(maker).nonLocalizedLabel = "Bookmark";
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(maker, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        final NovaLauncher launcher = LauncherDriver.start().get();
        final TextView size = (TextView) LauncherDriver.find(LauncherDriver.showInWidgetSheet(launcher, "Alpha", "Bookmark"),
                context.getString(R.string.shortcut));
        // A contrast ratio of 4.5 to 1 is the WCAG threshold for normal text.
        assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast(size.getCurrentTextColor(), Color.WHITE) >= 4.5);
    }

    /**
     * Search bar in dock: set above the dock, the launcher's own search bar stands there as an
     * item of container -151; its popup's Height and Width apply at once, and Replace shows the
     * widget picked from the sheet instead, kept in the setting.
     */
    @Test
    public void dockSearchBarResizesAndIsReplaced() throws Exception {
        shadowOf(AppWidgetManager.getInstance(context)).setAllowedToBindAppWidgets(true);
        // Written before start, so the launcher reads it when it builds the dock.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dock_qsb_pos", "TOP").commit();
        final NovaLauncher launcher = LauncherDriver.start().get();
        shadowOf(launcher.getAppWidgetHost()).setAppWidgetIdToAllocate(7);
        final ViewGroup bar = launcher.findViewById(R.id.dock_qsb);
        // The bar's bottom meeting the hotseat's top puts it directly above the dock.
        assertEquals(launcher.getHotseat().getTop(), bar.getBottom());
        assertEquals(-151, ((app.launcher.IconCache) bar.getChildAt(0).getTag()).container);
        // The bar starts 56 dp tall; after Height and Width are picked below, it is 72 dp tall
        // with 24 dp side padding.
        assertEquals(app.launcher.DimenUtils.dpToPx(56), bar.getHeight());
        for (int entry : new int[]{R.string.height, R.string.width}) {
            // Each pass long-presses again, so each entry is picked from a freshly opened popup.
            HomeEditingTest.longPress(launcher, bar.getChildAt(0));
            LauncherDriver.find(PopupContainerWithArrow.getOpen(launcher), context.getString(entry)).performClick();
        }
        LauncherDriver.runFor(100);
        assertEquals(app.launcher.DimenUtils.dpToPx(72), bar.getHeight());
        assertEquals(app.launcher.DimenUtils.dpToPx(24), bar.getPaddingLeft());

        HomeEditingTest.longPress(launcher, bar.getChildAt(0));
        LauncherDriver.find(PopupContainerWithArrow.getOpen(launcher), context.getString(R.string.replace)).performClick();
        LauncherDriver.runFor(500);
        // The picker entry's text joins the label and the span text with two spaces.
        LauncherDriver.find(launcher.getDragLayer(),
                CLOCK.getClassName() + "  " + context.getString(R.string.widget_dims_format, 2, 2)).performClick();
        // The id allocated for the picked widget, 7, is kept in the dock search bar setting.
        assertEquals(7, (int) app.launcher.LauncherPrefs.getInstance().dockQsbAppwidgetId.get());
        assertTrue(bar.getChildAt(0) instanceof LauncherWidgetHostView);
    }

    /** A widget provider installed with its app while the launcher runs joins the widget list. */
    @Test
    public void installedProviderJoinsWidgetList() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        final app.launcher.PackageUser epsilon = new app.launcher.PackageUser("com.example.epsilon", app.launcher.ProfileHandle.current());
        // epsilon has no provider yet, so its list starts empty.
        assertTrue(launcher.getWidgetsForPackageUser(epsilon).isEmpty());
        provider(new ComponentName("com.example.epsilon", "com.example.epsilon.Weather"), 4, 1, null);
        // The model's package receiver is called directly with ACTION_PACKAGE_CHANGED for epsilon,
        // as if the system had sent it.
        launcher.getModel().packageReceiver.onReceive(context,
                new Intent(Intent.ACTION_PACKAGE_CHANGED, android.net.Uri.parse("package:com.example.epsilon")));
        // Polls up to 200 rounds of 10 ms of looper time plus a 10 ms sleep, stopping as soon as
        // the list fills.
        for (int i = 0; i < 200 && launcher.getWidgetsForPackageUser(epsilon).isEmpty(); i++) {
            LauncherDriver.runFor(10);
            Thread.sleep(10);
        }
        assertEquals(1, launcher.getWidgetsForPackageUser(epsilon).size());
    }

    /** An added widget is bound, hosted in a LauncherWidgetHostView, saved, and shown after a restart. */
    @Test
    public void addedWidgetIsHostedSavedAndRestored() throws Exception {
        ActivityController<NovaLauncher> controller = startWithClock();
        NovaLauncher launcher = controller.get();
        final LauncherWidgetHostView hosted = findWidget(launcher.getWorkspace(), 7);
        assertNotNull(hosted);
        // A horizontal span of 2 follows from CLOCK's 120 minimum width.
        assertEquals(2, ((CellLayout.LayoutParams) hosted.getLayoutParams()).cellHSpan);
        awaitRows("appWidgetId = 7", 1);
        // The columns are read by index in this order, so getInt(3) is itemType; spanY is fetched
        // but not checked.
        try (Cursor c = context.getContentResolver().query(SavedHomeScreen.FAVORITES,
                new String[]{"appWidgetProvider", "spanX", "spanY", "itemType"}, "appWidgetId = 7", null, null)) {
            assertTrue(c.moveToFirst());
            // The provider is stored as its flattened component string.
            assertEquals(CLOCK.flattenToString(), c.getString(0));
            assertEquals(2, c.getInt(1));
            assertEquals(4, c.getInt(3));
        }

        // The old launcher is fully torn down, so the new one shows only what it loads from the
        // saved rows.
        controller.pause().stop().destroy();
        controller = LauncherDriver.start();
        assertNotNull(findWidget(controller.get().getWorkspace(), 7));
    }

    /** Resize and padding from a hosted widget's popup are saved and kept after a reload. */
    @Test
    public void resizeAndPaddingAreSaved() throws Exception {
        ActivityController<NovaLauncher> controller = startWithClock();
        NovaLauncher launcher = controller.get();
        LauncherWidgetHostView hosted = findWidget(launcher.getWorkspace(), 7);
        // The hosted widget starts with padding; the padding entry below takes it away.
        assertTrue(hosted.getPaddingLeft() > 0);

        // Uses hold, a real touch down and up, rather than HomeEditingTest.longPress.
        hold(launcher, hosted);
        LauncherDriver.find(PopupContainerWithArrow.getOpen(launcher), context.getString(R.string.quickmenu_padding)).performClick();
        assertEquals(0, hosted.getPaddingLeft());
        hold(launcher, hosted);
        LauncherDriver.find(PopupContainerWithArrow.getOpen(launcher), context.getString(R.string.quickmenu_resize)).performClick();
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) dialog.getCustomView()).getChildAt(0)).setValue(3);
        // The dialog's number picker was set to 3; confirming saves a span of 3.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The row must also have the lowest flags bit set by the time the write is flushed.
        awaitRows("appWidgetId = 7 AND spanX = 3 AND flags & 1 = 1", 1);

        controller.pause().stop().destroy();
        launcher = LauncherDriver.start().get();
        hosted = findWidget(launcher.getWorkspace(), 7);
        // Both the span and the padding change come back from the saved row after the restart.
        assertEquals(3, ((CellLayout.LayoutParams) hosted.getLayoutParams()).cellHSpan);
        assertEquals(0, hosted.getPaddingLeft());
    }

    /**
     * Where the launcher may not bind by itself, the system's bind screen is asked first and
     * nothing is saved until it allows; a provider with a configure screen is configured then.
     */
    @Test
    public void bindScreenThenConfigureBeforeSaving() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        // Binding was never allowed in this test, so adding the widget must go through the
        // system's bind screen.
        shadowOf(launcher.getAppWidgetHost()).setAppWidgetIdToAllocate(9);
        launcher.addWidgetProvider(NOTES);
        final Intent bind = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.getAction());
        assertEquals(9, bind.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // No row with the itemType a saved widget row carries (4, as
        // addedWidgetIsHostedSavedAndRestored checks) exists while the bind screen is open.
        assertEquals(0, count("itemType = 4"));

        // Plays the user allowing the bind: the id is bound in the shadow manager, then the screen
        // reports RESULT_OK.
        shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(9, NOTES);
        shadowOf(launcher).receiveResult(bind, android.app.Activity.RESULT_OK, null);
        assertEquals(0, count("itemType = 4"));
        // Because NOTES has a configure activity, it is started next, and still nothing is saved.
        final Intent configure = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName("com.example.beta", "com.example.beta.NotesSetup"), configure.getComponent());
        shadowOf(launcher).receiveResult(configure, android.app.Activity.RESULT_OK, null);
        // The row is written only after configure returns RESULT_OK.
        awaitRows("itemType = 4", 1);
        assertNotNull(findWidget(launcher.getWorkspace(), 9));
    }

    /** A widget whose views fail to inflate shows the crash view; the launcher stays up. */
    @Test
    public void failingWidgetShowsErrorView() throws Exception {
        final NovaLauncher launcher = startWithClock().get();
        final LauncherWidgetHostView hosted = findWidget(launcher.getWorkspace(), 7);
        // Replaces the hosted widget's views; the assertion that follows expects the host to show
        // the error text.
        hosted.updateAppWidget(new RemoteViews(context.getPackageName(), 0x7f0b0fff));
        LauncherDriver.runFor(100);
        assertNotNull(LauncherDriver.find(hosted, context.getString(R.string.gadget_error_text)));
        // The failure stays inside the widget, and the activity is not finishing.
        assertFalse(launcher.isFinishing());
    }

    /** The launcher's own search bar widget goes on like the others and takes four cells by one. */
    @Test
    public void ownSearchBarWidgetTakesFourByOne() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        // The widget goes on page 1, the second page.
        launcher.getWorkspace().setCurrentPage(1);
        launcher.addWidgetProvider(NovaWidgetRegistry.getQuickSearchInfo().getComponent());
        LauncherDriver.waitForModel(launcher);
        // The search bar's background view is in the hierarchy once the model is done.
        final View bar = launcher.findViewById(R.id.qsb_base_background);
        assertNotNull(bar);
        // The search bar is saved as its own itemType, 1002, with a span of four by one.
        awaitRows("itemType = 1002", 1);
        try (Cursor c = context.getContentResolver().query(SavedHomeScreen.FAVORITES,
                new String[]{"spanX", "spanY"}, "itemType = 1002", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(4, c.getInt(0));
            assertEquals(1, c.getInt(1));
        }
    }

    /**
     * A placed widget held by its first cell and a folder, each dragged to free
     * cells, move there and are shown there after a restart.
     */
    @Test
    public void widgetAndFolderMoveToFreeCells() throws Exception {
        NovaLauncher launcher = startWithClock().get();
        final CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
        // CLOCK's first cell is (0, 1), where it was placed.
        assertTrue(page.getChildAtCell(0, 1) instanceof LauncherWidgetHostView);
        // Cell coordinates with .5 are cell centres: from the centre of (0, 1) to the centre of
        // (2, 2).
        LauncherDriver.drag(launcher, LauncherDriver.cellPoint(launcher, page, 0.5f, 1.5f),
                LauncherDriver.cellPoint(launcher, page, 2.5f, 2.5f));
        // Moves the item at (2, 0), the folder per the check below, to (3, 0).
        LauncherDriver.drag(launcher, LauncherDriver.cellPoint(launcher, page, 2.5f, 0.5f),
                LauncherDriver.cellPoint(launcher, page, 3.5f, 0.5f));
        // Both moves must reach the database before the next launcher loads from it.
        LauncherDriver.flushWrites();

        launcher = LauncherDriver.start().get();
        final CellLayout restarted = (CellLayout) launcher.getWorkspace().getPageAt(0);
        assertTrue(restarted.getChildAtCell(2, 2) instanceof LauncherWidgetHostView);
        assertTrue(restarted.getChildAtCell(3, 0) instanceof com.android.launcher3.FolderIcon);
    }

    /** Back closes the open popup, and the widget sheet, before anything else. */
    @Test
    public void backClosesPopupAndWidgetSheet() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        HomeEditingTest.longPress(launcher, LauncherDriver.find(launcher.getWorkspace(), "Alpha"));
        // The popup opened by the long press is closed first by Back.
        launcher.onBackPressed();
        assertNull(PopupContainerWithArrow.getOpen(launcher));

        HomeEditingTest.longPress(launcher, LauncherDriver.find(launcher.getWorkspace(), "Alpha"));
        LauncherDriver.find(PopupContainerWithArrow.getOpen(launcher), context.getString(R.string.widget_button_text)).performClick();
        LauncherDriver.runFor(500);
        assertNotNull(LauncherDriver.find(launcher.getDragLayer(), CLOCK.getClassName()));
        // With the sheet open, Back closes the sheet.
        launcher.onBackPressed();
        assertNull(LauncherDriver.find(launcher.getDragLayer(), CLOCK.getClassName()));
    }

    /** A finger held on the widget for the long-press time, then lifted. */
    private static void hold(NovaLauncher launcher, View widget) {
        final int[] at = new int[2];
        final int[] layer = new int[2];
        widget.getLocationInWindow(at);
        launcher.getDragLayer().getLocationInWindow(layer);
        // Centre of the widget in drag layer coordinates, since the touches are sent to the drag
        // layer.
        final float x = at[0] - layer[0] + widget.getWidth() / 2f;
        final float y = at[1] - layer[1] + widget.getHeight() / 2f;
        final long down = android.os.SystemClock.uptimeMillis();
        LauncherDriver.touch(launcher.getDragLayer(), down, android.view.MotionEvent.ACTION_DOWN, x, y);
        // 1000 ms of looper time passes while the finger is down, letting the long-press timeout
        // run out before ACTION_UP.
        LauncherDriver.runFor(1000);
        LauncherDriver.touch(launcher.getDragLayer(), down, android.view.MotionEvent.ACTION_UP, x, y);
    }


    private int count(String selection) {
        // A null projection returns all columns; only the number of matching rows is used.
        try (Cursor c = context.getContentResolver().query(SavedHomeScreen.FAVORITES, null, selection, null, null)) {
            return c.getCount();
        }
    }

    /** Rows are written on the model's worker thread: waits for it, then counts them. */
    private void awaitRows(String selection, int expected) throws InterruptedException {
        // Without the flush, rows still queued on the worker would be missed by the count.
        LauncherDriver.flushWrites();
        assertEquals(expected, count(selection));
    }

    /** The launcher started, with the Clock widget added as widget id 7 (binding allowed). */
    private ActivityController<NovaLauncher> startWithClock() throws Exception {
        // Binding is allowed before start, so adding CLOCK needs no bind screen.
        shadowOf(AppWidgetManager.getInstance(context)).setAllowedToBindAppWidgets(true);
        final ActivityController<NovaLauncher> controller = LauncherDriver.start();
        // The id is fixed after start, on the started launcher's host, so CLOCK gets id 7.
        shadowOf(controller.get().getAppWidgetHost()).setAppWidgetIdToAllocate(7);
        controller.get().addWidgetProvider(CLOCK);
        // Returns only after the model has bound and saved the widget.
        LauncherDriver.waitForModel(controller.get());
        return controller;
    }

    /**
     * Searches each page's ShortcutsAndWidgetsContainer in page order and returns the first host
     * view with the given id, or null when no page has it.
     */
    private static LauncherWidgetHostView findWidget(Workspace workspace, int appWidgetId) {
        for (int i = 0; i < workspace.getChildCount(); i++) {
            final app.launcher.ShortcutsAndWidgetsContainer container = ((CellLayout) workspace.getPageAt(i)).getShortcutsAndWidgets();
            for (int j = 0; j < container.getChildCount(); j++) {
                final View child = container.getChildAt(j);
                if (child instanceof LauncherWidgetHostView && ((LauncherWidgetHostView) child).getAppWidgetId() == appWidgetId) {
                    return (LauncherWidgetHostView) child;
                }
            }
        }
        return null;
    }
}
