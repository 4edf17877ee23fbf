/*
 * Tells the measurement service that measurement is enabled for the given request metadata. A
 * missing service or a RemoteException is only logged, and onServiceCallDone runs only after a
 * successful call.
 */
package app.launcher;

import android.os.RemoteException;

final class MeasurementEnabledTask implements Runnable {
    private MeasurementImpl measurement;
    private AppMetadataParcel request;
    
    MeasurementEnabledTask(MeasurementImpl m, AppMetadataParcel r){
        this.measurement = m;
        this.request = r;
    }
    @Override
    public final void run() {
    	    IMeasurementService service = this.measurement.service;
        if (service == null) {
            this.measurement.getAnalytics().error().log("Failed to send measurementEnabled to service");
        } else {
            try {
                service.setMeasurementEnabled(this.request);
                this.measurement.onServiceCallDone();
            } catch (RemoteException e) {
                this.measurement.getAnalytics().error().log("Failed to send measurementEnabled to the service", e);
            }
        }
    }
}
