package app.launcher;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A small in-memory cache made by MemoryCacheBuilder. Values may be held softly (the garbage
 * collector may drop them when memory runs low) and may expire a fixed time after they were
 * written; a dropped or expired entry reads as missing. It is safe to use from several threads.
 */
public final class MemoryCache<K, V> {
    private final boolean softValues;
    private final long expireAfterNanos;
    private final HashMap<K, Stored<V>> entries = new HashMap<>();

    /** One stored value with the time it was written. */
    private static final class Stored<V> {
        final Object value;
        final long writtenAt;

        Stored(final Object value, final long writtenAt) {
            this.value = value;
            this.writtenAt = writtenAt;
        }
    }

    MemoryCache(final boolean softValues, final long expireAfterNanos) {
        this.softValues = softValues;
        this.expireAfterNanos = expireAfterNanos;
    }

    public synchronized V get(final K key) {
        final Stored<V> entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        final V value = valueOf(entry);
        if (value == null) {
            entries.remove(key);
        }
        return value;
    }

    public synchronized void put(final K key, final V value) {
        if (key == null || value == null) {
            return;
        }
        entries.put(key, new Stored<V>(softValues ? new SoftReference<>(value) : value, System.nanoTime()));
    }

    public synchronized void clear() {
        entries.clear();
    }

    /**
     * A live view of the entries that are still there. Removing through its key set (or its
     * iterators) removes from the cache.
     */
    public Map<K, V> asMap() {
        return new AbstractMap<K, V>() {
            @Override
            public Set<Map.Entry<K, V>> entrySet() {
                return new AbstractSet<Map.Entry<K, V>>() {
                    @Override
                    public Iterator<Map.Entry<K, V>> iterator() {
                        synchronized (MemoryCache.this) {
                            purge();
                            final Iterator<Map.Entry<K, Stored<V>>> it = new HashMap<>(entries).entrySet().iterator();
                            return new Iterator<Map.Entry<K, V>>() {
                                private K last;

                                @Override
                                public boolean hasNext() {
                                    return it.hasNext();
                                }

                                @Override
                                public Map.Entry<K, V> next() {
                                    final Map.Entry<K, Stored<V>> next = it.next();
                                    last = next.getKey();
                                    return new AbstractMap.SimpleImmutableEntry<>(next.getKey(), valueOf(next.getValue()));
                                }

                                @Override
                                public void remove() {
                                    synchronized (MemoryCache.this) {
                                        it.remove();
                                        entries.remove(last);
                                    }
                                }
                            };
                        }
                    }

                    @Override
                    public int size() {
                        synchronized (MemoryCache.this) {
                            purge();
                            return entries.size();
                        }
                    }
                };
            }
        };
    }

    /** Drops the entries whose value is gone or expired. */
    private void purge() {
        for (final Iterator<Stored<V>> it = entries.values().iterator(); it.hasNext(); ) {
            if (valueOf(it.next()) == null) {
                it.remove();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private V valueOf(final Stored<V> entry) {
        if (expireAfterNanos > 0 && System.nanoTime() - entry.writtenAt >= expireAfterNanos) {
            return null;
        }
        if (entry.value instanceof Reference) {
            return ((Reference<V>) entry.value).get();
        }
        return (V) entry.value;
    }
}
