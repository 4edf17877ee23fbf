package app.launcher;

import java.util.Comparator;

/**
 * Orders shared by the lists of counted things.
 */
public final class Comparators {
    private Comparators() {
    }

    /** Most counted first (LaunchTracker's most launched apps). */
    public enum EntryOrder implements Comparator<LaunchSet.LaunchEntry> {
        INSTANCE;

        @Override
        public int compare(final LaunchSet.LaunchEntry first, final LaunchSet.LaunchEntry second) {
            return Integer.compare(second.getCount(), first.getCount());
        }
    }
}
