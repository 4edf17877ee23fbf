package app.launcher;

import com.bugsnag.android.Bugsnag;

/**
 * Puts the launcher's analytics events into its Bugsnag crash reports: each message becomes a
 * breadcrumb, each flag or pair a value on the report's "Custom" tab. Recording starts once
 * AnalyticsInit.start has run with an instance; before that, each call throws.
 */
public class AnalyticsEvents {
    private static AnalyticsEvents started;

    static synchronized void start(final AnalyticsEvents events) {
        started = events;
    }

    private static synchronized AnalyticsEvents get() {
        if (started == null) {
            throw new IllegalStateException("AnalyticsEvents not started");
        }
        return started;
    }

    public static void record(final String msg) {
        get();
        Bugsnag.leaveBreadcrumb(msg);
    }

    public static void recordFlag(final String key, final boolean flag) {
        get();
        Bugsnag.addToTab("Custom", key, flag);
    }

    public static void recordPair(final String key, final String value) {
        get();
        Bugsnag.addToTab("Custom", key, value);
    }
}
