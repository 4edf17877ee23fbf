/*
 * Passes handleComponentName a component name for AppMeasurementService, built from the
 * measurement object's context and therefore within that context's package.
 */
package app.launcher;

import android.content.ComponentName;

final class StartServiceTask implements Runnable {
    private MeasurementServiceConnection connection;
    
    StartServiceTask(MeasurementServiceConnection c){
        this.connection = c;
    }
    @Override
    public final void run() {
    	    MeasurementImpl measurement = this.connection.measurement;
        MeasurementImpl.handleComponentName(measurement, new ComponentName(this.connection.measurement.getContext(), "com.google.android.gms.measurement.AppMeasurementService"));
    }
}
