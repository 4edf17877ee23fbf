/*
 * Opens one private preference file on first use and reads booleans from it; getBoolean goes
 * through getSharedPreferences, so callers need no set-up call first.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The measurement client's preference file, where AppIdStore's values outlive the process.
 */
final class PreferencesHelper {
    private final Context context;
    private SharedPreferences preferences;

    PreferencesHelper(final Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that threads racing on the first call open the file once and all get the
     * same instance.
     */
    synchronized SharedPreferences getSharedPreferences() {
        if (preferences == null) {
            preferences = context.getSharedPreferences("com.google.android.gms.measurement.prefs",
                    Context.MODE_PRIVATE);
        }
        return preferences;
    }

    boolean getBoolean(final String key, final boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }
}
