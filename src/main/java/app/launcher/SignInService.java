/*
 * Binder interface of the remote sign-in service; SignInServiceProxy sends each call as a
 * transaction with its own code.
 */
package app.launcher;

import android.accounts.Account;
import android.os.IInterface;
import android.os.RemoteException;

public interface SignInService extends IInterface {
    void authorize(ResolveAccountRequest request, SignInCallbacks callback) throws RemoteException;

    void requestAccess(Account account, int code, boolean flag) throws RemoteException;

    void setMode(int mode) throws RemoteException;
}
