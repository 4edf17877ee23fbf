package app.launcher;

/**
 * A number that the measurement keeps in its preferences (AppIdStore), read once and then held.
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
            value = store.getPreferences().getLong(key, defaultValue);
        }
        return value;
    }

    void set(final long value) {
        store.getPreferences().edit().putLong(key, value).apply();
        this.value = value;
        loaded = true;
    }
}
