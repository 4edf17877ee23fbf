package app.launcher;

/**
 * A text that the measurement keeps in its preferences (AppIdStore), read once and then held.
 */
final class StringPreference {
    private final AppIdStore store;
    private final String key;
    private boolean loaded;
    private String value;

    StringPreference(final AppIdStore store, final String key) {
        this.store = store;
        this.key = key;
    }

    String get() {
        if (!loaded) {
            loaded = true;
            value = store.getPreferences().getString(key, null);
        }
        return value;
    }

    void set(final String value) {
        store.getPreferences().edit().putString(key, value).apply();
        this.value = value;
        loaded = true;
    }
}
