package app.launcher;

/**
 * The measurement client's own preference store: the engagement and session values that outlive
 * the process (in the PreferencesHelper's file), and the app instance id last fetched from the
 * service (kept in memory only, with the time it was fetched, both guarded by lock).
 */
final class AppIdStore extends InitializableComponent {
    final Object lock = new Object();
    String appInstanceId;
    long timestamp;
    final LongPreference engagementTime = new LongPreference(this, "time_active", 0);
    final LongPreference lastPauseTime = new LongPreference(this, "last_pause_time", 0);
    /** Elapsed-time stamp of the latest engagement or session start. */
    final LongPreference sessionMarker = new LongPreference(this, "session_marker", 0);
    final LongPreference sessionDelay = new LongPreference(this, "session_delay", 1800000);
    final BooleanPreference sessionExpired = new BooleanPreference(this, "start_new_session", true);

    AppIdStore(final TaskScheduler scheduler) {
        super(scheduler);
    }

    @Override
    protected final boolean check() {
        return false;
    }

    String getAppInstanceId() {
        synchronized (lock) {
            return appInstanceId;
        }
    }

    void setAppInstanceId(final String id) {
        synchronized (lock) {
            appInstanceId = id;
            timestamp = getClock().now();
        }
    }
}
