/*
 * Turns location-service calls arriving over a binder into onLocationResult and
 * onLocationAvailability calls on a subclass. asInterface hands back either the local callback or
 * a Proxy, and the Proxy writes the same call codes that onTransact reads. Transactions that
 * dispatchTransact accepts return before the switch.
 */
package app.launcher;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

/**
 * Receiving side of LocationCallback: unmarshals the service's calls.
 */
public abstract class LocationCallbackStub extends BinderStub implements LocationCallback {
    /**
     * The constructor attaches under this descriptor, asInterface looks it up, and the Proxy is
     * built with it, so the three must stay equal.
     */
    static final String DESCRIPTOR = "com.google.android.gms.location.ILocationCallback";

    public LocationCallbackStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * The callback itself when the binder lives in this process, else a proxy that forwards to it.
     */
    public static LocationCallback asInterface(final IBinder binder) {
        final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        // When the binder is in this process, calls go straight to the stub without parceling.
        return local instanceof LocationCallback ? (LocationCallback) local : new Proxy(binder);
    }

    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        if (dispatchTransact(code, data, reply, flags)) {
            return true;
        }
        // Code 1 carries a LocationResult and code 2 a LocationAvailability. Any other code
        // returns false, so the call is not handled here.
        switch (code) {
            case 1:
                onLocationResult(ParcelUtils.readParcelable(data, LocationResult.CREATOR));
                return true;
            case 2:
                onLocationAvailability(ParcelUtils.readParcelable(data, LocationAvailability.CREATOR));
                return true;
            default:
                return false;
        }
    }

    private static final class Proxy extends BinderProxy implements LocationCallback {
        Proxy(final IBinder binder) {
            super(binder, DESCRIPTOR);
        }

        @Override
        public void onLocationResult(final LocationResult result) throws RemoteException {
            // Code 1 here must match case 1 in onTransact, or the result would reach the wrong
            // method.
            final Parcel data = newRequestParcel();
            ParcelUtils.writeParcelable(data, result);
            transactOneWay(1, data);
        }

        @Override
        public void onLocationAvailability(final LocationAvailability availability) throws RemoteException {
            final Parcel data = newRequestParcel();
            ParcelUtils.writeParcelable(data, availability);
            transactOneWay(2, data);
        }
    }
}
