package app.launcher;

import android.os.Bundle;

/**
 * One event that an app logged for measurement: its name, where it came from (origin), its
 * parameters and when it happened. The measurement core stores it per app (TaskScheduler.store).
 */
final class DataRecord {
    final String name;
    final String origin;
    final Bundle params;
    final long timestamp;

    DataRecord(final String name, final String origin, final Bundle params, final long timestamp) {
        this.name = name;
        this.origin = origin;
        this.params = params;
        this.timestamp = timestamp;
    }
}
