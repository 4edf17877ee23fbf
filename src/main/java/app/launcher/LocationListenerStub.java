/*
 * Turns location calls arriving over a binder into calls on a local listener: onTransact reads a
 * Location from the request parcel and passes it to onLocationChanged, which subclasses implement.
 * asInterface goes the other way, giving either the local object or a Proxy that writes the same
 * parcel and sends it one-way with code 1.
 */
package app.launcher;

import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of LocationListener: unmarshals the service's calls.
 */
public abstract class LocationListenerStub extends BinderStub implements LocationListener {
    /**
     * Must match the descriptor the service uses; the constructor registers it and asInterface
     * looks it up.
     */
    static final String DESCRIPTOR = "com.google.android.gms.location.ILocationListener";

    public LocationListenerStub() {
        // Registering this object lets asInterface, in the same process, return it directly
        // instead of wrapping it in a Proxy.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * The listener itself when the binder lives in this process, else a proxy that forwards to it.
     */
    public static LocationListener asInterface(final IBinder binder) {
        final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof LocationListener ? (LocationListener) local : new Proxy(binder);
    }

    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        // Codes that the base class's dispatchTransact claims are answered there and never reach
        // onLocationChanged.
        if (dispatchTransact(code, data, reply, flags)) {
            return true;
        }
        // Code 1 is this interface's only call; any other code returns false, telling the binder
        // the transaction was not understood.
        if (code != 1) {
            return false;
        }
        onLocationChanged(ParcelUtils.readParcelable(data, Location.CREATOR));
        return true;
    }

    private static final class Proxy extends BinderProxy implements LocationListener {
        Proxy(final IBinder binder) {
            super(binder, DESCRIPTOR);
        }

        @Override
        public void onLocationChanged(final Location location) throws RemoteException {
            final Parcel data = newRequestParcel();
            ParcelUtils.writeParcelable(data, location);
            // One-way: the call returns without waiting for the listener, so no reply is read.
            transactOneWay(1, data);
        }
    }
}
