package app.launcher;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Base of the location client: the connection to the location service of the Play services app.
 * That app is not rebuilt, so no connection is ever made: the client stays disconnected, and a
 * call that needs the service fails as it does on a device where the service is gone.
 */
public abstract class RemoteServiceClient {
    /**
     * Hands the service to the location client's state, checking the connection first.
     */
    final ServiceHolder<GoogleLocationManager> serviceHolder = new ClientAdapter(this);
    private IInterface service;

    protected RemoteServiceClient(final Context context, final Looper looper, final GoogleApiClient.ConnectionCallbacks callbacks,
            final GoogleApiClient.OnConnectionFailedListener failedListener, final String clientName, final ClientSettings settings) {
    }

    public boolean isConnected() {
        return this.service != null;
    }

    public void disconnect() {
        this.service = null;
    }

    final IInterface getRemoteService() throws DeadObjectException {
        checkConnected();
        return this.service;
    }

    /**
     * Throws as the library's clients do when a call comes before the connection.
     */
    final void checkConnected() {
        if (!isConnected()) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
    }
}
