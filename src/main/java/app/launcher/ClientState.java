package app.launcher;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;

public interface ClientState {
    /**
     * Returns whether a disconnect happened; the manager clears pending results only when this is
     * true.
     */
    boolean disconnect();
    void reconnect();
    <A extends Api.ClientType, T extends TypedApiCall<? extends Outcome, A>> T enqueue(T apiCall);
    <A extends Api.ClientType, R extends Outcome, T extends TypedApiCall<R, A>> T execute(T apiCall);
    void connect();
    void onConnected(Bundle bundle);
    void suspend(int i);
    void onFailure(ConnectionResult connectionResult, Api<?> api, boolean isResolutionResult);
}
