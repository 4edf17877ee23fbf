package app.launcher;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the ads on screen, by ad key, with the time each came into view, on the measurement
 * worker thread that it is given; AdVisibilityIncrementTask and AdTimestampTask run there.
 */
final class AdVisibilityTracker {
    final Map<String, Integer> visibleAdCounts = new HashMap<>();
    final Map<String, Long> adTimestamps = new HashMap<>();
    /** When the first of the ads now visible came into view. */
    long firstVisibleTime;
    private final Looper worker;
    private final LogUtil logger;

    AdVisibilityTracker(final Looper worker, final LogUtil logger) {
        this.worker = worker;
        this.logger = logger;
    }

    /** The maps are not locked, so they are only touched on the worker thread. */
    void checkThread() {
        if (Looper.myLooper() != worker) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    LogUtil getLogger() {
        return logger;
    }

    /**
     * Starts the exposure of every visible ad anew at the time given, once the exposure up to
     * then has been counted.
     */
    void recordTimestamp(final long timestamp) {
        checkThread();
        for (final String adKey : adTimestamps.keySet()) {
            adTimestamps.put(adKey, timestamp);
        }
        if (!visibleAdCounts.isEmpty()) {
            firstVisibleTime = timestamp;
        }
    }
}
