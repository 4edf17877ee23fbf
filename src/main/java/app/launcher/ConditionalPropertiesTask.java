/*
 * Queries the measurement service for conditional user properties and hands the result back
 * through the shared AtomicReference, then notifies the thread waiting on it. A missing service
 * and a RemoteException both store an empty list. In every case the monitor is held so that the
 * finally block can call notify.
 */
package app.launcher;

import android.os.RemoteException;
import android.text.TextUtils;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

final class ConditionalPropertiesTask implements Runnable {
    private MeasurementImpl measurement;
    private AtomicReference resultRef;
    private String appId;
    private String origin;
    private String name;
    private AppMetadataParcel request;

    ConditionalPropertiesTask(MeasurementImpl m, AtomicReference ref, String a, String o, String n, AppMetadataParcel r) {
        this.measurement = m;
        this.resultRef = ref;
        this.appId = a;
        this.origin = o;
        this.name = n;
        this.request = r;
    }
    
    @Override
    public final void run() {
        synchronized (this.resultRef) {
            try {
                IMeasurementService service = this.measurement.service;
                if (service == null) {
                    // The app id goes through LogUtil.sanitize before it is logged, while origin
                    // and name are logged as given.
                    this.measurement.getAnalytics().error().log("Failed to get conditional properties", LogUtil.sanitize(this.appId), this.origin, this.name);
                    this.resultRef.set(Collections.emptyList());
                } else {
                    // A null or empty app id selects the overload taking origin, name and the
                    // request metadata; otherwise the app id, origin and name are sent.
                    if (TextUtils.isEmpty(this.appId)) {
                        this.resultRef.set(service.getConditionalUserProperties(this.origin, this.name, this.request));
                    } else {
                        this.resultRef.set(service.getConditionalUserProperties(this.appId, this.origin, this.name));
                    }
                    this.measurement.onServiceCallDone();
                }
            } catch (RemoteException e) {
                this.measurement.getAnalytics().error().log("Failed to get conditional properties", LogUtil.sanitize(this.appId), this.origin, e);
                this.resultRef.set(Collections.emptyList());
            } finally {
                this.resultRef.notify();
            }
        }
    }
}
