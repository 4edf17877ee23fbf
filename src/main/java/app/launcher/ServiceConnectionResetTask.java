/*
 * Clears the measurement object's current service reference and then immediately asks it to
 * reconnect.
 */
package app.launcher;

final class ServiceConnectionResetTask implements Runnable {
    private MeasurementServiceConnection connection;

    @Override
    public final void run() {
        this.connection.measurement.service = null;
        this.connection.measurement.reconnect();
    }
    
    ServiceConnectionResetTask(MeasurementServiceConnection c){
        this.connection = c;
    }
}
