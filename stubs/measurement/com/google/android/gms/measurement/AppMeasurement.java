// Stand-in for Google Play services measurement (com.google.android.gms.measurement), which is not
// served on Maven Central and is not rebuilt here. Only the members the app calls; it records nothing.
package com.google.android.gms.measurement;

/**
 * Holds only the screen record the app's screen tracking extends.
 */
public final class AppMeasurement {

    private AppMeasurement() {
    }

    /**
     * A screen as the tracker knows it: name (aB), class (mK) and instance id (fb).
     */
    public static class oa {
        public String aB;
        public String mK;
        public long fb;
    }
}
