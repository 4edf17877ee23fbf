package app.launcher;

import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface through which the location service hands a location to a listener of this app
 * (the app's side is LocationListenerHolder). Not the library's LocationListener, which the
 * holder wraps.
 */
public interface LocationListener extends IInterface {
    void onLocationChanged(Location location) throws RemoteException;
}
