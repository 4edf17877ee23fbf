package app.launcher;

import android.util.Log;

/**
 * Logs lines under a tag through android.util.Log. Each line also goes to the CrashReporter that
 * LauncherAppState registers, so a crash report and the support e-mail show what led up to them.
 * The static methods log under the app's general tag; forTag gives a logger for one tag. That
 * logger is a nested class because its members share names with the static ones.
 */
public final class TaggedLogger {
    private static final Tag DEFAULT = new Tag("Nova");
    private static CrashReporter crashReporter;

    private TaggedLogger() {
    }

    public static Tag forTag(final String tag) {
        return new Tag(tag);
    }

    /**
     * Lines logged before this call reach only logcat.
     */
    public static void register(final CrashReporter reporter) {
        crashReporter = reporter;
    }

    public static void log(final String format, final Object... args) {
        DEFAULT.log(format, args);
    }

    public static void log(final Throwable t, final String message) {
        DEFAULT.log(t, message);
    }

    public static void logInfo(final String message) {
        DEFAULT.info(message);
    }

    public static void error(final Throwable t, final String message) {
        DEFAULT.println(Log.ERROR, t, message);
    }

    /**
     * A logger for one tag.
     */
    public static final class Tag {
        private final String tag;

        Tag(final String tag) {
            this.tag = tag;
        }

        public void log(final String format, final Object... args) {
            println(Log.DEBUG, null, format, args);
        }

        public void log(final Throwable t, final String format, final Object... args) {
            println(Log.DEBUG, t, format, args);
        }

        public void verboseFormat(final String format, final Object... args) {
            println(Log.VERBOSE, null, format, args);
        }

        public void debug(final String format, final Object... args) {
            println(Log.DEBUG, null, format, args);
        }

        public void info(final String format, final Object... args) {
            println(Log.INFO, null, format, args);
        }

        public void warn(final String format, final Object... args) {
            println(Log.WARN, null, format, args);
        }

        public void warn(final Throwable t, final String format, final Object... args) {
            println(Log.WARN, t, format, args);
        }

        public void error(final String format, final Object... args) {
            println(Log.ERROR, null, format, args);
        }

        /**
         * Formats only when arguments are given: many callers pass ready-made text, which may
         * hold a '%' that String.format would reject.
         */
        private void println(final int priority, final Throwable t, final String format, final Object... args) {
            String message = args.length > 0 ? String.format(format, args) : format;
            if (t != null) {
                message = message + '\n' + Log.getStackTraceString(t);
            }
            Log.println(priority, tag, message);

            final CrashReporter reporter = crashReporter;
            if (reporter != null) {
                reporter.add(priority, tag, message);
            }
        }
    }
}
