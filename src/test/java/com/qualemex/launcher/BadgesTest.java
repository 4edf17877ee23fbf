package com.qualemex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Process;
import android.preference.PreferenceFragment;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.launcher3.popup.PopupContainerWithArrow;

import com.qualemex.launcher.notificationlistener.NotificationListener;
import com.qualemex.launcher.preferences.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.UUID;

import app.launcher.BadgeManager;
import app.launcher.BadgePrefs;

/**
 * Notification badges on home-screen, drawer and folder icons, with NovaLauncher started
 * as HOME and notifications posted through the launcher's NotificationListener.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BadgesTest {
    private Context context;

    @Before
    public void saveHomeScreen() throws Exception {
        dropBadgeState();
        context = RuntimeEnvironment.getApplication();
        SavedHomeScreen.installApps(context);
        SavedHomeScreen.save(context);
    }

    /** The licence state this test stored goes with its process: later tests start locked. */
    @After
    public void lockAgain() {
        BadgePrefs.DEFAULT.unreadCountActive = false;
        BadgePrefs.DEFAULT.unreadCountEnabled = false;
    }

    /**
     * Two notifications of Alpha and one of Gamma, in the folder Tools, badge Alpha on the home
     * screen and in the drawer, and the folder; removing them clears the badges.
     */
    @Test
    public void notificationsBadgeIconsAndFolder() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        unlockAndEnableBadges();
        launcher.showAppsView();
        LauncherDriver.runFor(500);
        final View home = LauncherDriver.find(launcher.getWorkspace(), "Alpha");
        final View drawer = LauncherDriver.find(launcher.appsView, "Alpha");
        final View folder = LauncherDriver.find(launcher.getWorkspace(), "Tools");
        assertFalse(badged(home) || badged(drawer) || badged(folder));

        final NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onListenerConnected();
        final StatusBarNotification[] posted = {
                post(listener, "com.example.alpha", 1), post(listener, "com.example.alpha", 2),
                post(listener, "com.example.gamma", 3)};
        LauncherDriver.runFor(100);
        assertTrue(badged(home) && badged(drawer) && badged(folder));
        assertFalse(badged(LauncherDriver.find(launcher.getWorkspace(), "Beta")));

        for (StatusBarNotification sbn : posted) {
            listener.onNotificationRemoved(sbn);
        }
        LauncherDriver.runFor(100);
        assertFalse(badged(home) || badged(drawer) || badged(folder));
    }

    /**
     * Notifications cleared while the listener was disconnected: when it connects again, the
     * badge of their app goes away.
     */
    @Test
    public void badgeClearedWhileDisconnectedGoesOnReconnect() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        unlockAndEnableBadges();
        final NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onListenerConnected();
        post(listener, "com.example.alpha", 1);
        LauncherDriver.runFor(100);
        final View home = LauncherDriver.find(launcher.getWorkspace(), "Alpha");
        assertTrue(badged(home));

        listener.onListenerDisconnected();
        listener.cancelAllNotifications();
        listener.onListenerConnected();
        LauncherDriver.runFor(100);
        assertFalse(badged(home));
    }

    /** A tap on a notification row that opens nothing, in an app's popup, closes the popup. */
    @Test
    public void tapOnNotificationWithoutIntentClosesPopup() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        unlockAndEnableBadges();
        final NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onListenerConnected();
        post(listener, "com.example.alpha", 1);

        HomeEditingTest.longPress(launcher, LauncherDriver.find(launcher.getWorkspace(), "Alpha"));
        LauncherDriver.find(PopupContainerWithArrow.getOpen(launcher), "Message 1").performClick();
        LauncherDriver.runFor(500);
        assertNull(PopupContainerWithArrow.getOpen(launcher));
    }

    /**
     * Settings > Notification badges: dots, the top left corner and a red colour chosen there
     * move and recolour the badge drawn on the home icon.
     */
    @Test
    public void unreadCountSettingsChangeBadge() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        unlockAndEnableBadges();
        final NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onListenerConnected();
        post(listener, "com.example.alpha", 1);

        final View page = openUnreadCounts();
        final SettingsActivity settings = (SettingsActivity) page.getContext();
        page.findViewById(R.id.badge_dots).performClick();
        page.findViewById(R.id.position_top_left).performClick();
        page.findViewById(R.id.badge_color_frame).performClick();
        settings.getFragmentManager().executePendingTransactions();
        final MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        final int red = 0xFFF44336;
        ((ViewGroup) ((ViewGroup) picker.getCustomView()).getChildAt(0)).getChildAt(0).performClick();

        Thread.sleep(50);
        LauncherDriver.waitForModel(launcher);
        final Bitmap shot = render(LauncherDriver.find(launcher.getWorkspace(), "Alpha"));
        final int half = shot.getWidth() / 2;
        assertTrue(hasColour(shot, 0, half, 0, shot.getHeight() / 2, red));
        assertFalse(hasColour(shot, half, shot.getWidth(), 0, shot.getHeight(), red));
    }

    /** Without the licence, the unread count switch on and notifications posted draw no badge. */
    @Test
    public void noBadgeWithoutLicence() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        BadgePrefs.DEFAULT.prefs.edit().putBoolean("unread_count", true).apply();
        final NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onListenerConnected();
        post(listener, "com.example.alpha", 1);
        LauncherDriver.runFor(100);
        assertFalse(BadgePrefs.DEFAULT.unreadCountEnabled);
        assertFalse(badged(LauncherDriver.find(launcher.getWorkspace(), "Alpha")));
    }

    /** Without notification access the badge screen asks for it, and no icon shows a badge. */
    @Test
    public void withoutNotificationAccessPromptAndNoBadge() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        unlockAndEnableBadges();
        final View page = openUnreadCounts();
        assertEquals(context.getString(R.string.unread_badge_needs_access),
                ((TextView) page.findViewById(R.id.badge_current_summary)).getText().toString());
        assertFalse(badged(LauncherDriver.find(launcher.getWorkspace(), "Alpha")));
    }

    /** Opens Settings > Notification badges and returns the page. */
    private static View openUnreadCounts() {
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final PreferenceFragment top = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        settings.onPreferenceStartFragment(top, top.findPreference("unread_counts"));
        settings.getFragmentManager().executePendingTransactions();
        return settings.getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT").getView();
    }

    /** Whether a pixel in the area is near the colour. */
    private static boolean hasColour(Bitmap bitmap, int fromX, int toX, int fromY, int toY, int colour) {
        for (int x = fromX; x < toX; x++) {
            for (int y = fromY; y < toY; y++) {
                final int pixel = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
                        + Math.abs(Color.blue(pixel) - Color.blue(colour)) < 30 && Color.alpha(pixel) == 255) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Statics live from test to test: the badge store, the listener and the badge settings that BadgePrefs
     * keeps when the new preferences hold none start as in a new process.
     */
    private static void dropBadgeState() throws Exception {
        for (Class<?> type : new Class<?>[]{BadgeManager.class, NotificationListener.class}) {
            final Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        BadgePrefs.DEFAULT.unreadCountProvider = BadgePrefs.SettingsTypes.UnreadProvider.COUNTLESS;
        BadgePrefs.DEFAULT.unreadCountPosition = BadgePrefs.SettingsTypes.BadgePosition.BOTTOM_RIGHT;
    }

    /**
     * The licence state as the licence path stores it (DirectLicensingEnterCode), then the unread
     * count switch on.
     */
    static void unlockAndEnableBadges() {
        BadgePrefs.DEFAULT.unreadCountActive = true;
        BadgePrefs.DEFAULT.prefs.edit().putInt("1", UUID.randomUUID().hashCode()).apply();
        BadgePrefs.DEFAULT.prefs.edit().putBoolean("unread_count", true).apply();
    }

    /** Posts a notification of the app, as Android hands it to the listener. */
    static StatusBarNotification post(NotificationListener listener, String packageName, int id) {
        final Notification notification = new Notification.Builder(listener, "messages")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle("Message " + id).build();
        final StatusBarNotification sbn = new StatusBarNotification(packageName, packageName, id, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        return sbn;
    }

    /**
     * Whether the view shows a badge: it draws otherwise than with the badge switch off (which
     * takes no licence).
     */
    static boolean badged(View view) {
        final Bitmap shown = render(view);
        final SharedPreferences prefs = BadgePrefs.DEFAULT.prefs;
        final boolean on = prefs.getBoolean("unread_count", false);
        prefs.edit().putBoolean("unread_count", false).commit();
        final Bitmap plain = render(view);
        prefs.edit().putBoolean("unread_count", on).commit();
        return !shown.sameAs(plain);
    }

    /** What the view shows, drawn as its parent draws it: moved by its scroll. */
    static Bitmap render(View view) {
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }
}
