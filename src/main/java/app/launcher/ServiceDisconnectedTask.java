/*
 * Forwards the disconnected component's name to MeasurementImpl.handleComponentName for the
 * connection's measurement object.
 */
package app.launcher;

import android.content.ComponentName;

final class ServiceDisconnectedTask implements Runnable {
    private MeasurementServiceConnection connection;
    private ComponentName name;
    
    ServiceDisconnectedTask(MeasurementServiceConnection connection, ComponentName name){
        this.connection = connection;
        this.name = name;
    }
    @Override
    public final void run() {
        MeasurementImpl.handleComponentName(this.connection.measurement, this.name);
    }
}
