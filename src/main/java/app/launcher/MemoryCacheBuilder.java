package app.launcher;

import java.util.concurrent.TimeUnit;

/**
 * Sets up a MemoryCache: whether its values are held softly and how long an entry lives after it
 * is written (by default it lives until removed).
 */
public final class MemoryCacheBuilder {
    private boolean softValues;
    private long expireAfterNanos;

    private MemoryCacheBuilder() {
    }

    public static MemoryCacheBuilder newBuilder() {
        return new MemoryCacheBuilder();
    }

    public MemoryCacheBuilder softValues() {
        softValues = true;
        return this;
    }

    public MemoryCacheBuilder expireAfter(final long duration, final TimeUnit unit) {
        expireAfterNanos = unit.toNanos(duration);
        return this;
    }

    public <K, V> MemoryCache<K, V> build() {
        return new MemoryCache<>(softValues, expireAfterNanos);
    }
}
