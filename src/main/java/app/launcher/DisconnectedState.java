package app.launcher;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.BaseGmsClient;

/**
 * The connection manager's state until every client is connected: calls are queued in the API
 * client, and connecting asks each client to connect. When the last one is connected the manager
 * turns to ClientConnectionState; a client that fails ends the attempt. The clients reach the
 * Play services app, which is not here, so they report a failure.
 */
final class DisconnectedState implements ClientState {
    private final ClientConnectionManager manager;
    private int connectedClients;

    DisconnectedState(final ClientConnectionManager manager) {
        this.manager = manager;
    }

    /** A fresh disconnected state has nothing to start. */
    @Override
    public void connect() {
    }

    /** Connects each client; their answers come back under the manager's lock. */
    @Override
    public void reconnect() {
        connectedClients = 0;
        for (final Api.Client client : manager.clients.values()) {
            client.connect(new BaseGmsClient.ConnectionProgressReportCallbacks() {
                @Override
                public void onReportServiceBinding(final ConnectionResult result) {
                    if (result.isSuccess()) {
                        manager.onConnected(null);
                    } else {
                        manager.handleFailure(result, null, false);
                    }
                }
            });
        }
    }

    /** Calls wait in the API client until the connection is made. */
    @Override
    public <A extends Api.AnyClient, T extends TypedApiCall<? extends Result, A>> T enqueue(final T apiCall) {
        manager.owner.queuedCalls.add(apiCall);
        return apiCall;
    }

    @Override
    public <A extends Api.AnyClient, R extends Result, T extends TypedApiCall<R, A>> T execute(final T apiCall) {
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    /** The queued calls are cancelled; nothing else was connected. */
    @Override
    public boolean disconnect() {
        for (final TypedApiCall<?, ?> call : manager.owner.queuedCalls) {
            call.cancel();
        }
        manager.owner.queuedCalls.clear();
        return true;
    }

    @Override
    public void onConnected(final Bundle bundle) {
        connectedClients++;
        if (connectedClients >= manager.clients.size()) {
            manager.state = new ClientConnectionState(manager);
            manager.callbackManager.onSaveState(bundle);
            manager.condition.signalAll();
        }
    }

    @Override
    public void suspend(final int cause) {
    }

    /** One client failed: the others are let go and the API client hears why. */
    @Override
    public void onFailure(final ConnectionResult result, final Api<?> api, final boolean isResolutionResult) {
        for (final Api.Client client : manager.clients.values()) {
            client.disconnect();
        }
        manager.callbackManager.onEvent(result);
        manager.condition.signalAll();
    }
}
