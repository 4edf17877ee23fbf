package app.launcher;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Reads a list of counted entries (LaunchSet) as the plain elements they count, keeping the
 * order of the list and naming each element once.
 */
public final class Streams {
    private final List<? extends LaunchSet.LaunchEntry> entries;

    private Streams(final List<? extends LaunchSet.LaunchEntry> entries) {
        this.entries = entries;
    }

    public static Streams from(final List<? extends LaunchSet.LaunchEntry> entries) {
        return new Streams(entries);
    }

    public List<Object> elements() {
        final LinkedHashSet<Object> elements = new LinkedHashSet<>();
        for (final LaunchSet.LaunchEntry entry : entries) {
            elements.add(entry.getElement());
        }
        return new ArrayList<>(elements);
    }
}
