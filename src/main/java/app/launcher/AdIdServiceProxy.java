/*
 * Client side of AdIdService over a binder. Each method builds a request headed by the interface
 * token, sends it with a fixed transaction code through BinderProxy, and unpacks the reply. Codes
 * 1 and 2 must match the codes the remote service gives getId and updateOptOut.
 */
package app.launcher;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdIdServiceProxy extends BinderProxy implements AdIdService {

    AdIdServiceProxy(final IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    /**
     * Code 1 sends only the interface token. The reply returned by transactForReply belongs to
     * this method, so it is recycled after the string is read.
     */
    @Override
    public final String getId() throws RemoteException {
        final Parcel parcel = this.transactForReply(1, this.newRequestParcel());
        final String string = parcel.readString();
        parcel.recycle();
        return string;
    }

    @Override
    public final boolean updateOptOut(final boolean b) throws RemoteException {
        final Parcel requestParcel = this.newRequestParcel();
        ParcelUtils.writeBoolean(requestParcel, true);
        final Parcel transactForReply = this.transactForReply(2, requestParcel);
        // The reply is read as an int flag, so only a stored 1 counts as true.
        final boolean boolean1 = ParcelUtils.readBoolean(transactForReply);
        transactForReply.recycle();
        return boolean1;
    }
}
