package app.launcher;

/**
 * Says how an ObjectCache holds its entries, e.g.
 * {@code CacheSettings.create().weakKeys().softValues().build()}.
 */
public class CacheSettings {
    private boolean weakKeys;
    private boolean softValues;

    public static CacheSettings create() {
        return new CacheSettings();
    }

    /** Entries go once their key is no longer reachable elsewhere. */
    public CacheSettings weakKeys() {
        weakKeys = true;
        return this;
    }

    /** Values may be dropped when memory runs low. */
    public CacheSettings softValues() {
        softValues = true;
        return this;
    }

    public <K, V> ObjectCache<K, V> build() {
        return new ObjectCache<>(weakKeys, softValues);
    }
}
