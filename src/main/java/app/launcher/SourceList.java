package app.launcher;

/**
 * The rows of the import picker: an installed launcher's label and its place in
 * {@link BaseFavoritesSource#SOURCES}.
 */
public final class SourceList {

    private SourceList() {
    }

    public static final class Entry {
        public final int index;
        public final String label;

        public Entry(final int index, final String label) {
            this.index = index;
            this.label = label;
        }

        /**
         * The picker's ArrayAdapter shows this.
         */
        @Override
        public String toString() {
            return label;
        }
    }
}
