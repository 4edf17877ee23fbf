package app.launcher;

import android.os.SystemClock;

/**
 * The measurement's clock: wall time (now, currentTimeMillis) for what is logged, and time since
 * boot (elapsedRealtime) for the length of pauses and sessions.
 */
final class OptionsHolder {
    long now() {
        return System.currentTimeMillis();
    }

    long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
