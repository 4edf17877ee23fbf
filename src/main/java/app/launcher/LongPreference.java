package app.launcher;

/**
 * One long value of the measurement's preference store (AppIdStore), read from its
 * SharedPreferences on first use and written through at once.
 */
final class LongPreference {
    private final AppIdStore store;
    private final String key;
    private final long defaultValue;
    private boolean loaded;
    private long value;

    LongPreference(final AppIdStore store, final String key, final long defaultValue) {
        this.store = store;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    long get() {
        if (!loaded) {
            loaded = true;
            value = store.getPreferences().getSharedPreferences().getLong(key, defaultValue);
        }
        return value;
    }

    void set(final long newValue) {
        store.getPreferences().getSharedPreferences().edit().putLong(key, newValue).apply();
        value = newValue;
        loaded = true;
    }
}
