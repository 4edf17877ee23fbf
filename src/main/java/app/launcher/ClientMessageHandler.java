/*
 * Runs client messages on the given looper: id 1 calls handleReconnect and id 2 calls
 * handleTimeout on the stored client. Any other id is only logged as a warning, with no further
 * effect.
 */
package app.launcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class ClientMessageHandler extends Handler {
    private ApiClientImpl client;

    ClientMessageHandler(ApiClientImpl client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                ApiClientImpl.handleReconnect(this.client);
                return;
            case 2:
                ApiClientImpl.handleTimeout(this.client);
                return;
            default:
                // The id is copied so the warning can name the unexpected value.
                int i = msg.what;
                Log.w("GoogleApiClientImpl", new StringBuilder(31).append("Unknown message id: ").append(i).toString());
                return;
        }
    }
}
