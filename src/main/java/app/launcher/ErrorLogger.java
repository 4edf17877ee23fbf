package app.launcher;

import android.util.Log;

import com.bugsnag.android.Bugsnag;

import java.io.PrintWriter;

/**
 * Logs caught throwables. log is for failures the code expects and gets past; reportError also
 * sends the throwable to Bugsnag, whose beforeNotify (set up in LauncherAppState) passes it
 * through the CrashReporter so the report carries the latest log lines.
 */
public final class ErrorLogger {
    private static final String TAG = "Nova";

    private ErrorLogger() {
    }

    public static void log(final Throwable t) {
        Log.w(TAG, t);
    }

    /**
     * LauncherAppState initialises Bugsnag only where analytics are on; elsewhere Bugsnag throws
     * IllegalStateException and the throwable reaches only logcat.
     */
    public static void reportError(final Throwable t) {
        Log.e(TAG, "Reported error", t);
        try {
            Bugsnag.notify(t);
        } catch (IllegalStateException notInitialised) {
            // Bugsnag is off in this process
        }
    }

    /**
     * For reports written to a file or shown on screen rather than sent to logcat.
     */
    public static void printStackTrace(final Throwable t, final PrintWriter writer) {
        t.printStackTrace(writer);
    }
}
