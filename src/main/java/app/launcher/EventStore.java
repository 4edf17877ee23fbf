package app.launcher;

import android.content.Context;

import java.io.IOException;

/**
 * Base of the tap-event store: events of type T are serialised into files of the file system
 * given, a file is closed once it reaches getMaxSize() bytes and at most getMaxCount() closed
 * files are kept. Subclasses name the files and may change the limits.
 */
abstract class EventStore<T> {
    /** The size at which a file is closed, when the subclass sets none. */
    private static final int DEFAULT_MAX_SIZE = 8000;

    protected final Context context;
    /** Stamps the names of new files. */
    protected final StoreConfig timeProvider;
    protected final EventSerializer serializer;
    protected final EventFileSystem fileSystem;
    private final int defaultMaxCount;

    EventStore(final Context context, final StoreConfig config, final EventSerializer serializer,
            final EventFileSystem fileSystem, final int defaultMaxCount) throws IOException {
        this.context = context.getApplicationContext();
        this.timeProvider = config;
        this.serializer = serializer;
        this.fileSystem = fileSystem;
        this.defaultMaxCount = defaultMaxCount;
    }

    /** The name of the next file to fill. */
    protected abstract String createFileName();

    protected int getMaxCount() {
        return defaultMaxCount;
    }

    protected int getMaxSize() {
        return DEFAULT_MAX_SIZE;
    }
}
