/*
 * Runnable that ends the current screen: it updates the last event time and records engagement for
 * the given screen, clearing its pendingReport when that succeeds. It then clears
 * currentScreenInfo and publishes null.
 */
package app.launcher;

import com.google.android.gms.measurement.AppMeasurement;

final class ScreenClearTask implements Runnable {
    private ScreenTracker tracker;
    private ScreenInfo screen;

    ScreenClearTask(ScreenTracker tracker, ScreenInfo screen) {
        this.tracker = tracker;
        this.screen = screen;
    }

    @Override
    public final void run() {
        tracker.getUtils().setLastEventTime(tracker.getClock().now());
        if (tracker.getStorage().recordUserEngagement(screen.pendingReport)) {
            screen.pendingReport = false;
        }
        tracker.currentScreenInfo = null;
        tracker.getScheduler().publish((AppMeasurement.oa) null);
    }
}
