/*
 * Feeds the primary side's callbacks into a composite client, each one under its lock. A
 * connection stores the primary result and merges any connection hint; an event only stores the
 * result. Either way it then checks whether both sides are done. A suspension is forwarded to the
 * secondary clients only if none is pending and the secondary side already succeeded; otherwise it
 * is handled directly.
 */
package app.launcher;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

final class ConnectionStateListener implements StateCallback {
    private CompositeClient manager;

    ConnectionStateListener(CompositeClient manager) {
      this.manager = manager;
    }

    @Override
    public final void onResult(int cause, boolean fatal) {
      this.manager.lock.lock();
      try {
        // For example, a null or failed secondary result is handled at once with the flag cleared,
        // while a secondary success with no pending suspension suspends the secondary clients
        // first and sets the flag.
        if (this.manager.pendingSuspension || this.manager.secondaryResult == null
            || !this.manager.secondaryResult.isSuccess()) {
          this.manager.pendingSuspension = false;
          CompositeClient.handleSuspension(this.manager, cause, fatal);
          return;
        }
        this.manager.pendingSuspension = true;
        this.manager.secondaryClients.suspend(cause);
      } finally {
        this.manager.lock.unlock();
      }
    }

    @Override
    public final void onEvent(ConnectionResult result) {
      this.manager.lock.lock();
      try {
        this.manager.primaryResult = result;
        CompositeClient.checkCompletion(this.manager);
      } finally {
        this.manager.lock.unlock();
      }
    }

    @Override
    public final void onSaveState(Bundle bundle) {
      this.manager.lock.lock();
      try {
        // The first bundle becomes the hint and later non-null bundles are merged into it, so a
        // null bundle never clears an existing hint.
        if (this.manager.connectionHint == null) {
          this.manager.connectionHint = bundle;
        } else if (bundle != null) {
          this.manager.connectionHint.putAll(bundle);
        }
        this.manager.primaryResult = ConnectionResult.RESULT_SUCCESS;
        CompositeClient.checkCompletion(this.manager);
      } finally {
        this.manager.lock.unlock();
      }
    }
  }
