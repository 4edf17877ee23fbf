package com.qualemex.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.qualemex.launcher.notificationlistener.NotificationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.UUID;

import app.launcher.BadgePrefs;

/**
 * Issue 13: notification badges on home-screen, drawer and folder icons, with NovaLauncher started
 * as HOME and notifications posted through the launcher's NotificationListener.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BadgesTest {
    private Context context;

    @Before
    public void saveHomeScreen() {
        context = RuntimeEnvironment.getApplication();
        SavedHomeScreen.installApps(context);
        SavedHomeScreen.save(context);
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
        final Bitmap[] plain = {render(home), render(drawer), render(folder)};

        final NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onListenerConnected();
        final StatusBarNotification[] posted = {
                post(listener, "com.example.alpha", 1), post(listener, "com.example.alpha", 2),
                post(listener, "com.example.gamma", 3)};
        LauncherDriver.runFor(100);
        assertFalse(plain[0].sameAs(render(home)));
        assertFalse(plain[1].sameAs(render(drawer)));
        assertFalse(plain[2].sameAs(render(folder)));

        for (StatusBarNotification sbn : posted) {
            listener.onNotificationRemoved(sbn);
        }
        LauncherDriver.runFor(100);
        assertTrue(plain[0].sameAs(render(home)));
        assertTrue(plain[1].sameAs(render(drawer)));
        assertTrue(plain[2].sameAs(render(folder)));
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

    /** What the view shows, drawn as its parent draws it: moved by its scroll. */
    static Bitmap render(View view) {
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }
}
