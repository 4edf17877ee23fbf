package app.launcher;

import android.os.Bundle;

public interface ClientState {
    /**
     * Returns whether a disconnect happened; the manager clears pending results only when this is
     * true.
     */
    boolean disconnect();
    void reconnect();
    <A extends ApiSpec.ClientType, T extends TypedApiCall<? extends Outcome, A>> T enqueue(T apiCall);
    <A extends ApiSpec.ClientType, R extends Outcome, T extends TypedApiCall<R, A>> T execute(T apiCall);
    void connect();
    void onConnected(Bundle bundle);
    void suspend(int i);
    void onFailure(SaveRequestInfo connectionResult, ApiSpec<?> api, boolean isResolutionResult);
}
