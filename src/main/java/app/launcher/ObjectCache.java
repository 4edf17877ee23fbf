package app.launcher;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A cache of objects derived from others, such as a shader per bitmap. Built by CacheSettings: with
 * weak keys an entry goes once its key is unreachable; with soft values the garbage collector may
 * drop a value under memory pressure, and get then returns null so the caller makes it again.
 */
public class ObjectCache<K, V> {
    private final Map<K, Object> map;
    private final boolean softValues;

    ObjectCache(boolean weakKeys, boolean softValues) {
        this.map = weakKeys ? new WeakHashMap<K, Object>() : new HashMap<K, Object>();
        this.softValues = softValues;
    }

    @SuppressWarnings("unchecked")
    public synchronized V get(K key) {
        final Object value = map.get(key);
        return (V) (value instanceof Reference ? ((Reference<?>) value).get() : value);
    }

    public synchronized void put(K key, V value) {
        map.put(key, softValues ? new SoftReference<>(value) : value);
    }

    public synchronized void remove(K key) {
        map.remove(key);
    }
}
