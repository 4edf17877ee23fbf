package com.qualemex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.popup.PopupContainerWithArrow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Editing the home screen through NovaLauncher started as HOME: the long-press popup and its
 * actions, the edit dialog, folders and the order of overlapping items.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeEditingTest {
    private Context context;

    @Before
    public void saveHomeScreen() {
        context = RuntimeEnvironment.getApplication();
        SavedHomeScreen.installApps(context);
        SavedHomeScreen.save(context);
    }

    /**
     * Long press on a home app: the popup lists its actions; App info opens the details screen
     * for the package and user, Uninstall asks the system to uninstall it, Remove takes it off
     * the home screen and out of the database.
     */
    @Test
    public void longPressPopupActsOnApp() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        longPress(launcher, LauncherDriver.find(launcher.getWorkspace(), "Alpha"));
        final PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(launcher);
        assertNotNull(popup);
        for (String label : new String[]{"App info", "Edit", "Remove", "Uninstall"}) {
            assertNotNull(label, LauncherDriver.find(popup, label));
        }

        LauncherDriver.find(popup, "App info").performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("com.example.alpha", started.getData().getSchemeSpecificPart());
        assertEquals(Process.myUserHandle(), HostLauncherApps.detailsUser);

        longPress(launcher, LauncherDriver.find(launcher.getWorkspace(), "Alpha"));
        LauncherDriver.find(PopupContainerWithArrow.getOpen(launcher), "Uninstall").performClick();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals("com.example.alpha", started.getData().getSchemeSpecificPart());

        longPress(launcher, LauncherDriver.find(launcher.getWorkspace(), "Alpha"));
        LauncherDriver.find(PopupContainerWithArrow.getOpen(launcher), "Remove").performClick();
        LauncherDriver.runFor(500);
        assertNull(PopupContainerWithArrow.getOpen(launcher));
        assertNull(LauncherDriver.find(launcher.getWorkspace(), "Alpha"));
        assertEquals(0, count("title = ?", "Alpha"));
    }

    /** Moving the held icon closes its popup and carries on with the drag. */
    @Test
    public void dragFromLongPressClosesPopup() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        final View beta = LauncherDriver.find(launcher.getWorkspace(), "Beta");
        beta.performLongClick();
        assertNotNull(PopupContainerWithArrow.getOpen(launcher));
        final float[] at = centreInDragLayer(launcher, beta);
        final long downTime = android.os.SystemClock.uptimeMillis();
        LauncherDriver.touch(launcher.getDragLayer(), downTime, MotionEvent.ACTION_MOVE, at[0], at[1] + 200);
        assertNull(PopupContainerWithArrow.getOpen(launcher));
        assertTrue(launcher.getDragController().isDragging());
        launcher.getDragController().cancelDrag();
    }

    /** Long-presses the view and lifts the finger where it was, as a user opening the popup. */
    static void longPress(NovaLauncher launcher, View view) {
        assertTrue(view.performLongClick());
        final float[] at = centreInDragLayer(launcher, view);
        LauncherDriver.touch(launcher.getDragLayer(), android.os.SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, at[0], at[1]);
        assertFalse(launcher.getDragController().isDragging());
    }

    private static float[] centreInDragLayer(NovaLauncher launcher, View view) {
        final int[] inWindow = new int[2];
        final int[] layer = new int[2];
        view.getLocationInWindow(inWindow);
        launcher.getDragLayer().getLocationInWindow(layer);
        return new float[]{inWindow[0] - layer[0] + view.getWidth() / 2f, inWindow[1] - layer[1] + view.getHeight() / 2f};
    }

    private int count(String selection, String... args) {
        try (Cursor c = context.getContentResolver().query(SavedHomeScreen.FAVORITES, null, selection, args, null)) {
            return c.getCount();
        }
    }
}
