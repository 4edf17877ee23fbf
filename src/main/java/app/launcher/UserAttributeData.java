/*
 * Immutable record of one user attribute: app id, optional origin, name, timestamp and value. The
 * constructor rejects a null app id, name or value, but accepts a null origin.
 */
package app.launcher;

import com.google.android.gms.common.internal.Preconditions;

final class UserAttributeData {
    final String appId;
    final String origin;
    final String name;
    final long timestamp;
    final Object value;

    UserAttributeData(String appId, String origin, String name, long timestamp, Object value) {
        Preconditions.checkNotNull(appId);
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(value);
        this.appId = appId;
        this.origin = origin;
        this.name = name;
        this.timestamp = timestamp;
        this.value = value;
    }
}
