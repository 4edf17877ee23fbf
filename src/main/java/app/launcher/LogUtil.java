package app.launcher;

import android.util.Log;

/**
 * The measurement code's log: one line per call at the level picked (error() ... verbose()),
 * the message followed by its values. App ids pass through sanitize() first, so a log line
 * never carries one in full.
 */
final class LogUtil {
    private final String tag;

    LogUtil(final String tag) {
        this.tag = tag;
    }

    /** One log level: lines below the level that logcat lets through for the tag are dropped. */
    final class Level {
        private final int priority;

        private Level(final int priority) {
            this.priority = priority;
        }

        void log(final String message, final Object... values) {
            if (!Log.isLoggable(tag, priority)) {
                return;
            }
            final StringBuilder line = new StringBuilder(message);
            for (int i = 0; i < values.length; i++) {
                line.append(i == 0 ? ": " : ", ");
                final Object value = values[i];
                line.append(value instanceof Throwable ? Log.getStackTraceString((Throwable) value) : String.valueOf(value));
            }
            Log.println(priority, tag, line.toString());
        }
    }

    Level error() {
        return new Level(Log.ERROR);
    }

    Level warn() {
        return new Level(Log.WARN);
    }

    /** Problems that callers can get past, such as a call made from the wrong thread. */
    Level getLogger() {
        return warn();
    }

    Level info() {
        return new Level(Log.INFO);
    }

    Level debug() {
        return new Level(Log.DEBUG);
    }

    Level verbose() {
        return new Level(Log.VERBOSE);
    }

    /**
     * Shows only the first and last characters of an app id, enough to tell apps apart in a log.
     */
    static Object sanitize(final String appId) {
        if (appId == null) {
            return null;
        }
        if (appId.length() <= 2) {
            return "**";
        }
        return appId.charAt(0) + "**" + appId.charAt(appId.length() - 1);
    }
}
