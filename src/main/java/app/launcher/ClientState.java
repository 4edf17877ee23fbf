/*
 * Contract every connection state implements; the manager forwards callbacks, API calls and
 * failures to the current one, and the boolean from disconnect decides whether the manager clears
 * its pending results.
 */
package app.launcher;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;

public interface ClientState {
    boolean disconnect();
    void reconnect();
    <A extends Api.AnyClient, T extends TypedApiCall<? extends Result, A>> T enqueue(T apiCall);
    <A extends Api.AnyClient, R extends Result, T extends TypedApiCall<R, A>> T execute(T apiCall);
    void connect();
    void onConnected(Bundle bundle);
    void suspend(int i);
    void onFailure(ConnectionResult connectionResult, Api<?> api, boolean isResolutionResult);
}
