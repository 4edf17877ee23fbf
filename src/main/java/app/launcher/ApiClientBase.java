package app.launcher;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * An API client's connection as its holders use it: connect, disconnect, ask, dump, and register
 * listeners. UnsupportedOperationStub stands for a client that offers none of it.
 */
public abstract class ApiClientBase {
    public abstract void connectClient();

    public abstract void disconnectClient();

    public abstract boolean isClientConnected();

    public abstract void registerListener(ConnectionListener connectionCallbacks);

    public abstract void unregisterListener(ConnectionListener connectionCallbacks);

    public abstract void dumpState(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);
}
