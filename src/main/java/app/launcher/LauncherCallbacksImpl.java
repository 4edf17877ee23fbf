/*
 * Connects the launcher's lifecycle and horizontal scroll to a GestureController that drives an
 * overlay window. After creation the launcher is handed hostCallbacks, which forwards scroll
 * start, progress and end to the controller. The controller reports back through gestureListener,
 * which pushes progress to the LauncherHost and recomputes whether the window should show.
 * Visibility is tracked in wallpaperVisible and sent to the controller by applyWindowVisible,
 * based on scroll state, show and hide calls, and two preference streams. gestureController is
 * created in onCreate and launcherHost arrives through setHost; most callbacks dereference them,
 * so those two must run first.
 */
package app.launcher;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.WindowManager;

import com.android.launcher3.Launcher;
import com.qualemex.launcher.NovaLauncher;
import rx.Observable;
import rx.Subscription;

public class LauncherCallbacksImpl implements LauncherCallbacks {
    /**
     * True between onResume and onPause; passed to hideOverlay when a new intent arrives.
     */
    private boolean active = false;
    protected GestureController gestureController = null;
    LauncherHost launcherHost;
    boolean resumed = false;
    private Subscription pendingSubscription = null;
    private boolean visible = true;
    /**
     * Last visibility sent to the controller, or the translucency it reported; new values are
     * compared against it so the controller hears only changes.
     */
    boolean wallpaperVisible = false;
    private GestureListener gestureListener = new GestureListener() {
        @Override
        public void onScrollChanged(float f) {
            launcherHost.setScrollProgress(f);
            // Here resumed means the overlay is partly scrolled in: any progress above 0 sets it,
            // and exactly 0 clears it.
            resumed = (0.0f < f);

            // Example: with the preference off, scrolling to 0.3 shows the window and going back
            // to 0 hides it. With the preference on, the window stays shown.
            updateVisibility(resumed || LauncherPrefs.getInstance().isGoogleNowEnabled(), true);
        }

        @Override
        public void onStateChanged(boolean active, boolean translucent) {
            // An inactive state is handled as scroll 0, which resets progress and visibility
            // through the same path.
            if (!active) {
                onScrollChanged(0.0f);
            }
            wallpaperVisible = translucent;

            // When the controller's translucency disagrees with the preference, the window is set
            // to match the preference.
            if (translucent != LauncherPrefs.getInstance().isGoogleNowEnabled()) {
                applyWindowVisible(LauncherPrefs.getInstance().isGoogleNowEnabled());
            }
        }
    };
    private Launcher launcher;
    private OverlayCallbacks hostCallbacks = new OverlayCallbacks() {
        @Override
        public void onScrollInteractionBegin() {
            gestureController.startScroll();
        }

        @Override
        public void onScrollInteractionEnd() {
            gestureController.endScroll();
        }

        @Override
        public void onScrollChange(float f, boolean b) {
            gestureController.updateScroll(f);
        }

        @Override
        public void setHost(LauncherHost launcherHost) {
            LauncherCallbacksImpl.this.launcherHost = launcherHost;
        }
    };
    /**
     * Elapsed realtime of the last proxy start attempt. Long.MIN_VALUE lets the first time check
     * pass without overflowing.
     */
    private long lastProxyStart = Long.MIN_VALUE;

    public LauncherCallbacksImpl(final Launcher launcher) {
        this.launcher = launcher;
    }

    private void applyWindowVisible(final boolean wallpaperVisible) {
        // Stores and forwards in one step, so the field matches what the controller was last told.
        gestureController.setWindowVisible(this.wallpaperVisible = wallpaperVisible);
    }

    /**
     * The window is wanted only when both arguments are true. visible is kept so the preference
     * subscriber can reuse the last value.
     */
    private void updateVisibility(final boolean resumed, final boolean visible) {
        this.visible = visible;
        final boolean b = visible && resumed;
        if (b != wallpaperVisible) {
            applyWindowVisible(b);
        }
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onCreate(final Bundle bundle) {
        gestureController = new GestureController(launcher, gestureListener, new GestureController.WindowHost(true, false, true));
        resumed = false;
        // Released in onDestroy. The Google page is on with its page or with the edge swipe.
        pendingSubscription = Observable.merge(LauncherPrefs.getInstance().googleNowPage.asObservable(),
                LauncherPrefs.getInstance().googleNowBezelSwipe.asObservable())
                .subscribe(b -> updateVisibility(LauncherPrefs.getInstance().isGoogleNowEnabled(), visible));
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
        gestureController.onStart();
    }

    @Override
    public void onResume() {
        active = true;
        gestureController.onResume();
        // On some devices, bring up the client proxy's blank activity
        final boolean startProxy = "OnePlus".equalsIgnoreCase(Build.BRAND) ||
                ("samsung".equalsIgnoreCase(Build.MANUFACTURER) ||
                "ASUS".equalsIgnoreCase(Build.BRAND)) &&
                SystemClock.elapsedRealtime() > lastProxyStart + 86400000;
        // Because && binds tighter than ||, the first brand check alone starts the proxy on every
        // resume. The other two checks also need 86,400,000 ms (24 hours) since the last attempt.
        if (startProxy) {
            final Intent intent = new Intent("com.qualemex.BLANK_ACTIVITY");
            intent.setClassName("com.qualemex.launcherclientproxy", "com.qualemex.launcherclientproxy.BlankActivity");
            // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, so the blank activity starts in its own
            // task.
            intent.addFlags(0x10000000);
            try {
                TaggedLogger.forTag("MyLauncherCallbacks").debug("starting LauncherClientProxy blank activity");
                NovaLauncher.getInstance().startActivity(intent);
            } catch (Exception ex) {
            }
            // Set even when the start threw, so a failed attempt is not retried for a day on the
            // time-gated checks.
            lastProxyStart = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onPause() {
        active = false;
        gestureController.onPause();
        // Resets the host's scroll progress to 0; this needs launcherHost to have been set by
        // setHost.
        launcherHost.setScrollProgress(0.0f);
    }

    @Override
    public void onStop() {
        gestureController.onStop();
    }

    @Override
    public void onDestroy() {
        // Tells the controller whether the overlay was scrolled in at this point.
        gestureController.onDestroy(resumed);

        if (pendingSubscription != null) {
            // Stops the preference updates so the subscriber no longer calls into this instance.
            pendingSubscription.unsubscribe();
            pendingSubscription = null;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
    }

    @Override
    public void onPostCreate(final Bundle bundle) {
        // Hands the launcher the scroll bridge; its setHost is what supplies launcherHost.
        launcher.setLauncherOverlay(hostCallbacks);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Hides the overlay and clears the scroll flag; active tells the controller whether the
        // activity is between onResume and onPause.
        gestureController.hideOverlay(active);
        resumed = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }

    @Override
    public void onAttachedToWindow() {
        // The controller's window attributes follow the activity window: set on attach, cleared to
        // null on detach, and left alone once the controller is destroyed.
        if (!gestureController.destroyed) {
            gestureController.setWindowAttributes(gestureController.activity.getWindow().getAttributes());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (!gestureController.destroyed) {
            gestureController.setWindowAttributes((WindowManager.LayoutParams) null);
        }
    }

    @Override
    public void onCloseSystemDialogs(String command) {
        // Only the recent-apps reason closes the overlay; other reasons are ignored.
        if ("recentapps".equals(command)) {
            gestureController.hideOverlay(false);
            resumed = false;
        }
    }

    @Override
    public void onHide() {
        // Keeps the preference value but marks the launcher not visible, so updateVisibility turns
        // the window off whatever the preference says.
        updateVisibility(LauncherPrefs.getInstance().isGoogleNowEnabled(), false);
    }

    @Override
    public void onShow() {
        updateVisibility(LauncherPrefs.getInstance().isGoogleNowEnabled(), true);
    }
}
