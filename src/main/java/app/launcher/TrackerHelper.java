package app.launcher;

/**
 * When the measurement last logged an event and last recorded engagement.
 */
final class TrackerHelper {
    private volatile long lastEventTime;
    private volatile long time;

    void setLastEventTime(final long lastEventTime) {
        this.lastEventTime = lastEventTime;
    }

    void setTime(final long time) {
        this.time = time;
    }
}
