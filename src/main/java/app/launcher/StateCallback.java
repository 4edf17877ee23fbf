package app.launcher;

import android.os.Bundle;

/**
 * Callback for save events, detection results and writing instance state into a Bundle.
 */
public interface StateCallback {
    void onEvent(SaveRequestInfo saveRequestInfo);

    void onResult(int selectionType, boolean isDetected);

    void onSaveState(Bundle outState);
}
