/*
 * Measures elapsed uptime milliseconds and logs them with a message under the given tag,
 * restarting the interval after each log so consecutive calls time successive steps.
 */
package app.launcher;

import android.os.SystemClock;

public final class LogTimer {
    private final String tag;
    private long startMillis;

    public LogTimer(String tag) {
        super();
        this.tag = tag;
        this.startMillis = SystemClock.uptimeMillis();
    }

    public final void reset() {
        this.startMillis = SystemClock.uptimeMillis();
    }

    public final void logElapsed(String msg) {
        TaggedLogger.forTag(this.tag).log(msg + " " + (SystemClock.uptimeMillis() - this.startMillis) + "ms");
        this.reset();
    }
}
