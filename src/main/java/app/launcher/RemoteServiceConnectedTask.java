/*
 * Installs a newly connected remote service. Under the connection's lock it clears the connecting
 * flag and, unless a service is already connected, sets this one on the measurement object,
 * logging at debug level.
 */
package app.launcher;

final class RemoteServiceConnectedTask implements Runnable {
    private MeasurementServiceConnection connection;
    private IMeasurementService service;
    
    RemoteServiceConnectedTask(MeasurementServiceConnection connection, IMeasurementService s){
        this.connection = connection;
        this.service = s;
    }
    @Override
    public final void run() {
        synchronized (this.connection) {
            MeasurementServiceConnection.setConnecting(this.connection, false);
            if (!this.connection.measurement.isConnected()) {
                this.connection.measurement.getAnalytics().debug().log("Connected to remote service");
                this.connection.measurement.setService(this.service);
            }
        }
    }
}
