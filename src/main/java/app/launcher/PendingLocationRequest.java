/*
 * A parcelable request sent to the location service. It holds an int operation, an optional
 * ClientRequest, and two optional binders: one for a remote listener and one for a fused location
 * callback. The constructor turns raw binders into interfaces, using the local object when
 * queryLocalInterface finds one and a proxy otherwise. writeToParcel turns them back into binders
 * as fields 1 to 4, which PendingLocationRequestCreator reads. Equality and hashing use only the
 * operation and the request.
 */
package app.launcher;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class PendingLocationRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PendingLocationRequest> CREATOR = new PendingLocationRequestCreator();
    private FusedLocationCallback callback;
    private int operation;
    private ClientRequest request;
    private RemoteListener service;

    PendingLocationRequest(int operation, ClientRequest request, IBinder service, IBinder callback) {
        FusedLocationCallback fusedLocationCallback = null;
        this.operation = operation;
        this.request = request;
        // A null service binder leaves the listener null; otherwise RemoteListenerStub.asInterface
        // picks a local object or a proxy.
        this.service = service == null ? null : RemoteListenerStub.asInterface(service);
        if (!(callback == null || callback == null)) {
            // Same lookup as asInterface: use the in-process callback if it is registered under
            // this descriptor, otherwise wrap the binder in a proxy.
            IInterface queryLocalInterface = callback.queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof FusedLocationCallback)) {
                fusedLocationCallback = new FusedLocationCallbackProxy(callback);
            } else {
                fusedLocationCallback = (FusedLocationCallback) queryLocalInterface;
            }
        }
        this.callback = fusedLocationCallback;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof PendingLocationRequest)) {
            return false;
        }
        PendingLocationRequest pendingLocationRequest = (PendingLocationRequest) obj;
        // The binders are ignored, so two requests with the same operation and equal ClientRequest
        // are equal even if their listeners differ.
        return this.operation == pendingLocationRequest.operation && this.request.equals(pendingLocationRequest.request);
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the two fields equals compares, so equal requests share a hash.
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.operation), this.request});
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" operation=").append(this.operation);
        stringBuilder.append(" request=").append(this.request);
        return stringBuilder.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.operation);
        SafeParcelWriter.writeParcelable(dest, 2, this.request, flags, false);
        // A null listener or callback is written as a null binder, and the reader turns it back
        // into null.
        SafeParcelWriter.writeIBinder(dest, 3, this.service == null ? null : this.service.asBinder(), false);
        SafeParcelWriter.writeIBinder(dest, 4, this.callback != null ? this.callback.asBinder() : null, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
