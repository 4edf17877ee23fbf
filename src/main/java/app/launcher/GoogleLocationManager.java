/*
 * Binder interface to the location manager service: last location by package, starting and
 * stopping updates, and mock mode. Each call may throw RemoteException.
 */
package app.launcher;

import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

public interface GoogleLocationManager extends IInterface {
    Location getLastLocationForPackage(String packageName) throws RemoteException;

    void requestLocationUpdates(PendingLocationRequest request) throws RemoteException;

    void removeLocationUpdates(LocationUpdateRequest request) throws RemoteException;

    void setMockMode(boolean enabled) throws RemoteException;
}
