package app.launcher;

import android.os.Bundle;

// Exposes the client's connection state; no bundle is supplied
final class ClientStatusAdapter implements ConnectionStateProvider {
    private ApiClientImpl client;

    ClientStatusAdapter(ApiClientImpl client) {
        this.client = client;
    }

    @Override
    public final boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public final Bundle getBundle() {
        // Always null, so callers get no connection details from this adapter.
        return null;
    }
}
