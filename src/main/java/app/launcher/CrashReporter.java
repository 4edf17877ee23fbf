package app.launcher;

import com.bugsnag.android.Error;

import java.util.ArrayDeque;
import java.util.Locale;

/**
 * Keeps the latest lines logged through TaggedLogger, so that each Bugsnag report and the support
 * e-mail show what the launcher did just before. LauncherAppState makes one per process, registers
 * it with TaggedLogger, and hands it every error from Bugsnag's beforeNotify.
 */
public class CrashReporter {
    /**
     * Enough to show the last steps before an error without making a report large.
     */
    private static final int MAX_LINES = 100;

    /**
     * Oldest first. Lines come from any thread, so every access locks on it.
     */
    private final ArrayDeque<String> lines = new ArrayDeque<>();

    /**
     * Lines look like "14:02:31 W/Nova.DSP: message"; the letters follow Log's priorities.
     */
    void add(final int priority, final String tag, final String message) {
        final String line = String.format(Locale.US, "%tT %c/%s: %s", System.currentTimeMillis(),
                "??VDIWEA".charAt(priority), tag, message);
        synchronized (lines) {
            if (lines.size() == MAX_LINES) {
                lines.removeFirst();
            }
            lines.addLast(line);
        }
    }

    public void report(final Error error) {
        final StringBuilder sb = new StringBuilder();
        dump(sb);
        error.addToTab("Log", "lines", sb.toString());
    }

    public void dump(final StringBuilder sb) {
        synchronized (lines) {
            for (String line : lines) {
                sb.append(line).append('\n');
            }
        }
    }
}
