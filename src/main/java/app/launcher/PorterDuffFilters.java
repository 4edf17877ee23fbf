/*
 * Shares PorterDuffColorFilter instances through a six-entry LRU cache keyed by a hash of color
 * and mode. getFilter builds and stores a new filter only when the cache misses.
 */
package app.launcher;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.LruCache;

public class PorterDuffFilters {
    @SuppressWarnings("FieldCanBeLocal") private final static LruCache<Integer, PorterDuffColorFilter> filterCache = new LruCache<>(6);

    public static PorterDuffColorFilter getFilter(int color, PorterDuff.Mode mode) {
        Integer hash = color + 31;
        hash *= 31;
        hash += mode.hashCode();

        PorterDuffColorFilter filter = filterCache.get(hash);
        if (filter == null) {
            filter = new PorterDuffColorFilter(color, mode);
            filterCache.put(hash, filter);
        }

        return filter;
    }
}
