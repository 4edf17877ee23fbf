package com.qualemex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.FolderIcon;
import com.android.launcher3.Workspace;
import com.qualemex.launcher.quicksearchbar.QsbFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatusBarManager;
import org.robolectric.util.ReflectionHelpers;

import app.launcher.AppItem;
import app.launcher.BadgePrefs;
import app.launcher.ColorUtils;
import app.launcher.LauncherAction;
import app.launcher.NamedIntent;

/**
 * The home screen through NovaLauncher, started as Android starts the HOME activity, on the
 * home screen that SavedHomeScreen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class NovaLauncherTest {
    private Context context;

    @Before
    public void saveHomeScreen() {
        context = RuntimeEnvironment.getApplication();
        SavedHomeScreen.installApps(context);
        SavedHomeScreen.save(context);
    }

    /** The saved pages, icons, folder and dock show, with the page indicator. */
    @Test
    public void startShowsSavedHomeScreen() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        final Workspace workspace = launcher.getWorkspace();
        assertEquals(2, workspace.getPageCount());
        final CellLayout first = (CellLayout) workspace.getPageAt(0);
        assertTrue(LauncherDriver.find(first, "Alpha") instanceof BubbleTextView);
        assertTrue(LauncherDriver.find(first, "Tools") instanceof FolderIcon);
        assertNotNull(LauncherDriver.find(workspace.getPageAt(1), "Epsilon"));
        assertNotNull(LauncherDriver.find(launcher.getHotseat(), "Phone"));
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.page_indicator).getVisibility());
        assertTrue(launcher.findViewById(R.id.qsb_base_background) instanceof QsbFrameLayout);
    }

    /** A tapped app starts; a tapped folder opens with its apps. */
    @Test
    public void tapStartsAppAndOpensFolder() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        LauncherDriver.find(launcher.getWorkspace(), "Alpha").performClick();
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SavedHomeScreen.component("com.example.alpha"), started.getComponent());

        LauncherDriver.find(launcher.getWorkspace(), "Tools").performClick();
        assertNotNull(launcher.getOpenFolder());
        assertNotNull(LauncherDriver.find(launcher.getOpenFolder(), "Gamma"));
    }

    /**
     * The wallpaper changed while the launcher was away (Android hands the broadcast only to
     * receivers registered at run time): back in front, the home screen is bound anew.
     */
    @Test
    public void wallpaperChangeRebindsHomeOnResume() throws Exception {
        // Robolectric registers the manifest's receivers as the app starts: those are left out.
        final java.util.List<ShadowApplication.Wrapper> manifest = shadowOf((Application) context).getRegisteredReceivers();
        final ActivityController<NovaLauncher> controller = LauncherDriver.start();
        final View alpha = LauncherDriver.find(controller.get().getWorkspace(), "Alpha");
        controller.pause().stop();
        final Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
        for (ShadowApplication.Wrapper registered : shadowOf((Application) context).getRegisteredReceivers()) {
            if (!manifest.contains(registered) && registered.intentFilter.hasAction(changed.getAction())) {
                registered.broadcastReceiver.onReceive(context, changed);
            }
        }
        controller.restart().resume();
        LauncherDriver.waitForModel(controller.get());
        final View shown = LauncherDriver.find(controller.get().getWorkspace(), "Alpha");
        assertNotNull(shown);
        assertNotSame(alpha, shown);
    }

    /**
     * A folder opens and closes with the folder animation chosen in its settings (here ZOOM): it
     * grows from a third of its size, and leaves the screen once it has shrunk away.
     */
    @Test
    public void folderOpensAndClosesWithChosenAnimation() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("folder_animation", "ZOOM").commit();
        LauncherDriver.find(launcher.getWorkspace(), "Tools").performClick();
        final View folder = launcher.getOpenFolder();
        LauncherDriver.runFrames(100);
        assertTrue(folder.getScaleX() < 1f);
        LauncherDriver.runFrames(400);
        assertEquals(1f, folder.getScaleX(), 0f);
        launcher.onBackPressed();
        assertNull(launcher.getOpenFolder());
        LauncherDriver.runFrames(100);
        assertTrue(folder.getScaleX() < 1f);
        assertNotNull(folder.getParent());
        LauncherDriver.runFrames(300);
        assertNull(folder.getParent());
    }

    /** An open folder takes the folder colour chosen in the folder settings while the launcher runs. */
    @Test
    public void openFolderTakesFolderColour() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("folder_window_color", 0xFF3366CC).commit();
        LauncherDriver.find(launcher.getWorkspace(), "Tools").performClick();
        assertEquals(0xFF3366CC,
                ((GradientDrawable) launcher.getOpenFolder().getBackground()).getColor().getDefaultColor());
    }

    /** Night mode with Dark folders: the open folder is dark grey, its title and labels light on it. */
    @Test
    public void nightFolderKeepsTextReadable() throws Exception {
        LauncherDriver.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("night_mode_auto_folder", true)
                .putString("night_mode", "ALWAYS").commit();
        LauncherDriver.runFor(100);
        final NovaLauncher launcher = NovaLauncher.getInstance();
        LauncherDriver.find(launcher.getWorkspace(), "Tools").performClick();
        final View folder = launcher.getOpenFolder();
        assertEquals(0xFF303030, ((GradientDrawable) folder.getBackground()).getColor().getDefaultColor());
        for (String text : new String[]{"Tools", "Gamma"}) {
            final int color = ((TextView) LauncherDriver.find(folder, text)).getCurrentTextColor();
            assertTrue(text, ColorUtils.contrastRatio(color, 0xFF303030) > 4.5);
        }
    }

    /** A swipe turns the page, with the chosen scroll effect, and the indicator follows. */
    @Test
    public void swipeTurnsPageWithScrollEffect() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scroll_effect", "CUBE").commit();
        final NovaLauncher launcher = LauncherDriver.start().get();
        final Workspace workspace = launcher.getWorkspace();
        final long downTime = dragDesktopLeft(launcher, 8, 0.06f);
        assertNotEquals(0f, workspace.getPageAt(1).getRotationY(), 0.001f);
        assertEquals(workspace.getId(), ((com.qualemex.launcher.widget.pageindicator.PageIndicatorView)
                launcher.findViewById(R.id.page_indicator)).getActivePagedViewId());
        LauncherDriver.touch(launcher.getDragLayer(), downTime, MotionEvent.ACTION_UP, workspace.getWidth() * 0.42f,
                workspace.getHeight() / 2f);
        LauncherDriver.runFor(1000);
        assertEquals(1, workspace.getCurrentPage());
    }

    /** Wipe scroll effect: a swipe held halfway between two pages shows the incoming page half faded. */
    @Test
    public void wipeEffectFadesIncomingPageMidSwipe() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scroll_effect", "WIPE").commit();
        final NovaLauncher launcher = LauncherDriver.start().get();
        dragDesktopLeft(launcher, 12, 0.05f);
        assertEquals(0.5f, launcher.getWorkspace().getPageAt(1).getAlpha(), 0.1f);
    }

    /**
     * Puts a finger down on the desktop at 0.9 of its width, half way down, and moves it left by
     * step of the width each frame, moves times, holding it there; returns the time it went down.
     */
    private static long dragDesktopLeft(final NovaLauncher launcher, final int moves, final float step) {
        final Workspace workspace = launcher.getWorkspace();
        final View dragLayer = launcher.getDragLayer();
        final float y = workspace.getHeight() / 2f;
        final float width = workspace.getWidth();
        final long downTime = android.os.SystemClock.uptimeMillis();
        LauncherDriver.touch(dragLayer, downTime, MotionEvent.ACTION_DOWN, width * 0.9f, y);
        for (int i = 1; i <= moves; i++) {
            LauncherDriver.runFor(16);
            LauncherDriver.touch(dragLayer, downTime, MotionEvent.ACTION_MOVE, width * (0.9f - step * i), y);
        }
        return downTime;
    }

    /** A swipe up on the desktop runs the action the gesture settings bind to it. */
    @Test
    public void swipeUpRunsGestureAction() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        final Intent action = SavedHomeScreen.launchIntent("com.example.beta");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("gesture_swipe_up", new NamedIntent("Beta", action).toUriString()).commit();
        final View dragLayer = launcher.getDragLayer();
        final float x = dragLayer.getWidth() / 2f;
        LauncherDriver.stroke(dragLayer, x, dragLayer.getHeight() * 0.6f, x, dragLayer.getHeight() * 0.2f, 4, 10);
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SavedHomeScreen.component("com.example.beta"), started.getComponent());
    }

    /**
     * Dock as an overlay: hidden over the full-height pages until a fling up from the bottom edge
     * shows it; with Close automatically it hides again when the launcher pauses.
     */
    @Test
    public void overlayDockShowsOnSwipeUpAndAutocloses() throws Exception {
        final ActivityController<NovaLauncher> controller = LauncherDriver.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("dock_overlay", true).putBoolean("dock_autoclose", true).commit();
        final NovaLauncher launcher = LauncherDriver.restart();
        final View dragLayer = launcher.getDragLayer();
        final int pagesHeight = launcher.getWorkspace().getHeight();
        assertEquals(View.GONE, launcher.getHotseat().getVisibility());
        final float x = dragLayer.getWidth() / 2f;
        LauncherDriver.stroke(dragLayer, x, dragLayer.getHeight() - 5, x, dragLayer.getHeight() * 0.6f, 4, 10);
        LauncherDriver.runFor(100);
        assertTrue(launcher.getHotseat().isShown());
        assertEquals(pagesHeight, launcher.getWorkspace().getHeight());
        assertTrue(launcher.getHotseat().getTop() < launcher.getWorkspace().getBottom());
        controller.pause();
        assertEquals(View.GONE, launcher.getHotseat().getVisibility());
    }

    /** Show divider: a line between the pages and the dock, on by default, gone when turned off. */
    @Test
    public void dockDividerFollowsSetting() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        final View divider = launcher.findViewById(R.id.dock_divider);
        assertTrue(divider.isShown());
        assertEquals(launcher.getHotseat().getTop(), divider.getBottom());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("dock_show_divider", false).commit();
        assertFalse(LauncherDriver.restart().findViewById(R.id.dock_divider).isShown());
    }

    /** Dock shadow: on by default from Lollipop, the dock casts a shadow; turned off, none. */
    @Test
    public void dockShadowFollowsSetting() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        assertTrue(launcher.getHotseat().getElevation() > 0f);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("dock_show_shadow", false).commit();
        assertEquals(0f, LauncherDriver.restart().getHotseat().getElevation(), 0f);
    }

    /** Infinite scroll: a swipe past the last page of the desktop, or of a paged dock, goes to the first. */
    @Test
    public void infiniteScrollWrapsDesktopAndDock() throws Exception {
        LauncherDriver.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("desktop_infinite_scroll", true)
                .putBoolean("dock_infinite_scroll", true).putInt("dock_pages_count", 2).commit();
        final NovaLauncher launcher = LauncherDriver.restart();
        final View dragLayer = launcher.getDragLayer();
        final int[] layer = new int[2];
        dragLayer.getLocationInWindow(layer);
        for (app.launcher.PagedView pager : new app.launcher.PagedView[]{launcher.getWorkspace(), launcher.getHotseat()}) {
            pager.setCurrentPage(1);
            final int[] at = new int[2];
            pager.getLocationInWindow(at);
            final float y = at[1] - layer[1] + pager.getHeight() / 2f;
            LauncherDriver.stroke(dragLayer, pager.getWidth() * 0.9f, y, pager.getWidth() * 0.3f, y, 8, 16);
            LauncherDriver.runFor(1000);
            assertEquals(0, pager.getCurrentPage());
        }
    }

    /** Width and height padding: the desktop pages and the dock keep their margins, the cells shrink by them. */
    @Test
    public void marginsPadPagesAndDock() throws Exception {
        final int cellWidth = ((CellLayout) LauncherDriver.start().get().getWorkspace().getPageAt(0)).getCellWidth();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("desktop_width_margin", "LARGE")
                .putString("desktop_height_margin", "LARGE").putString("dock_width_margin", "LARGE").commit();
        final NovaLauncher launcher = LauncherDriver.restart();
        final int side = context.getResources().getDimensionPixelSize(R.dimen.width_margin_large);
        final CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
        final CellLayout dock = (CellLayout) launcher.getHotseat().getPageAt(0);
        assertEquals(side, page.getPaddingLeft());
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.height_margin_large), page.getPaddingTop());
        assertEquals(side, dock.getPaddingRight());
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.height_margin_medium), dock.getPaddingBottom());
        assertTrue(page.getCellWidth() < cellWidth);
        assertEquals(app.launcher.LauncherAppState.getInstance().getDynamicGrid(launcher, null).profile.cellWidthPx,
                page.getCellWidth());
    }

    /**
     * An app dragged in from the drawer lands in the free cell it is dropped on and is
     * saved there; a long press on a home screen icon picks it up.
     */
    @Test
    public void dropFromDrawerSavesItemAndLongPressDrags() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        final Workspace workspace = launcher.getWorkspace();
        final CellLayout page = (CellLayout) workspace.getPageAt(0);
        dragFromDrawer(launcher, page, 3.5f, 3.5f);

        assertNotNull(LauncherDriver.find(page, "Zeta"));
        try (Cursor c = context.getContentResolver().query(SavedHomeScreen.FAVORITES,
                new String[]{"container", "screen", "cellX", "cellY"}, "title = ?", new String[]{"Zeta"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(-100, c.getLong(0));
            assertEquals(0, c.getLong(1));
            assertEquals(3, c.getInt(2));
            assertEquals(3, c.getInt(3));
        }

        launcher.exitSpringLoadedDragMode();
        LauncherDriver.find(workspace, "Beta").performLongClick();
        assertTrue(launcher.getDragController().isDragging());
    }

    /**
     * A drop on a cell that an app holds takes no cell of its own: the two apps become a folder
     * there, and the new row is saved in it.
     */
    @Test
    public void dropOnTakenCellMakesFolder() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        final CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
        dragFromDrawer(launcher, page, 0.5f, 0.5f);

        assertTrue(page.getChildAtCell(0, 0) instanceof FolderIcon);
        LauncherDriver.flushWrites();
        try (Cursor c = context.getContentResolver().query(SavedHomeScreen.FAVORITES,
                new String[]{"container"}, "title = ?", new String[]{"Zeta"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(((FolderIcon) page.getChildAtCell(0, 0)).getFolderInfo().id, c.getLong(0));
        }
    }

    /**
     * Drags the app Zeta from the drawer, as the drawer pages start it, and drops it at the cell
     * position given in cells (3.5 is the middle of the fourth cell).
     */
    private static void dragFromDrawer(NovaLauncher launcher, CellLayout page, float cellX, float cellY) throws Exception {
        final AppItem app = new AppItem();
        app.title = "Zeta";
        app.componentName = SavedHomeScreen.component("com.example.zeta");
        app.intent = AppItem.makeLaunchIntent(app.componentName);
        final BubbleTextView drawerIcon = new BubbleTextView(launcher);
        drawerIcon.setText(app.title);
        drawerIcon.setTag(app);
        drawerIcon.layout(0, 0, 100, 100);

        launcher.enterSpringLoadedDragMode();
        launcher.getWorkspace().beginDragShared(drawerIcon, new Point(50, 50), (target, d, success) -> { }, false);
        assertTrue(launcher.getDragController().isDragging());
        final int[] inLayer = new int[2];
        final int[] layer = new int[2];
        page.getLocationInWindow(inLayer);
        launcher.getDragLayer().getLocationInWindow(layer);
        final float dropX = inLayer[0] - layer[0] + page.getPaddingLeft() + page.getCellWidth() * cellX;
        final float dropY = inLayer[1] - layer[1] + page.getPaddingTop() + page.getCellHeight() * cellY;
        final long downTime = android.os.SystemClock.uptimeMillis();
        LauncherDriver.touch(launcher.getDragLayer(), downTime, MotionEvent.ACTION_MOVE, dropX, dropY);
        LauncherDriver.touch(launcher.getDragLayer(), downTime, MotionEvent.ACTION_UP, dropX, dropY);
        LauncherDriver.waitForModel(launcher);
    }

    /** Back closes the open folder; home returns to the default page. */
    @Test
    public void backClosesFolderAndHomeGoesToDefaultPage() throws Exception {
        final ActivityController<NovaLauncher> controller = LauncherDriver.start();
        final NovaLauncher launcher = controller.get();
        launcher.startActivity(new Intent(LauncherAction.OPEN_FOLDER.toIntent())
                .putExtra("FOLDER_ID", SavedHomeScreen.FOLDER_ID));
        assertNotNull(launcher.getOpenFolder());
        launcher.onBackPressed();
        assertNull(launcher.getOpenFolder());

        launcher.getWorkspace().setCurrentPage(1);
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        LauncherDriver.runFor(1000);
        assertEquals(0, launcher.getWorkspace().getCurrentPage());
    }

    /** Look & feel: with the notification bar turned off, the launcher comes back full screen. */
    @Test
    public void notificationBarSettingMakesLauncherFullScreen() throws Exception {
        final ActivityController<NovaLauncher> controller = LauncherDriver.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_notification_bar", false).commit();
        controller.pause().resume();
        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /**
     * Look & feel: the notification bar loses its transparent background when that setting is
     * turned off and gets it back when turned on; dark icons show dark status bar icons.
     */
    @Test
    public void notificationBarTransparencyAndDarkIcons() throws Exception {
        final ActivityController<NovaLauncher> controller = LauncherDriver.start();
        final android.view.Window window = controller.get().getWindow();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notification_bar_transparency", false)
                .putBoolean("notification_bar_dark_icons", true).commit();
        controller.pause().resume();
        assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        assertTrue((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notification_bar_transparency", true).commit();
        controller.pause().resume();
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertEquals(0, window.getStatusBarColor());
    }

    /**
     * Look & feel: Hide clock on the desktop hides the status bar clock on the home screen and
     * shows it while the drawer covers it. The launcher may change the status bar as a system app
     * holding the status bar permission, which the test makes it.
     */
    @Test
    public void hideClockOnDesktopShowsItOverDrawer() throws Exception {
        context.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.STATUS_BAR");
        ReflectionHelpers.setStaticField(BadgePrefs.SettingsTypes.NotificationClockMode.class, "statusBarPermission", null);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("notification_bar_hide_clock", "DESKTOP").commit();
        final NovaLauncher launcher = LauncherDriver.start().get();
        final ShadowStatusBarManager statusBar = Shadow.extract(context.getSystemService(Context.STATUS_BAR_SERVICE));
        assertEquals(ShadowStatusBarManager.DISABLE_CLOCK, statusBar.getDisableFlags());
        launcher.startActivity(LauncherAction.APP_DRAWER.toIntent());
        assertEquals(0, statusBar.getDisableFlags());
        launcher.onBackPressed();
        assertEquals(ShadowStatusBarManager.DISABLE_CLOCK, statusBar.getDisableFlags());
        ReflectionHelpers.setStaticField(BadgePrefs.SettingsTypes.NotificationClockMode.class, "statusBarPermission", null);
    }

    /**
     * Look & feel: Hide navigation bar hides it from the launcher window. The row shows on
     * devices whose system can hide the bar, which the test makes this one.
     */
    @Test
    public void hideNavigationBarSetting() throws Exception {
        final ActivityController<NovaLauncher> controller = LauncherDriver.start();
        setHasNavigationBar(true);
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("samsung_hide_navbar", true).commit();
            controller.pause().resume();
            assertTrue((controller.get().getWindow().getDecorView().getSystemUiVisibility()
                    & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        } finally {
            setHasNavigationBar(false);
        }
    }

    /** Whether the system has a navigation bar it can hide is read once, into a final field. */
    private static void setHasNavigationBar(boolean value) throws Exception {
        final java.lang.reflect.Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        final sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        final java.lang.reflect.Field field = app.launcher.LauncherPrefs.class.getField("hasNavigationBar");
        unsafe.putBoolean(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value);
    }

    /** Gestures: Home, with the default page shown and nothing open, starts the Home button action. */
    @Test
    public void homeButtonActionRunsOnDefaultPage() throws Exception {
        final ActivityController<NovaLauncher> controller = LauncherDriver.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("home_button_intent",
                new NamedIntent("Alpha", SavedHomeScreen.launchIntent("com.example.alpha")).toUriString()).commit();
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SavedHomeScreen.component("com.example.alpha"), started.getComponent());
    }

    /** Gestures: Home over the drawer search that the Home button action opened closes it. */
    @Test
    public void homeClosesOpenSearchFirst() throws Exception {
        final ActivityController<NovaLauncher> controller = LauncherDriver.start();
        final NovaLauncher launcher = controller.get();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("home_button_intent",
                new NamedIntent("Search", LauncherAction.APP_SEARCH.toIntent()).toUriString()).commit();
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        controller.newIntent(home);
        final ViewGroup layer = launcher.getDragLayer();
        assertTrue(layer.getChildAt(layer.getChildCount() - 1) instanceof DrawerSearchView);
        controller.newIntent(home);
        LauncherDriver.runFor(1000);
        for (int i = 0; i < layer.getChildCount(); i++) {
            assertFalse(layer.getChildAt(i) instanceof DrawerSearchView && layer.getChildAt(i).isShown());
        }
    }

    /** Desktop: the wallpaper follows the pages, mirrored when reversed, and stays centred when off. */
    @Test
    public void wallpaperScrollingFollowsPages() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        final String[] modes = {"ON", "REVERSE", "DISABLED"};
        final float[] offsets = {1f, 0f, 0.5f};
        for (int i = 0; i < modes.length; i++) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wallpaper_scrolling", modes[i]).commit();
            launcher.startActivity(LauncherAction.GOTO_SCREEN.toIntent().putExtra("PAGE_NUMBER", 0));
            LauncherDriver.runFor(1000);
            launcher.startActivity(LauncherAction.GOTO_SCREEN.toIntent().putExtra("PAGE_NUMBER", 1));
            LauncherDriver.runFor(1000);
            assertEquals(modes[i], offsets[i], HostWallpaperManager.xOffset, 0.01f);
        }
    }
}
