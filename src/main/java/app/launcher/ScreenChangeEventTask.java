package app.launcher;

import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;

final class ScreenChangeEventTask implements Runnable {
    private ScreenTracker tracker;
    private boolean updateInfo;
    private AppMeasurement.oa previousScreen;
    private ScreenInfo newScreen;

    ScreenChangeEventTask(ScreenTracker tracker, boolean updateInfo, AppMeasurement.oa previousScreen, ScreenInfo newScreen) {
        this.tracker = tracker;
        this.updateInfo = updateInfo;
        this.previousScreen = previousScreen;
        this.newScreen = newScreen;
    }

    @Override
    public final void run() {
        // pendingReport is cleared only when consume returns true.
        if (updateInfo && tracker.currentScreenInfo != null) {
            tracker.getUtils().setLastEventTime(tracker.getClock().now());
            if (tracker.getStorage().recordUserEngagement(tracker.currentScreenInfo.pendingReport)) {
                tracker.currentScreenInfo.pendingReport = false;
            }
        }
        // Log a screen view only when the screen differs from the previous one
        if ((previousScreen != null && previousScreen.fb == newScreen.fb && ObjectUtil.equal(previousScreen.mK, newScreen.mK) && ObjectUtil.equal(previousScreen.aB, newScreen.aB) ? 0 : 1) != 0) {
            Bundle bundle = new Bundle();
            ScreenTracker.addScreenParams(newScreen, bundle);
            if (previousScreen != null) {
                if (previousScreen.aB != null) {
                    // "_pn" is added only when the previous aB is non-null, like "_sn" for the new
                    // screen.
                    bundle.putString("_pn", previousScreen.aB);
                }
                bundle.putString("_pc", previousScreen.mK);
                bundle.putLong("_pi", previousScreen.fb);
            }
            tracker.getDispatcher().logEvent("auto", "_vs", bundle);
        }
        // The new screen becomes current only after the event is logged, then it is published.
        tracker.currentScreenInfo = newScreen;
        tracker.getScheduler().publish(newScreen);
    }
}
