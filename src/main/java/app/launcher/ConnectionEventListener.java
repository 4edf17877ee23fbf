package app.launcher;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;

/** Hears the connection events of an API client's clients (CallbackBinding hands them on). */
interface ConnectionEventListener {
    void onConnected(Bundle connectionInfo);

    void suspend(int reason);

    void handleFailure(ConnectionResult result, Api<?> api, boolean isResolutionResult);
}
