/*
 * Binder interface through which a sign-in result is delivered back to the caller.
 */
package app.launcher;

import android.os.IInterface;
import android.os.RemoteException;

public interface SignInCallbacks extends IInterface {
    void onResult(SignInAccountResponse response) throws RemoteException;
}
