/*
 * Screen record that adds a pendingReport flag to AppMeasurement.oa. The copy constructor copies
 * aB, mK, fb and the flag.
 */
package app.launcher;

import com.google.android.gms.measurement.AppMeasurement;

public final class ScreenInfo extends AppMeasurement.oa {
    public boolean pendingReport;

    public ScreenInfo(String name, String screenClass, long time) {
        this.aB = name;
        this.mK = screenClass;
        this.fb = time;
        pendingReport = false;
    }

    public ScreenInfo(ScreenInfo info) {
        aB = info.aB;
        mK = info.mK;
        fb = info.fb;
        pendingReport = info.pendingReport;
    }
}
