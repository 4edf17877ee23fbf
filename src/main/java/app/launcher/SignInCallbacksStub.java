/*
 * Receives incoming sign-in callback transactions on a Binder and turns code 8 into a call to
 * onResult, which subclasses supply.
 */
package app.launcher;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub extends BinderStub implements SignInCallbacks {
    public SignInCallbacksStub() {
        attachInterface(this, "com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // BinderStub gets the first chance at each transaction; when it reports the call handled,
        // nothing below runs.
        boolean dispatched = dispatchTransact(code, data, reply, flags);
        if (dispatched) {
            return true;
        }
        switch (code) {
            // Codes 3, 4, 6 and 7 read their arguments off the parcel and drop them, but still
            // answer with no exception.
            case 3:
                ParcelUtils.readParcelable(data, ConnectionResult.CREATOR);
                ParcelUtils.readParcelable(data, SignInResult.CREATOR);
                break;
            case 4:
                ParcelUtils.readParcelable(data, Status.CREATOR);
                break;
            case 6:
                ParcelUtils.readParcelable(data, Status.CREATOR);
                break;
            case 7:
                ParcelUtils.readParcelable(data, Status.CREATOR);
                ParcelUtils.readParcelable(data, GoogleSignInAccount.CREATOR);
                break;
            case 8:
                onResult(ParcelUtils.readParcelable(data, SignInAccountResponse.CREATOR));
                break;
            default:
                // Unknown codes are reported as not handled.
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
