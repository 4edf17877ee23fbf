/*
 * Runs manager messages on the given looper. Id 1 carries a StateAction that runs only if its
 * state is still current. Id 2 carries a RuntimeException, which is rethrown on the looper's
 * thread. Other ids are logged as warnings.
 */
package app.launcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class ManagerHandler extends Handler {
    private ClientConnectionManager manager;

    ManagerHandler(ClientConnectionManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                StateAction state = (StateAction) msg.obj;
                state.runIfCurrent(this.manager);
                return;
            case 2:
                throw ((RuntimeException) msg.obj);
            default:
                int i = msg.what;
                Log.w("GACStateManager", new StringBuilder(31).append("Unknown message id: ").append(i).toString());
                return;
        }
    }
}
