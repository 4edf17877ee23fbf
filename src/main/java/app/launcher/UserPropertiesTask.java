/*
 * Looks up user properties filtered by origin and name from the measurement service and returns
 * them through the shared AtomicReference, waking the thread waiting on it. A missing service and
 * a RemoteException both store an empty list.
 */
package app.launcher;

import android.os.RemoteException;
import android.text.TextUtils;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

final class UserPropertiesTask implements Runnable {
    private MeasurementImpl measurement;
    private AtomicReference resultRef;
    private String appId;
    private String origin;
    private String name;
    private boolean includeFlag;
    private AppMetadataParcel request;

    UserPropertiesTask(MeasurementImpl m, AtomicReference ref, String a, String o, String n, boolean b, AppMetadataParcel r) {
        this.measurement = m;
        this.resultRef = ref;
        this.appId = a;
        this.origin = o;
        this.name = n;
        this.includeFlag = b;
        this.request = r;
    }
    
    @Override
    public final void run() {
        // The monitor must be held for notify in the finally block, which runs on every path
        // through the try, including the error ones.
        synchronized (this.resultRef) {
            try {
                IMeasurementService service = this.measurement.service;
                if (service == null) {
                    this.measurement.getAnalytics().error().log("Failed to get user properties", LogUtil.sanitize(this.appId), this.origin, this.name);
                    this.resultRef.set(Collections.emptyList());
                } else {
                    // A null or empty app id uses the overload that takes the request metadata;
                    // otherwise the app id leads the arguments. The include flag is passed in both
                    // cases.
                    if (TextUtils.isEmpty(this.appId)) {
                        this.resultRef.set(service.getUserProperties(this.origin, this.name, this.includeFlag, this.request));
                    } else {
                        this.resultRef.set(service.getUserProperties(this.appId, this.origin, this.name, this.includeFlag));
                    }
                    this.measurement.onServiceCallDone();
                }
            } catch (RemoteException e) {
                this.measurement.getAnalytics().error().log("Failed to get user properties", LogUtil.sanitize(this.appId), this.origin, e);
                this.resultRef.set(Collections.emptyList());
            } finally {
                this.resultRef.notify();
            }
        }
    }
}
