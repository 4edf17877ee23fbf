package app.launcher;

// Stand-in: the client of the Google app's feed overlay service is not rebuilt; no overlay ever
// attaches, so the launcher behaves as on a device without that app.

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Connects the launcher activity to the feed overlay that a companion app may show to the left
 * of the home screen. This stand-in follows the activity's life but never attaches an overlay,
 * so it has nothing to move, hide or report to its listener.
 */
public class GestureController {
    /** Which parts of the overlay the launcher asks for. */
    public static final class WindowHost {
        public final boolean feedEnabled;
        public final boolean hotwordEnabled;
        public final boolean predictionEnabled;

        public WindowHost(final boolean feedEnabled, final boolean hotwordEnabled, final boolean predictionEnabled) {
            this.feedEnabled = feedEnabled;
            this.hotwordEnabled = hotwordEnabled;
            this.predictionEnabled = predictionEnabled;
        }
    }

    /**
     * Whether a feed overlay can be attached on this device; never, without the overlay client.
     */
    public static boolean isEnabled(final Context context) {
        return false;
    }

    public final Activity activity;
    /** Set by onDestroy; afterwards the window is no longer followed. */
    public boolean destroyed;

    public GestureController(final Activity activity, final GestureListener listener, final WindowHost options) {
        this.activity = activity;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * @param removeClient whether the companion should forget this client too
     */
    public void onDestroy(final boolean removeClient) {
        destroyed = true;
    }

    public void startScroll() {
    }

    public void endScroll() {
    }

    public void updateScroll(final float progress) {
    }

    public void setWindowVisible(final boolean visible) {
    }

    public void hideOverlay(final boolean animate) {
    }

    /** The launcher window's attributes, which an overlay window is stacked on; null on detach. */
    public void setWindowAttributes(final WindowManager.LayoutParams attributes) {
    }
}
