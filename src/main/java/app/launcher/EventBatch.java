package app.launcher;

import java.util.List;

/**
 * Events of one app handed to the measurement core together (TaskScheduler.dispatch, upload,
 * clear, reset).
 */
final class EventBatch {
    final String appId;
    final List<DataRecord> records;

    EventBatch(final String appId, final List<DataRecord> records) {
        this.appId = appId;
        this.records = records;
    }
}
