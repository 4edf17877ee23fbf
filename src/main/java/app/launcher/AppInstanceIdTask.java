/*
 * Fetches the app instance id from the connected measurement service and stores it in the shared
 * AtomicReference. It then wakes any thread waiting on that reference, and a non-null id is also
 * pushed to the dispatcher and the tracker.
 */
package app.launcher;

import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicReference;

final class AppInstanceIdTask implements Runnable {
    private MeasurementImpl measurement;
    private AtomicReference resultRef;
    private AppMetadataParcel request;
    
    AppInstanceIdTask(MeasurementImpl m, AtomicReference ref, AppMetadataParcel r){
        this.measurement = m;
        this.resultRef = ref;
        this.request = r;
    }
    @Override
    public final void run() {
        // The reference's monitor must be held for notify to be called. The finally block wakes
        // threads waiting on this object whether the call succeeded, threw, or found no service.
        synchronized (this.resultRef) {
            try {
                IMeasurementService service = this.measurement.service;
                if (service == null) {
                    this.measurement.getAnalytics().error().log("Failed to get app instance id");
                    return;
                }
                this.resultRef.set(service.getAppInstanceId(this.request));
                String appInstance = (String) this.resultRef.get();
                if (appInstance != null) {
                    this.measurement.getDispatcher().setAppInstanceId(appInstance);
                    this.measurement.getTracker().setAppInstanceId(appInstance);
                }
                this.measurement.onServiceCallDone();
                
            } catch (RemoteException e) {
                this.measurement.getAnalytics().error().log("Failed to get app instance id", e);  
            } finally {
                this.resultRef.notify();
            }
        }
    }
}
