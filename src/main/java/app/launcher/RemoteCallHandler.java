package app.launcher;

import android.os.Build;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import com.google.android.gms.common.api.Status;

/**
 * Handler for a call executed against a remote client.
 */
public abstract class RemoteCallHandler {
  private int statusCode;

  /**
   * Builds a status with code 8 from the message of {@code e}.
   */
  static Status statusFromRemoteException(RemoteException e) {
    StringBuilder builder = new StringBuilder();
    // The version check comes first so the TransactionTooLargeException test only runs on API 15
    // and later.
    if (Build.VERSION.SDK_INT >= 15 && e instanceof TransactionTooLargeException) {
      builder.append("TransactionTooLargeException: ");
    }
    builder.append(e.getLocalizedMessage());
    // Every remote exception becomes code 8; only the message text tells causes apart.
    return new Status(8, builder.toString());
  }

  public RemoteCallHandler(int statusCode) {
    this.statusCode = statusCode;
  }

  public abstract void onListenerUpdate(ListenerRegistry listenerRegistry, boolean lastCall);

  /**
   * Called when the call can be executed remotely.
   */
  public abstract void onCallExecuted(ClientConnection<?> callbacks) throws DeadObjectException;

  /**
   * Notifies that the call has failed with {@code status}.
   */
  public abstract void onFailure(Status status);
}
