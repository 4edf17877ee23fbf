/*
 * Client-side proxy for the remote sign-in service. Each method writes its arguments into a
 * request parcel in a fixed order and sends it with a fixed transaction code: 7 for setMode, 12
 * for authorize and 9 for requestAccess.
 */
package app.launcher;

import android.accounts.Account;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class SignInServiceProxy extends BinderProxy implements SignInService {
    SignInServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.signin.internal.ISignInService");
    }

    @Override
    public final void setMode(int mode) throws RemoteException {
        Parcel obtain = newRequestParcel();
        obtain.writeInt(mode);
        transactAndCheck(7, obtain);
    }

    @Override
    public final void authorize(ResolveAccountRequest request, SignInCallbacks callback) throws RemoteException {
        Parcel obtain = newRequestParcel();
        ParcelUtils.writeParcelable(obtain, request);
        // The argument order must match what the service reads: the request first, then the
        // callbacks.
        ParcelUtils.writeStrongInterface(obtain, callback);
        transactAndCheck(12, obtain);
    }

    @Override
    public final void requestAccess(Account account, int code, boolean flag) throws RemoteException {
        Parcel obtain = newRequestParcel();
        ParcelUtils.writeParcelable(obtain, account);
        obtain.writeInt(code);
        ParcelUtils.writeBoolean(obtain, flag);
        transactAndCheck(9, obtain);
    }
}
