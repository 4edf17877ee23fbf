/*
 * Holds a non-null clock and the wall-clock time of the last restart; startTime stays 0 until
 * restart is first called.
 */
package app.launcher;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.Clock;

final class Stopwatch {
    final Clock clock;
    long startTime;
    
    public Stopwatch(Clock clock) {
        Preconditions.checkNotNull(clock);
        this.clock = clock;
    }
    public final void restart() {
        this.startTime = this.clock.currentTimeMillis();
    }
}
