package app.launcher;

/**
 * Keeps when the user last did something the measurement counts (a screen change or an
 * engagement), for the components that time their reports from it.
 */
final class TrackerHelper {
    private volatile long lastEventTime;

    void setLastEventTime(final long time) {
        lastEventTime = time;
    }
}
