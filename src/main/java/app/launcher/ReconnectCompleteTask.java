/*
 * When run, it calls the owning state's callback manager onSaveState with a null bundle;
 * ClientConnectionState.reconnect posts it.
 */
package app.launcher;

import android.os.Bundle;

final class ReconnectCompleteTask extends StateAction {
    private ClientConnectionState owner;

    @Override
    public final void doRun() {
      this.owner.connectionStatus.callbackManager.onSaveState((Bundle) null);
    }

    ReconnectCompleteTask(ClientConnectionState owner, ClientState state) {
      super(state);
      this.owner = owner;
    }
  }
