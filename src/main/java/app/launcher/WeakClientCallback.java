package app.launcher;

import java.lang.ref.WeakReference;

// Holds the client weakly so a pending callback does not keep it alive
final class WeakClientCallback extends BaseAction {
    private WeakReference<ApiClientImpl> clientRef;

    WeakClientCallback(ApiClientImpl client) {
        this.clientRef = new WeakReference<>(client);
    }

    @Override
    public final void execute() {
        ApiClientImpl client = this.clientRef.get();
        // The reference is null once the client is collected, and the timeout is then silently
        // dropped.
        if (client != null) {
            ApiClientImpl.handleTimeout(client);
        }
    }
}
