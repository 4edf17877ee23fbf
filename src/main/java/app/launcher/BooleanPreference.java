package app.launcher;

/**
 * One flag of the measurement's preference store (AppIdStore). Its readers load it themselves
 * (loaded, value) on first use; set() writes it through at once.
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

    void set(final boolean newValue) {
        store.getPreferences().getSharedPreferences().edit().putBoolean(key, newValue).apply();
        value = newValue;
        loaded = true;
    }
}
