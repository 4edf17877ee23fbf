/*
 * Callbacks binder that receives each sign-in result and discards it.
 */
package app.launcher;

import android.os.RemoteException;

public class SignInCallbacksAdapter extends SignInCallbacksStub {
    @Override
    public void onResult(SignInAccountResponse response) throws RemoteException {
    }
}
