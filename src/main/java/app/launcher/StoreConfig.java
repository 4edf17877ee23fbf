package app.launcher;

/**
 * What an EventStore is set up with besides its files: the clock that stamps new file names.
 */
interface StoreConfig {
    long getCurrentTimeMillis();
}
