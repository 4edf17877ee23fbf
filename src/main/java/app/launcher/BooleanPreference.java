package app.launcher;

/**
 * A switch that the measurement keeps in its preferences (AppIdStore). Readers load it
 * themselves on first use (loaded, value), as ActivityResumedTask does.
 */
final class BooleanPreference {
    final AppIdStore store;
    final String key;
    final boolean defaultValue;
    boolean loaded;
    boolean value;

    BooleanPreference(final AppIdStore store, final String key, final boolean defaultValue) {
        this.store = store;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    void set(final boolean value) {
        store.getPreferences().edit().putBoolean(key, value).apply();
        this.value = value;
        loaded = true;
    }
}
