/*
 * Adapts a RemoteServiceClient to ServiceHolder: getService returns the client's remote service
 * cast to GoogleLocationManager, and release only asks the client to check that it is connected.
 */
package app.launcher;

import android.os.DeadObjectException;
import android.os.IInterface;

final class ClientAdapter implements ServiceHolder {
    private RemoteServiceClient client;

    ClientAdapter(RemoteServiceClient client) {
        this.client = client;
    }

    @Override
    public final IInterface getService() throws DeadObjectException {
        return (GoogleLocationManager) this.client.getRemoteService();
    }

    @Override
    public final void release() {
        this.client.checkConnected();
    }
}
