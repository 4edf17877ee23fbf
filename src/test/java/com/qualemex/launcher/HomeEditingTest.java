package com.qualemex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.FolderIcon;

import com.android.launcher3.popup.PopupContainerWithArrow;
import com.qualemex.launcher.notificationlistener.NotificationListener;
import com.qualemex.launcher.preferences.SearchBarSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.launcher.AppLaunchKey;
import app.launcher.BadgePrefs;
import app.launcher.BitmapIconDrawable;
import app.launcher.ProfileHandle;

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
        assertNull(PopupContainerWithArrow.getOpen(launcher));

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

    /**
     * With unread badges on (the licence stored as the licence screen stores it), the popup of
     * an app lists the notifications it posted; a tap sends the notification's content intent.
     */
    @Test
    public void popupListsAppNotifications() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("1", 1).putBoolean("unread_count", true).commit();
        final NovaLauncher launcher = LauncherDriver.start().get();
        final NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        final Intent open = SavedHomeScreen.launchIntent("com.example.alpha").putExtra("message", 7);
        post(listener, "com.example.alpha", new Notification.Builder(context, "messages").setSmallIcon(R.drawable.ic_widget)
                .setContentTitle("New message").setContentText("From Beta")
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE)).build());
        post(listener, "com.example.beta", new Notification.Builder(context, "messages").setSmallIcon(R.drawable.ic_widget)
                .setContentTitle("Other app").build());

        longPress(launcher, LauncherDriver.find(launcher.getWorkspace(), "Alpha"));
        final PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(launcher);
        assertNull(LauncherDriver.find(popup, "Other app"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LauncherDriver.find(popup, "New message\nFrom Beta").performClick();
        assertEquals(7, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("message", 0));
    }

    /** Posts the app's notification as Android does, in the profile of the app that posts it. */
    private static void post(NotificationListener listener, String packageName, Notification notification) {
        shadowOf(listener).addActiveNotification(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis()));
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

    /**
     * Edit, with the licence stored as the licence screen stores it: a new label, a picked icon,
     * a swipe action and the badge switch are saved to the item and the database, shown on the
     * home screen and kept after a reload; a swipe up on the icon runs the action.
     */
    @Test
    public void editSavesLabelIconSwipeActionAndBadge() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("1", 1).putBoolean("unread_count", true).commit();
        NovaLauncher launcher = LauncherDriver.start().get();
        final EditShortcutDialogFragment edit = openEdit(launcher, "Alpha");
        final MaterialDialog dialog = (MaterialDialog) edit.getDialog();
        final View content = dialog.getCustomView();
        ((TextView) content.findViewById(R.id.label)).setText("Mail");

        content.findViewById(R.id.icon).performClick();
        final Bitmap picked = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        deliver(launcher, 103, new Intent().putExtra("icon", picked));

        content.findViewById(R.id.fling_action).performClick();
        deliver(launcher, 100, new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Beta")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, SavedHomeScreen.launchIntent("com.example.beta")));
        assertEquals("Beta", ((TextView) content.findViewById(R.id.fling_action)).getText().toString());

        final CompoundButton badge = content.findViewById(R.id.show_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.setChecked(false);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        LauncherDriver.runFor(500);

        assertNotNull(LauncherDriver.find(launcher.getWorkspace(), "Mail"));
        assertTrue(BadgePrefs.DEFAULT.blacklist.contains(
                new AppLaunchKey(SavedHomeScreen.component("com.example.alpha"), ProfileHandle.current()).getBadgeKey(launcher)));
        LauncherDriver.flushWrites();
        try (Cursor c = context.getContentResolver().query(SavedHomeScreen.FAVORITES,
                new String[]{"icon", "flingUpIntent"}, "_id = 1", null, null)) {
            assertTrue(c.moveToFirst());
            assertNotNull(c.getBlob(0));
            assertTrue(c.getString(1).startsWith("Beta$"));
        }

        launcher = LauncherDriver.start().get();
        final BubbleTextView mail = (BubbleTextView) LauncherDriver.find(launcher.getWorkspace(), "Mail");
        assertNotNull(mail);
        final Bitmap shown = ((BitmapIconDrawable) mail.getIcon()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        final float[] at = centreInDragLayer(launcher, mail);
        LauncherDriver.stroke(launcher.getDragLayer(), at[0], at[1], at[0], at[1] - launcher.getDragLayer().getHeight() * 0.4f, 4, 10);
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SavedHomeScreen.component("com.example.beta"), started.getComponent());
    }

    /**
     * A folder renamed in its edit dialog shows the name on its icon and when open; with "open
     * on tap" the tap starts its first item and a swipe up opens it, also after a reload.
     */
    @Test
    public void folderRenamedAndOpenedBySwipe() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("1", 1).commit();
        NovaLauncher launcher = LauncherDriver.start().get();
        final MaterialDialog dialog = (MaterialDialog) openEdit(launcher, "Tools").getDialog();
        final View content = dialog.getCustomView();
        ((TextView) content.findViewById(R.id.label)).setText("Work");
        ((CompoundButton) content.findViewById(R.id.fling_open_folder)).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        LauncherDriver.runFor(500);

        assertTrue(LauncherDriver.find(launcher.getWorkspace(), "Work") instanceof FolderIcon);
        assertNotNull(LauncherDriver.find(launcher.getFolder(SavedHomeScreen.FOLDER_ID), "Work"));

        launcher = LauncherDriver.start().get();
        final View folder = LauncherDriver.find(launcher.getWorkspace(), "Work");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        folder.performClick();
        assertEquals(SavedHomeScreen.component("com.example.gamma"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        assertNull(launcher.getOpenFolder());
        final float[] at = centreInDragLayer(launcher, folder);
        LauncherDriver.stroke(launcher.getDragLayer(), at[0], at[1], at[0], at[1] - launcher.getDragLayer().getHeight() * 0.4f, 4, 10);
        assertNotNull(launcher.getOpenFolder());
    }

    /**
     * An app dropped on a folder joins it, an app dragged out of the open folder leaves it, and
     * an app dropped on another app makes a folder of the two; the database follows each.
     */
    @Test
    public void appsDroppedOnFoldersAndApps() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        final CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
        dragTo(launcher, LauncherDriver.find(page, "Beta"), page, 2, 0);
        LauncherDriver.waitForModel(launcher);
        assertNull(LauncherDriver.find(page, "Beta"));
        assertNotNull(LauncherDriver.find(launcher.getFolder(SavedHomeScreen.FOLDER_ID), "Beta"));
        assertEquals(SavedHomeScreen.FOLDER_ID, container("Beta"));

        LauncherDriver.find(page, "Tools").performClick();
        LauncherDriver.runFor(100);
        // The free cell at the top right, outside the open folder.
        final int right = page.getCountH() - 1;
        dragTo(launcher, LauncherDriver.find(launcher.getOpenFolder(), "Gamma"), page, right, 0);
        LauncherDriver.waitForModel(launcher);
        assertNull(launcher.getOpenFolder());
        assertNull(LauncherDriver.find(launcher.getFolder(SavedHomeScreen.FOLDER_ID), "Gamma"));
        assertEquals(-100, container("Gamma"));

        dragTo(launcher, LauncherDriver.find(page, "Alpha"), page, right, 0);
        LauncherDriver.waitForModel(launcher);
        final View made = page.getChildAtCell(right, 0);
        assertTrue(made instanceof FolderIcon);
        final long folderId = ((FolderIcon) made).getFolderInfo().id;
        assertEquals(folderId, container("Alpha"));
        assertEquals(folderId, container("Gamma"));
        assertEquals(2, ((FolderIcon) made).getFolder().getItemViews().size());
    }

    /**
     * Overlapping items, with overlap allowed: send to back and bring to front change the drawing
     * order, which a reload keeps.
     */
    @Test
    public void overlapOrderKeptAfterReload() throws Exception {
        final ContentValues wide = new ContentValues();
        wide.put("spanX", 2);
        context.getContentResolver().update(SavedHomeScreen.FAVORITES, wide, "_id = 1", null);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("widget_overlap", true).commit();
        NovaLauncher launcher = LauncherDriver.start().get();
        // Beta covers Alpha's second cell: Alpha is held by its first.
        final float[] alpha = LauncherDriver.cellPoint(launcher, (CellLayout) launcher.getWorkspace().getPageAt(0), 0.5f, 0.5f);
        LauncherDriver.drag(launcher, alpha, alpha);
        LauncherDriver.find(PopupContainerWithArrow.getOpen(launcher), "Bring to front").performClick();
        LauncherDriver.flushWrites();
        launcher = LauncherDriver.start().get();
        assertTrue(drawOrder(launcher, "Alpha") > drawOrder(launcher, "Beta"));

        longPress(launcher, LauncherDriver.find(launcher.getWorkspace(), "Alpha"));
        LauncherDriver.find(PopupContainerWithArrow.getOpen(launcher), "Send to back").performClick();
        LauncherDriver.flushWrites();
        launcher = LauncherDriver.start().get();
        assertTrue(drawOrder(launcher, "Alpha") < drawOrder(launcher, "Beta"));
    }

    /**
     * Edit in the popup of the home screen's search bar opens its settings; a style changed
     * there shows on the home screen once the user is back.
     */
    @Test
    public void searchBarEditOpensItsSettings() throws Exception {
        // The home activity in front has the window focus, which the bar's long press asks for.
        final NovaLauncher launcher = LauncherDriver.start().windowFocusChanged(true).get();
        final View bar = launcher.findViewById(R.id.qsb_base_background);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.qsb_base_voice_button).getVisibility());
        final float[] at = centreInDragLayer(launcher, bar);
        final long downTime = android.os.SystemClock.uptimeMillis();
        LauncherDriver.touch(launcher.getDragLayer(), downTime, MotionEvent.ACTION_DOWN, at[0], at[1]);
        LauncherDriver.runFor(1000);
        LauncherDriver.touch(launcher.getDragLayer(), downTime, MotionEvent.ACTION_UP, at[0], at[1]);
        LauncherDriver.find(PopupContainerWithArrow.getOpen(launcher), "Edit").performClick();
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchBarSettingsActivity.class.getName(), started.getComponent().getClassName());

        final ActivityController<SearchBarSettingsActivity> settings = Robolectric.buildActivity(SearchBarSettingsActivity.class, started).setup();
        ((RadioButton) settings.get().findViewById(R.id.bg_style_pill)).setChecked(true);
        settings.pause().stop().destroy();
        LauncherDriver.runFor(500);
        assertEquals(View.GONE, bar.findViewById(R.id.qsb_base_voice_button).getVisibility());
    }

    /** Where the item's view is drawn among those of its page. */
    private static int drawOrder(NovaLauncher launcher, String title) {
        final View view = LauncherDriver.find(launcher.getWorkspace(), title);
        return ((ViewGroup) view.getParent()).indexOfChild(view);
    }

    /** The container saved for the item with the title. */
    private long container(String title) throws InterruptedException {
        LauncherDriver.flushWrites();
        try (Cursor c = context.getContentResolver().query(SavedHomeScreen.FAVORITES,
                new String[]{"container"}, "title = ?", new String[]{title}, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    /** Holds the view by its middle and drags it to the middle of the cell of the page. */
    private static void dragTo(NovaLauncher launcher, View view, CellLayout page, int cellX, int cellY) {
        LauncherDriver.drag(launcher, centreInDragLayer(launcher, view),
                LauncherDriver.cellPoint(launcher, page, cellX + 0.5f, cellY + 0.5f));
    }

    /** A 2x1 app held on its first cell and lifted stays there, its popup open. */
    @Test
    public void heldAppStaysUnderFinger() throws Exception {
        saveAlphaWide();
        final NovaLauncher launcher = LauncherDriver.start().get();
        final CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
        final float[] firstCell = LauncherDriver.cellPoint(launcher, page, 0.5f, 1.5f);
        LauncherDriver.drag(launcher, firstCell, firstCell);
        assertNotNull(PopupContainerWithArrow.getOpen(launcher));
        assertEquals("Alpha", ((TextView) page.getChildAtCell(0, 1)).getText().toString());
    }

    /** A 2x1 app held by its middle and dragged to free cells keeps its span there. */
    @Test
    public void movedAppKeepsSpan() throws Exception {
        saveAlphaWide();
        final NovaLauncher launcher = LauncherDriver.start().get();
        final CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
        LauncherDriver.drag(launcher, LauncherDriver.cellPoint(launcher, page, 1f, 1.5f),
                LauncherDriver.cellPoint(launcher, page, 1f, 3.5f));
        assertEquals(2, ((CellLayout.LayoutParams) page.getChildAtCell(0, 3).getLayoutParams()).cellHSpan);
        assertEquals(1, count("title = ? AND cellX = 0 AND cellY = 3 AND spanX = 2", "Alpha"));
    }

    /** Alpha saved two cells wide, on the free second row. */
    private void saveAlphaWide() {
        final ContentValues wide = new ContentValues();
        wide.put("spanX", 2);
        wide.put("cellY", 1);
        context.getContentResolver().update(SavedHomeScreen.FAVORITES, wide, "_id = 1", null);
    }

    /**
     * The dock takes an app on a free cell, and an app dropped on its app makes a
     * folder of the two; both are saved and shown after a restart.
     */
    @Test
    public void dockTakesAppsAndMakesFolders() throws Exception {
        NovaLauncher launcher = LauncherDriver.start().get();
        final CellLayout dock = (CellLayout) launcher.getHotseat().getPageAt(0);
        dragTo(launcher, LauncherDriver.find(launcher.getWorkspace(), "Alpha"), dock, 2, 0);
        dragTo(launcher, LauncherDriver.find(launcher.getWorkspace(), "Beta"), dock, 0, 0);
        assertEquals(1, count("title = ? AND container = -101 AND screen = 0 AND cellX = 2 AND cellY = 0", "Alpha"));

        launcher = LauncherDriver.start().get();
        final CellLayout restarted = (CellLayout) launcher.getHotseat().getPageAt(0);
        assertEquals("Alpha", ((TextView) restarted.getChildAtCell(2, 0)).getText().toString());
        assertEquals(2, ((FolderIcon) restarted.getChildAtCell(0, 0)).getFolder().getItemViews().size());
    }

    /**
     * With harder folder creation on (as the Labs switch stores it), an app
     * dropped on another's label is refused; dropped on its icon, it makes a folder.
     */
    @Test
    public void strictFolderCreationNeedsTheIcon() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("strict_folder_creation", true).commit();
        final NovaLauncher launcher = LauncherDriver.start().get();
        final CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
        final View alpha = page.getChildAtCell(0, 0);
        final float[] icon = centreInDragLayer(launcher, alpha);
        final float[] label = {icon[0], icon[1] + alpha.getHeight() / 2f - 2};
        icon[1] = icon[1] - alpha.getHeight() / 2f + alpha.getPaddingTop() + ((BubbleTextView) alpha).getIconSize() / 2f;
        LauncherDriver.drag(launcher, centreInDragLayer(launcher, LauncherDriver.find(page, "Beta")), label);
        assertEquals("Beta", ((TextView) page.getChildAtCell(1, 0)).getText().toString());
        assertFalse(page.getChildAtCell(0, 0) instanceof FolderIcon);

        LauncherDriver.drag(launcher, centreInDragLayer(launcher, LauncherDriver.find(page, "Beta")), icon);
        assertTrue(page.getChildAtCell(0, 0) instanceof FolderIcon);
    }

    /**
     * Without the licence the edit dialog offers no swipe action, "open on tap" or badge switch;
     * an emptied label is saved as the empty label it is.
     */
    @Test
    public void editRowsLockedWithoutLicenceAndEmptyLabelKept() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        final MaterialDialog dialog = (MaterialDialog) openEdit(launcher, "Beta").getDialog();
        final View content = dialog.getCustomView();
        for (int id : new int[]{R.id.fling_action, R.id.fling_open_folder, R.id.show_badge}) {
            assertEquals(View.GONE, content.findViewById(id).getVisibility());
        }
        ((TextView) content.findViewById(R.id.label)).setText("");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        LauncherDriver.runFor(500);
        assertEquals(1, count("_id = 2 AND title = ?", ""));
        final View page = launcher.getWorkspace().getPageAt(0);
        assertEquals("", ((TextView) ((CellLayout) page).getChildAtCell(1, 0)).getText().toString());
    }

    /**
     * The popup offers only what applies: no Uninstall for a system app, Edit and Remove but no
     * App info for a folder; a touch outside closes it.
     */
    @Test
    public void popupOffersOnlyWhatApplies() throws Exception {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("com.example.phone")
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        final NovaLauncher launcher = LauncherDriver.start().get();
        longPress(launcher, LauncherDriver.find(launcher.getHotseat(), "Phone"));
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(launcher);
        assertNotNull(LauncherDriver.find(popup, "App info"));
        assertNull(LauncherDriver.find(popup, "Uninstall"));

        longPress(launcher, LauncherDriver.find(launcher.getWorkspace(), "Tools"));
        popup = PopupContainerWithArrow.getOpen(launcher);
        assertNotNull(LauncherDriver.find(popup, "Edit"));
        assertNotNull(LauncherDriver.find(popup, "Remove"));
        assertNull(LauncherDriver.find(popup, "App info"));

        LauncherDriver.touch(launcher.getDragLayer(), android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                popup.getRight() + 1, popup.getBottom() + 1);
        LauncherDriver.runFor(500);
        assertNull(PopupContainerWithArrow.getOpen(launcher));
    }

    /** Opens the edit dialog of the home-screen item from its popup. */
    private static EditShortcutDialogFragment openEdit(NovaLauncher launcher, String title) {
        longPress(launcher, LauncherDriver.find(launcher.getWorkspace(), title));
        LauncherDriver.find(PopupContainerWithArrow.getOpen(launcher), "Edit").performClick();
        LauncherDriver.runFor(500);
        return (EditShortcutDialogFragment) launcher.getFragmentManager().findFragmentByTag("edit_shortcut");
    }

    /** Answers the screen the dialog started for the request with the data, as its user did. */
    private static void deliver(NovaLauncher launcher, int requestCode, Intent data) {
        final ShadowActivity.IntentForResult request = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        shadowOf(launcher).receiveResult(request.intent, Activity.RESULT_OK, data);
        LauncherDriver.runFor(100);
    }

    /** Holds the view by its middle and lifts the finger there, as a user opening the popup. */
    static void longPress(NovaLauncher launcher, View view) {
        final float[] at = centreInDragLayer(launcher, view);
        LauncherDriver.drag(launcher, at, at);
        assertFalse(launcher.getDragController().isDragging());
    }

    static float[] centreInDragLayer(NovaLauncher launcher, View view) {
        final int[] inWindow = new int[2];
        final int[] layer = new int[2];
        view.getLocationInWindow(inWindow);
        launcher.getDragLayer().getLocationInWindow(layer);
        return new float[]{inWindow[0] - layer[0] + view.getWidth() / 2f, inWindow[1] - layer[1] + view.getHeight() / 2f};
    }

    private int count(String selection, String... args) throws InterruptedException {
        LauncherDriver.flushWrites();
        try (Cursor c = context.getContentResolver().query(SavedHomeScreen.FAVORITES, null, selection, args, null)) {
            return c.getCount();
        }
    }
}
