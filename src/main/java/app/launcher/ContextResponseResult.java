/*
 * Result holding a Status and a ContextResponse from one call; getStatus returns the Status
 * exactly as passed to the constructor.
 */
package app.launcher;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class ContextResponseResult implements Result {
    private Status status;

    private ContextResponse response;

    ContextResponseResult(ContextManager paramContextManager, ContextResponse paramContextResponse, Status paramStatus) {
        this.response = paramContextResponse;
        this.status = paramStatus;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
