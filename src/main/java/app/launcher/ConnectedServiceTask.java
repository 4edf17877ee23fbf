/*
 * Completes a service connection. Under the connection's lock it clears the connecting flag and,
 * if the measurement object is not yet connected, installs the given service.
 */
package app.launcher;

final class ConnectedServiceTask implements Runnable {
    private MeasurementServiceConnection connection;
    private IMeasurementService service;
    
    ConnectedServiceTask(MeasurementServiceConnection connection, IMeasurementService s){
        this.connection = connection;
        this.service = s;
    }
    @Override
    public final void run() {
        synchronized (this.connection) {
            MeasurementServiceConnection.setConnecting(this.connection, false);
            // An existing connection is left in place and the new service is ignored.
            if (!this.connection.measurement.isConnected()) {
                this.connection.measurement.getAnalytics().info().log("Connected to service");
                this.connection.measurement.setService(this.service);
            }
        }
    }
}
