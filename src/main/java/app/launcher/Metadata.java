package app.launcher;

/**
 * The store limits that the analytics settings hand down: how many files to keep and the size
 * at which a file is closed (TapEventStore uses them in place of its own).
 */
final class Metadata {
    final int maxCount;
    final int maxSize;

    Metadata(final int maxCount, final int maxSize) {
        this.maxCount = maxCount;
        this.maxSize = maxSize;
    }
}
