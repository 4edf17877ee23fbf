package com.qualemex.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.android.launcher3.CellLayout;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.WidgetCell;
import com.android.launcher3.popup.PopupContainerWithArrow;

import app.launcher.DrawerGroup;
import app.launcher.GroupStore;
import app.launcher.LauncherAppState;
import app.launcher.WeatherIntents;

/**
 * Starts NovaLauncher as Android starts the HOME activity and drives it as a user would: it
 * waits for the model to bind, finds views by their label and sends touches.
 */
public final class LauncherDriver {
    private LauncherDriver() {
    }

    /**
     * Starts the launcher as the home activity and waits until the model has bound the saved
     * home screen. Robolectric keeps statics from test to test while every test has a new
     * application, so the process-wide launcher state is dropped first, as in a new process.
     */
    static ActivityController<NovaLauncher> start() throws Exception {
        dropLauncherState();
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        final ActivityController<NovaLauncher> controller =
                Robolectric.buildActivity(NovaLauncher.class, home).setup().windowFocusChanged(true);
        waitForModel(controller.get());
        started.add(controller);
        return controller;
    }

    /** The launchers that start gave, so that the end of the test destroys them. */
    private static final java.util.List<ActivityController<NovaLauncher>> started = new java.util.ArrayList<>();

    /**
     * Leaves the settings as a changed setting that asks for a restart does: the launcher is
     * built again with the settings now stored, and waited for until it has bound its home screen.
     */
    static NovaLauncher restart() throws InterruptedException {
        NovaLauncher.restart();
        waitForModel(NovaLauncher.getInstance());
        return NovaLauncher.getInstance();
    }

    /**
     * Destroys the launchers that the test started and did not destroy itself, and lets the loader
     * thread, which every test shares, run out what they left on it before the next test begins.
     */
    static void destroyStarted() throws InterruptedException {
        for (ActivityController<NovaLauncher> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
        flushWrites();
    }

    /**
     * Drops the process-wide launcher state, so the next init starts anew as in a new process. A
     * new process starts only after the old one's loader has stopped, so a load still running
     * (an import reloads the launcher) is waited for first: dropped under it, it fails and takes
     * the loader thread with it.
     */
    public static void dropLauncherState() throws Exception {
        flushWrites();
        for (String name : new String[]{"instance", "appContext"}) {
            final Field field = LauncherAppState.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        drop(NovaLauncher.class, "instance");
        // A restore sets it just before the process ends; a new process starts without it.
        NovaLauncher.sShuttingDown = false;
        drop(app.launcher.WidgetProviderHelper.class, "instance");
        drop(WeatherIntents.class, "instance");
        dropDrawerGroups();
        dropSettings();
    }

    /**
     * The settings read into BadgePrefs.DEFAULT are read again with each value as its own
     * default: the values of a new process are put back first (the preferences they are read
     * from stay), so one test's settings do not outlive it.
     */
    private static void dropSettings() throws Exception {
        final app.launcher.BadgePrefs.Settings2 fresh = new app.launcher.BadgePrefs.Settings2();
        for (Field field : app.launcher.BadgePrefs.Settings2.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())
                    && !java.lang.reflect.Modifier.isFinal(field.getModifiers())
                    && field.getType() != android.content.SharedPreferences.class) {
                field.setAccessible(true);
                field.set(app.launcher.BadgePrefs.DEFAULT, field.get(fresh));
            }
        }
    }

    private static void drop(Class<?> type, String name) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The drawer groups are read once per process: they are read anew from the next database. */
    private static void dropDrawerGroups() throws Exception {
        final GroupStore store = GroupStore.getInstance();
        for (String name : new String[]{"groups", "loaded"}) {
            final Field field = GroupStore.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(store, name.equals("loaded") ? Boolean.FALSE : null);
        }
        for (String name : new String[]{"cache", "listeners"}) {
            final Field field = GroupStore.class.getDeclaredField(name);
            field.setAccessible(true);
            final Object value = field.get(store);
            value.getClass().getMethod("clear").invoke(value);
        }
        final Field hidden = DrawerGroup.HiddenAppsGroup.class.getDeclaredField("instance");
        hidden.setAccessible(true);
        hidden.set(null, null);
    }

    /**
     * Lets the loader thread finish, with the database writes queued on it, and the main thread
     * run what it posted.
     */
    static void waitForModel(NovaLauncher launcher) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (launcher.getModel().hasLoadedWorkspace() && !launcher.getModel().isLoaderRunning()) {
                break;
            }
            Thread.sleep(10);
        }
        flushWrites();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Waits until the model's worker thread has written what was queued for the database. Fails
     * when that thread has died or runs nothing for half a minute, as nothing would load again.
     */
    static void flushWrites() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        LauncherModel.runOnWorkerThread(done::countDown);
        if (LauncherModel.getWorkerLooper() == null || !done.await(30, TimeUnit.SECONDS)) {
            throw new AssertionError("The loader thread has died or is stuck");
        }
    }

    /** Runs the main thread for the time given, so animations and snaps finish. */
    static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main thread for the time given a frame (16 ms) at a time, with frames coming only
     * as the clock goes, as a screen's do: Robolectric otherwise runs each animation out at once.
     */
    static void runFrames(long millis) {
        ShadowChoreographer.setPaused(true);
        for (long t = 0; t < millis; t += 16) {
            runFor(Math.min(16, millis - t));
        }
    }

    /** The first view under root whose text is the title. */
    static View find(View root, String title) {
        if (root instanceof TextView && title.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final View found = find(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sends one touch event to the view, at a point in its own coordinates. */
    static void touch(View view, long downTime, int action, float x, float y) {
        final MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Holds the item of that title on the home screen, taps "Widgets" in its popup and swipes the
     * sheet's row until the entry of that label shows; gives the entry's cell, or null if none shows.
     */
    static WidgetCell showInWidgetSheet(NovaLauncher launcher, String item, String entry) {
        HomeEditingTest.longPress(launcher, find(launcher.getWorkspace(), item));
        find(PopupContainerWithArrow.getOpen(launcher), launcher.getString(R.string.widget_button_text)).performClick();
        runFor(500);
        for (int i = 0; i < 3 && find(launcher.getDragLayer(), entry) == null; i++) {
            final View row = (View) find(launcher.getDragLayer(), launcher.getString(R.string.shortcut)).getParent().getParent();
            final int[] at = inDragLayer(launcher, row);
            stroke(launcher.getDragLayer(), at[0] + row.getWidth() * 0.9f, at[1] + row.getHeight() / 2f,
                    at[0] + row.getWidth() * 0.1f, at[1] + row.getHeight() / 2f, 8, 16);
            runFor(1000);
        }
        View cell = find(launcher.getDragLayer(), entry);
        while (cell != null && !(cell instanceof WidgetCell)) {
            cell = (View) cell.getParent();
        }
        return (WidgetCell) cell;
    }

    /**
     * Shows the entry in the widget sheet of the item on the home screen, holds it and drags it
     * to the cell of page 0, as a finger does. The window must be in touch mode, as it is once a
     * finger touched it.
     */
    static void dragFromWidgetSheet(NovaLauncher launcher, String item, String entry, int cellX, int cellY) {
        final WidgetCell cell = showInWidgetSheet(launcher, item, entry);
        // Held near its top left corner, which the drop places in the cell under it.
        final int[] from = inDragLayer(launcher, cell);
        final float[] to = cellPoint(launcher, (CellLayout) launcher.getWorkspace().getPageAt(0), cellX + 0.1f, cellY + 0.1f);
        drag(launcher, new float[]{from[0] + 10, from[1] + 10}, new float[]{to[0] + 10, to[1] + 10});
    }

    /** Where the view's top left corner is in the drag layer. */
    private static int[] inDragLayer(NovaLauncher launcher, View view) {
        final int[] at = new int[2];
        final int[] layer = new int[2];
        view.getLocationInWindow(at);
        launcher.getDragLayer().getLocationInWindow(layer);
        return new int[]{at[0] - layer[0], at[1] - layer[1]};
    }

    /** A one-finger stroke from one point to another in steps, as a swipe or fling is. */
    static void stroke(View view, float fromX, float fromY, float toX, float toY, int steps, long stepMillis) {
        final long downTime = SystemClock.uptimeMillis();
        touch(view, downTime, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= steps; i++) {
            runFor(stepMillis);
            touch(view, downTime, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
        }
        touch(view, downTime, MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Puts a finger down on the drag layer at the point, in the layer's coordinates, and holds it
     * past the long-press time; returns the down time for the moves and the lift.
     */
    static long hold(NovaLauncher launcher, float[] at) {
        final long downTime = SystemClock.uptimeMillis();
        touch(launcher.getDragLayer(), downTime, MotionEvent.ACTION_DOWN, at[0], at[1]);
        runFor(ViewConfiguration.getLongPressTimeout() + 100);
        return downTime;
    }

    /** Holds the finger at one point, moves it to the other and lifts it there (the same point: hold and lift). */
    static void drag(NovaLauncher launcher, float[] from, float[] to) {
        final long downTime = hold(launcher, from);
        touch(launcher.getDragLayer(), downTime, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(launcher.getDragLayer(), downTime, MotionEvent.ACTION_UP, to[0], to[1]);
    }

    /** The point of the page given in cells (2.5 is the middle of the third), in the drag layer. */
    static float[] cellPoint(NovaLauncher launcher, CellLayout page, float cellX, float cellY) {
        final int[] inWindow = new int[2];
        final int[] layer = new int[2];
        page.getLocationInWindow(inWindow);
        launcher.getDragLayer().getLocationInWindow(layer);
        return new float[]{inWindow[0] - layer[0] + page.getPaddingLeft() + page.getCellWidth() * cellX,
                inWindow[1] - layer[1] + page.getPaddingTop() + page.getCellHeight() * cellY};
    }
}
