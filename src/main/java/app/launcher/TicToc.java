/*
 * Times consecutive steps: each log call writes the message with the milliseconds since the last
 * reset and then restarts the clock. A lazily created shared instance serves callers that don't
 * keep their own.
 */
package app.launcher;

import android.os.SystemClock;

public class TicToc {

    private static TicToc instance;

    private String name = "TicToc";

    private long startTime;

    public static TicToc getInstance() {
        if (instance == null) {
            instance = new TicToc();
        }
        return instance;
    }

    public TicToc(String name) {
        this.name = name;
        reset();
    }

    public TicToc() {
        this("TicToc");
    }

    public void reset() {
        // uptimeMillis does not advance while the device is in deep sleep.
        startTime = SystemClock.uptimeMillis();
    }

    public TicToc log(final String msg) {
        return log(name, msg);
    }

    public TicToc log(final String tag, final String msg) {
        // For example, started at uptime 1000 and logged at 1250, this prints "msg 250 ms" and
        // then resets the clock.
        IntentLogger.verbose(tag, msg + " " + (SystemClock.uptimeMillis() - startTime) + " ms");
        reset();
        return this;
    }

    public static void resetDefault() {
        TicToc.getInstance().reset();
    }


}
