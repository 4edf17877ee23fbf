package app.launcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts how often each element was added (LaunchTracker counts the launches of each app), so
 * the most launched apps can be listed first.
 */
public final class LaunchSet<T> {
    private final HashMap<T, Integer> counts = new HashMap<>();

    /** One element with the number of times it was added. */
    public static final class LaunchEntry<T> {
        private final T element;
        private final int count;

        LaunchEntry(final T element, final int count) {
            this.element = element;
            this.count = count;
        }

        public T getElement() {
            return element;
        }

        public int getCount() {
            return count;
        }
    }

    public void add(final T element) {
        add(element, 1);
    }

    /** Adds the element count times at once, as when stored counts are read back. */
    void add(final T element, final int count) {
        final Integer old = counts.get(element);
        counts.put(element, (old == null ? 0 : old) + count);
    }

    /** A copy of the elements with their counts, in no particular order. */
    public List<LaunchEntry<T>> entries() {
        final List<LaunchEntry<T>> entries = new ArrayList<>(counts.size());
        for (final Map.Entry<T, Integer> entry : counts.entrySet()) {
            entries.add(new LaunchEntry<>(entry.getKey(), entry.getValue()));
        }
        return entries;
    }
}
