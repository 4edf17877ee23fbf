package app.launcher;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

/**
 * Binder interface through which the location service hands results and availability to a callback
 * of this app (the app's side is LocationAvailabilityHolder). Not the library's LocationCallback,
 * which the holder wraps.
 */
public interface LocationCallback extends IInterface {
    void onLocationResult(LocationResult result) throws RemoteException;

    void onLocationAvailability(LocationAvailability availability) throws RemoteException;
}
