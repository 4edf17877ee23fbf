/*
 * Pair of a Status and ContextData exposed through the ResultHolder getters; both are returned
 * exactly as passed, null included.
 */
package app.launcher;

import com.google.android.gms.common.api.Status;

final class ContextStatusResult implements ResultHolder {
    private ContextData data;

    private Status status;

    ContextStatusResult(ContextManager paramContextManager, Status paramStatus, ContextData paramContextData) {
        this.status = paramStatus;
        this.data = paramContextData;
    }

    @Override
    public final ContextData getData() {
        return this.data;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
