/*
 * Forwards one API's Google Play services client callbacks to a ConnectionEventListener; connects
 * and suspensions pass straight through, while failures also carry the API and the flag given at
 * construction, so the listener can tell which API failed. attach() has to run before the client
 * calls back, since every callback goes straight to the listener.
 */
package app.launcher;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * One API's client callbacks: they reach the connection manager that the callback is attached to,
 * the failures tagged with the API.
 */
final class CallbackBinding implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    final Api<?> api;
    /**
     * Only passed along with each failure; nothing here reads it otherwise.
     */
    private final boolean isResolutionResult;
    private ConnectionEventListener listener;

    CallbackBinding(final Api<?> api, final boolean isResolutionResult) {
        this.api = api;
        this.isResolutionResult = isResolutionResult;
    }

    void attach(final ConnectionEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConnected(final Bundle connectionHint) {
        listener.onConnected(connectionHint);
    }

    @Override
    public void onConnectionSuspended(final int cause) {
        listener.suspend(cause);
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        listener.handleFailure(result, api, isResolutionResult);
    }
}
