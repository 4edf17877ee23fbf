/*
 * Asks the measurement service to reset data for the given request metadata. Because
 * onServiceCallDone sits after the try block, it runs even when the call throws a RemoteException;
 * only a missing service skips it.
 */
package app.launcher;

import android.os.RemoteException;

final class ResetDataTask implements Runnable {
    private MeasurementImpl measurement;
    private AppMetadataParcel request;
    
    ResetDataTask(MeasurementImpl m, AppMetadataParcel r){
        this.measurement = m;
        this.request = r;
    }
    @Override
    public final void run() {
        IMeasurementService service = this.measurement.service;
        if (service == null) {
            this.measurement.getAnalytics().error().log("Failed to reset data on the service; null service");
        } else {
            try {
                service.resetData(this.request);
            } catch (RemoteException e) {
                this.measurement.getAnalytics().error().log("Failed to reset data on the service", e);
            }
            this.measurement.onServiceCallDone();
        }
    }
}
