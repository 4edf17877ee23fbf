/*
 * Turns a raw IBinder into an AdIdService, using an object in the same process when there is one
 * and a binder proxy otherwise.
 */
package app.launcher;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AdIdServiceStub extends BinderStub implements AdIdService {

    /**
     * A null binder gives null. If the binder's local interface for the descriptor already
     * implements AdIdService, that object is returned and calls skip parceling. Otherwise the
     * binder is wrapped in an AdIdServiceProxy.
     */
    public static AdIdService asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (queryLocalInterface instanceof AdIdService) {
            return (AdIdService) queryLocalInterface;
        }
        return new AdIdServiceProxy(binder);
    }

    @Override
    public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
        throw new NoSuchMethodError();
    }
}
