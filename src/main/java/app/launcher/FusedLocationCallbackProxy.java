/*
 * Proxy that holds a remote binder for the fused location callback and tags its calls with that
 * callback's descriptor.
 */
package app.launcher;

import android.os.IBinder;

public final class FusedLocationCallbackProxy extends BinderProxy implements FusedLocationCallback {
    FusedLocationCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }
}
