package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The measurement client's binding to the measurement service. Its answers are handed to the
 * client's worker (ConnectedServiceTask, ServiceDisconnectedTask), where the client's state lives.
 */
final class MeasurementServiceConnection implements ServiceConnection {
    final MeasurementImpl measurement;
    private boolean connecting;

    MeasurementServiceConnection(final MeasurementImpl measurement) {
        this.measurement = measurement;
    }

    static void setConnecting(final MeasurementServiceConnection connection, final boolean connecting) {
        connection.connecting = connecting;
    }

    /**
     * Binds to the measurement service; false when no service answers the intent (the Play
     * services app is absent).
     */
    synchronized boolean bind() {
        if (connecting) {
            return true;
        }
        final Intent intent = new Intent("com.google.android.gms.measurement.START")
                .setPackage("com.google.android.gms");
        connecting = measurement.getContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        return connecting;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        final IInterface local = binder == null ? null : binder.queryLocalInterface(IMeasurementService.DESCRIPTOR);
        if (local instanceof IMeasurementService) {
            measurement.getHelper().submit(new ConnectedServiceTask(this, (IMeasurementService) local));
        } else {
            synchronized (this) {
                connecting = false;
            }
            measurement.getAnalytics().error().log("Got binder with a wrong descriptor", name);
            measurement.getContext().unbindService(this);
            measurement.getHelper().submit(measurement::runWaitingTasks);
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        measurement.getHelper().submit(new ServiceDisconnectedTask(this, name));
    }
}
