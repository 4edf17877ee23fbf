/*
 * Lifecycle event store whose file names are sa_, a random UUID, an underscore, the current time
 * in milliseconds and .tap. Count and size limits come from the base class until setMetadata
 * supplies a Metadata.
 */
package app.launcher;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

class TapEventStore extends EventStore<LifecycleEvent> {
    private Metadata metadata;

    TapEventStore(Context context, StoreConfig config, EventSerializer serializer, EventFileSystem fileSystem) throws IOException {
        super(context, config, serializer, fileSystem, 100);
    }

    @Override
    protected String createFileName() {
        return "sa_" + UUID.randomUUID().toString() + "_" + timeProvider.getCurrentTimeMillis() + ".tap";
    }

    @Override
    protected int getMaxCount() {
        return this.metadata == null ? super.getMaxCount() : this.metadata.maxCount;
    }

    @Override
    protected int getMaxSize() {
        return this.metadata == null ? super.getMaxSize() : this.metadata.maxSize;
    }

    /**
     * Passing null brings back the base-class limits.
     */
    void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }
}
