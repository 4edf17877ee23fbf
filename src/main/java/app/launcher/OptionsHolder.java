package app.launcher;

import com.google.android.gms.common.util.Clock;
import com.google.android.gms.common.util.DefaultClock;

/**
 * The measurement components' clock: wall time for what is stored, elapsed time (now) for the
 * intervals between screens, engagement and session steps, which must not jump with the wall clock.
 */
final class OptionsHolder {
    private final Clock clock = DefaultClock.getInstance();

    long currentTimeMillis() {
        return clock.currentTimeMillis();
    }

    long elapsedRealtime() {
        return clock.elapsedRealtime();
    }

    long now() {
        return clock.elapsedRealtime();
    }
}
