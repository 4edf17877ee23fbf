/*
 * Receiver for a connection result, an integer result paired with a flag, and a request to save
 * state into a Bundle.
 */
package app.launcher;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface StateCallback {
    void onEvent(ConnectionResult saveRequestInfo);

    void onResult(int selectionType, boolean isDetected);

    void onSaveState(Bundle outState);
}
