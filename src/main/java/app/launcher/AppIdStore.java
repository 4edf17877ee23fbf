package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the measurement keeps between runs in its own preferences: the app instance id it was
 * given, and the session figures (engagement so far, when the app was last paused, when the
 * session was last marked, whether it has expired and how long a new session waits to start).
 */
final class AppIdStore {
    /** Guards appInstanceId and timestamp between the callers that fetch the id. */
    final Object lock = new Object();
    final StringPreference appInstanceId;
    /** When appInstanceId was last fetched. */
    long timestamp;
    final LongPreference engagementTime;
    final LongPreference lastPauseTime;
    final LongPreference sessionMarker;
    final LongPreference sessionDelay;
    final BooleanPreference sessionExpired;
    private final SharedPreferences preferences;
    private final OptionsHolder clock;

    AppIdStore(final Context context, final OptionsHolder clock) {
        this.preferences = context.getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
        this.clock = clock;
        appInstanceId = new StringPreference(this, "app_instance_id");
        engagementTime = new LongPreference(this, "time_active", 0);
        lastPauseTime = new LongPreference(this, "last_pause_time", 0);
        sessionMarker = new LongPreference(this, "last_session_mark", 0);
        sessionDelay = new LongPreference(this, "session_start_delay", 10000L);
        sessionExpired = new BooleanPreference(this, "start_new_session", true);
    }

    SharedPreferences getPreferences() {
        return preferences;
    }

    OptionsHolder getClock() {
        return clock;
    }

    String getAppInstanceId() {
        synchronized (lock) {
            return appInstanceId.get();
        }
    }
}
