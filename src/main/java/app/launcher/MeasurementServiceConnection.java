package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

/**
 * MeasurementImpl's binding to the measurement service (the app's AppMeasurementService). The
 * binder calls arrive on the main thread; what they change runs on the measurement worker.
 */
final class MeasurementServiceConnection implements ServiceConnection {
    final MeasurementImpl measurement;
    /** Set while a bind is under way, so no second one starts. */
    private boolean connecting;

    MeasurementServiceConnection(final MeasurementImpl measurement) {
        this.measurement = measurement;
    }

    static void setConnecting(final MeasurementServiceConnection connection, final boolean connecting) {
        connection.connecting = connecting;
    }

    synchronized void connect() {
        if (connecting) {
            return;
        }
        final Intent intent = new Intent("com.google.android.gms.measurement.START")
                .setClassName(measurement.getContext(), "com.google.android.gms.measurement.AppMeasurementService");
        connecting = measurement.getContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        if (!connecting) {
            measurement.getAnalytics().error().log("Unable to bind to the measurement service");
        }
    }

    void disconnect() {
        measurement.getContext().unbindService(this);
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        final IInterface local = binder != null ? binder.queryLocalInterface(IMeasurementService.DESCRIPTOR) : null;
        if (!(local instanceof IMeasurementService)) {
            measurement.getAnalytics().error().log("Got binder with a wrong descriptor", name);
            synchronized (this) {
                connecting = false;
            }
            disconnect();
            return;
        }
        measurement.getHelper().submit(new ConnectedServiceTask(this, (IMeasurementService) local));
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        measurement.getHelper().submit(new ServiceDisconnectedTask(this, name));
    }
}
