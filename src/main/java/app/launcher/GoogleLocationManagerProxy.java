/*
 * Turns each GoogleLocationManager call into one binder transaction. Each method takes a parcel
 * from newRequestParcel, writes its arguments, and sends it with a fixed transaction code.
 * getLastLocationForPackage reads a Location from the reply. The other three send through
 * transactAndCheck and return nothing.
 */
package app.launcher;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class GoogleLocationManagerProxy extends BinderProxy implements GoogleLocationManager {
    GoogleLocationManagerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }

    @Override
    public final Location getLastLocationForPackage(String packageName) throws RemoteException {
        Parcel newRequestParcel = this.newRequestParcel();
        newRequestParcel.writeString(packageName);
        // Transaction code 21 must match the number the service assigns to this call.
        Parcel transactForReply = this.transactForReply(21, newRequestParcel);
        Location location = ParcelUtils.readParcelable(transactForReply, Location.CREATOR);
        // The reply is recycled only after the Location has been read from it.
        transactForReply.recycle();
        return location;
    }

    @Override
    public final void requestLocationUpdates(PendingLocationRequest pendingLocationRequest) throws RemoteException {
        Parcel newRequestParcel = this.newRequestParcel();
        ParcelUtils.writeParcelable(newRequestParcel, pendingLocationRequest);
        this.transactAndCheck(75, newRequestParcel);
    }

    @Override
    public final void removeLocationUpdates(LocationUpdateRequest locationUpdateRequest) throws RemoteException {
        Parcel newRequestParcel = this.newRequestParcel();
        ParcelUtils.writeParcelable(newRequestParcel, locationUpdateRequest);
        this.transactAndCheck(59, newRequestParcel);
    }

    @Override
    public final void setMockMode(boolean z) throws RemoteException {
        Parcel newRequestParcel = this.newRequestParcel();
        ParcelUtils.writeBoolean(newRequestParcel, z);
        this.transactAndCheck(12, newRequestParcel);
    }
}
