package app.launcher;

import android.os.Bundle;

/** Tells the client's event listeners whether it is connected, and what the connection said. */
interface ConnectionStateProvider {
    boolean isConnected();

    Bundle getBundle();
}
