/*
 * Feeds the secondary side's callbacks into a shared composite client, each one under the
 * composite's lock. A success or an event stores the secondary result and then checks whether both
 * sides are done. A suspension is forwarded to the primary clients the first time and handled
 * directly the second time.
 */
package app.launcher;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

final class ConnectionCallbackForwarder implements StateCallback {
  private CompositeClient manager;

  ConnectionCallbackForwarder(CompositeClient manager) {
    this.manager = manager;
  }

  @Override
  public final void onSaveState(Bundle bundle) {
    this.manager.lock.lock();
    try {
      this.manager.secondaryResult = ConnectionResult.RESULT_SUCCESS;
      CompositeClient.checkCompletion(this.manager);
    } finally {
      this.manager.lock.unlock();
    }
  }

  @Override
  public final void onResult(int cause, boolean fatal) {
    this.manager.lock.lock();
    try {
      // pendingSuspension works as a two-step toggle: the first call sets it and suspends the
      // primary clients, and the next call clears it and handles the suspension.
      if (this.manager.pendingSuspension) {
        this.manager.pendingSuspension = false;
        CompositeClient.handleSuspension(this.manager, cause, fatal);
        return;
      }
      this.manager.pendingSuspension = true;
      this.manager.primaryClients.suspend(cause);
    } finally {
      this.manager.lock.unlock();
    }
  }

  @Override
  public final void onEvent(ConnectionResult result) {
    this.manager.lock.lock();
    try {
      this.manager.secondaryResult = result;
      CompositeClient.checkCompletion(this.manager);
    } finally {
      this.manager.lock.unlock();
    }
  }
}
