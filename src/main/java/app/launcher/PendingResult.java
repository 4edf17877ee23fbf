package app.launcher;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BasePendingResult;

/**
 * A pending API call as ClientRegistry tracks it: the library's BasePendingResult with the
 * members that the library keeps under hidden names, namely the listener told when the call
 * leaves tracking (here: when it is cancelled) and the session that a call outliving its client
 * would carry. This app's calls never outlive their client, so none gets a session.
 */
public abstract class PendingResult<R extends Result> extends BasePendingResult<R> {
    private CallRemovalListener removalListener;
    private Integer sessionId;

    protected PendingResult(final com.google.android.gms.common.api.GoogleApiClient apiClient) {
        super(apiClient);
    }

    /**
     * Called before a call is handed to its client's state: a call made while the library's
     * result check is switched on for this thread keeps its result (the library's zau).
     */
    final void prepare() {
        zau();
    }

    final void setRemovalListener(final CallRemovalListener listener) {
        removalListener = listener;
    }

    final Integer getSessionId() {
        return sessionId;
    }

    /** A call without a session lives only as long as its client's connection. */
    final boolean requiresConnection() {
        return sessionId == null;
    }

    @Override
    public void cancel() {
        super.cancel();
        final CallRemovalListener listener = removalListener;
        if (listener != null) {
            listener.onCallRemoved(this);
        }
    }
}
