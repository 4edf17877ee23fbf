/*
 * Carries a location request across processes as a SafeParcelable, along with a listener, pending
 * intent or callback and an optional fused-provider callback. The factory methods build version 2
 * requests with only a listener or only a callback set. Callbacks are held as interfaces but
 * travel as IBinder fields 3, 5 and 6. The constructor wraps received binders back into
 * interfaces, and writeToParcel unwraps them again.
 */
package app.launcher;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class LocationUpdateRequest extends AbstractSafeParcelable {

    private int versionCode;

    private LocationRequestInternal locationRequest;

    private LocationListener listener;

    private PendingIntent pendingIntent;

    private LocationCallback callback;

    private FusedLocationCallback fusedCallback;

    public static final Parcelable.Creator<LocationUpdateRequest> CREATOR = new LocationUpdateRequestCreator();

    /**
     * Shared by the factories and LocationUpdateRequestCreator. Null binders stay null, and others
     * are wrapped by each stub's asInterface.
     */
    LocationUpdateRequest(int versionCode, LocationRequestInternal locationRequest, IBinder listenerBinder, PendingIntent pendingIntent, IBinder callbackBinder, IBinder fusedCallbackBinder) {
        FusedLocationCallback fusedCallback = null;
        this.versionCode = versionCode;
        this.locationRequest = locationRequest;
        this.listener = listenerBinder == null ? null : LocationListenerStub.asInterface(listenerBinder);
        this.pendingIntent = pendingIntent;
        this.callback = callbackBinder == null ? null : LocationCallbackStub.asInterface(callbackBinder);
        if (!(fusedCallbackBinder == null || fusedCallbackBinder == null)) {
            // queryLocalInterface returns the in-process object when there is one. Otherwise the
            // raw binder is wrapped in a FusedLocationCallbackProxy for remote calls.
            IInterface iInterface = fusedCallbackBinder.queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
            fusedCallback = iInterface instanceof FusedLocationCallback ? (FusedLocationCallback) iInterface : new FusedLocationCallbackProxy(fusedCallbackBinder);
        }
        this.fusedCallback = fusedCallback;
    }

    public static LocationUpdateRequest fromCallback(LocationCallback callback, FusedLocationCallback fusedCallback) {
        // callback must be non-null because asBinder is called on it, while fusedCallback may be
        // null. The version is fixed at 2, whereas a parcel without field 1 decodes as version 1.
        return new LocationUpdateRequest(2, null, null, null, callback.asBinder(), fusedCallback != null ? fusedCallback.asBinder() : null);
    }

    public static LocationUpdateRequest fromListener(LocationListener listener, FusedLocationCallback fusedCallback) {
        // Same as fromCallback, but it fills the listener slot, field 3, instead of field 5.
        return new LocationUpdateRequest(2, null, listener.asBinder(), null, null, fusedCallback != null ? fusedCallback.asBinder() : null);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.versionCode);
        SafeParcelWriter.writeParcelable(dest, 2, this.locationRequest, flags, false);
        // Null interfaces are left out as absent fields, and the creator reads those back as null
        // binders.
        SafeParcelWriter.writeIBinder(dest, 3, this.listener == null ? null : this.listener.asBinder(), false);
        SafeParcelWriter.writeParcelable(dest, 4, this.pendingIntent, flags, false);
        SafeParcelWriter.writeIBinder(dest, 5, this.callback == null ? null : this.callback.asBinder(), false);
        SafeParcelWriter.writeIBinder(dest, 6, this.fusedCallback != null ? this.fusedCallback.asBinder() : null, false);
        SafeParcelWriter.finishObjectHeader(dest, begin);
    }
}
