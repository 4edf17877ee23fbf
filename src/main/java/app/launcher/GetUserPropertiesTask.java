/*
 * Requests user properties for the request metadata from the measurement service and places the
 * result in the shared AtomicReference. It then notifies the thread waiting on that reference.
 */
package app.launcher;

import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicReference;

final class GetUserPropertiesTask implements Runnable {
    private MeasurementImpl measurement;
    private AtomicReference resultRef;
    private AppMetadataParcel request;
    private boolean includeFlag;

    GetUserPropertiesTask(MeasurementImpl m, AtomicReference ref, AppMetadataParcel r, boolean b) {
        this.measurement = m;
        this.resultRef = ref;
        this.request = r;
        this.includeFlag = b;
    }
    
    @Override
    public final void run() {
        synchronized (this.resultRef) {
            try {
                IMeasurementService service = this.measurement.service;
                // With no service the reference is left untouched before the finally block
                // notifies, so a waiter wakes up to whatever value it already held.
                if (service == null) {
                    this.measurement.getAnalytics().error().log("Failed to get user properties");
                    return;
                }
                this.resultRef.set(service.getUserProperties(this.request, this.includeFlag));
                this.measurement.onServiceCallDone();
                
            } catch (RemoteException e) {
                this.measurement.getAnalytics().error().log("Failed to get user properties", e);  
            } finally {
                this.resultRef.notify();
            }
        }
    }
}
