// Stand-in for Google Play services measurement (com.google.android.gms.measurement), which is not
// served on Maven Central and is not rebuilt here. Only the members the app calls; it records nothing.
package com.google.android.gms.measurement;

/**
 * Holds only the screen record that the app's screen tracking extends and the callback that hears
 * its screen changes.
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

        /** Screen callbacks and readers get their own copy, never the tracker's record. */
        public oa(final oa other) {
            aB = other.aB;
            mK = other.mK;
            fb = other.fb;
        }
    }

    /**
     * Hears each screen change before it is taken; returning false keeps the change from being
     * recorded.
     */
    public interface CN {
        boolean eN(oa previous, oa next);
    }
}
