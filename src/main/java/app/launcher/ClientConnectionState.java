/*
 * Implements the connected state of a client group, where each call goes straight to the client
 * that matches its key. A disconnect either resets the manager at once or, while held listeners
 * exist, enters a reconnecting mode that clears their targets. A dead remote object during a call
 * posts a task that suspends this state with cause 1. reconnect posts a task that reports the
 * connection again, but only if the reconnecting flag was set.
 */
package app.launcher;

import android.os.Bundle;
import android.os.DeadObjectException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.SimpleClientAdapter;

/**
 * Connected state: calls are run directly against their clients.
 */
public final class ClientConnectionState implements ClientState {
  final ClientConnectionManager connectionStatus;
  /**
   * Set by disconnect when held listeners remain and cleared by reconnect; while it is true,
   * disconnect does nothing and suspend passes it on to the callback manager.
   */
  boolean reconnecting = false;

  public ClientConnectionState(ClientConnectionManager connectionStatus) {
    this.connectionStatus = connectionStatus;
  }

  @Override
  public final void connect() { }

  @Override
  public final boolean disconnect() {
    boolean attempt;
    // A second disconnect while reconnecting changes nothing and returns false.
    if (this.reconnecting) {
      attempt = false;
    } else if (connectionStatus.owner.hasHeldListeners()) {
      this.reconnecting = true;
      attempt = false;
      // Each held listener loses its target, and the state stays in place until reconnect is
      // called.
      for (HeldListener pendingSignInConnection : this.connectionStatus.owner.heldListeners) {
        pendingSignInConnection.target = null;
      }
    } else {
      // With no held listeners the manager resets at once, and the method returns true.
      this.connectionStatus.resetToDisconnected((ConnectionResult) null);
      attempt = true;
    }
    return attempt;
  }

  @Override
  public final <A extends Api.AnyClient, T extends TypedApiCall<? extends Result, A>> T enqueue(T call) {
    try {
      this.connectionStatus.owner.declared.addCall(call);
      ApiClientImpl manager = this.connectionStatus.owner;
      Api.AnyClientKey key = call.getClientKey();
      Api.Client client = manager.clients.get(key);
      Api.AnyClient anyClient = client;
      Preconditions.checkNotNull(anyClient, "Appropriate Api was not requested.");
      // If the client is not connected and a pending result is already recorded for its key, the
      // call fails with status 17 and never runs.
      if (!client.isConnected()
          && this.connectionStatus.pendingResults.containsKey(call.getClientKey())) {
        call.setFailedResult(new Status(17));
      } else {
        // Adapter clients are unwrapped, so the call runs against the client they wrap.
        call.execute((A) (anyClient instanceof SimpleClientAdapter
            ? ((SimpleClientAdapter) anyClient).getClient() : anyClient));
      }
    } catch (DeadObjectException e) {
      // The call object is still returned to the caller; the posted task later suspends this state
      // with cause 1.
      this.connectionStatus.post(new ReconnectTask(this, this));
    }
    return call;
  }

  @Override
  public final <A extends Api.AnyClient, R extends Result, T extends TypedApiCall<R, A>>
  T execute(T call) {
    return enqueue(call);
  }

  @Override
  public final void onConnected(Bundle bundle) { }

  @Override
  public final void suspend(int cause) {
    this.connectionStatus.resetToDisconnected((ConnectionResult) null);
    // The reconnecting flag tells the callback manager whether this suspension happened during a
    // reconnect.
    this.connectionStatus.callbackManager.onResult(cause, this.reconnecting);
  }

  @Override
  public final void onFailure(ConnectionResult result, Api<?> api, boolean client) { }

  @Override
  public final void reconnect() {
    if (this.reconnecting) {
      this.reconnecting = false;
      this.connectionStatus.post(new ReconnectCompleteTask(this, this));
    }
  }
}
