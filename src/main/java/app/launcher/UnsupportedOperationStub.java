/*
 * Provides an ApiClientBase in which every overridden method throws UnsupportedOperationException
 * with the message given to the constructor. Any connect, disconnect, listener, connected-check or
 * dump call therefore fails at once.
 */
package app.launcher;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class UnsupportedOperationStub extends ApiClientBase {
  /**
   * Stored once and used as the detail message for each of the six exceptions thrown below.
   */
  private final String message;

  public UnsupportedOperationStub(String message) {
    this.message = message;
  }

  @Override
  public void disconnectClient() {
    throw new UnsupportedOperationException(message);
  }

  @Override
  public void unregisterListener(ConnectionListener connectionCallbacks) {
    throw new UnsupportedOperationException(message);
  }

  @Override
  public void dumpState(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    throw new UnsupportedOperationException(message);
  }

  @Override
  public void registerListener(ConnectionListener connectionCallbacks) {
    throw new UnsupportedOperationException(message);
  }

  @Override
  public boolean isClientConnected() {
    throw new UnsupportedOperationException(message);
  }

  @Override
  public void connectClient() {
    throw new UnsupportedOperationException(message);
  }

}
