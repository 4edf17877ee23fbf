/*
 * Binder interface with two remote calls: read an ID string and update an opt-out flag.
 */
package app.launcher;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdIdService extends IInterface {
    String getId() throws RemoteException;

    boolean updateOptOut(boolean optOut) throws RemoteException;
}
