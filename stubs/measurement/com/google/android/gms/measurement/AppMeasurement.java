// Stand-in for Google Play services measurement (com.google.android.gms.measurement), which is not
// served on Maven Central and is not rebuilt here. Only the members the app calls; it records nothing.
package com.google.android.gms.measurement;

/**
 * Holds only the screen record the app's screen tracking extends and the screen-change callback
 * it tells.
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

        public oa() {
        }

        public oa(final oa other) {
            aB = other.aB;
            mK = other.mK;
            fb = other.fb;
        }
    }

    /**
     * Told when the screen changes, with the screen before (null at first) and the new one; it
     * may veto the change by returning false.
     */
    public interface CN {
        boolean eN(oa previous, oa current);
    }
}
