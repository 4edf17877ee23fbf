/*
 * Client-side proxy for the context manager service. registerListener packs the callback binder,
 * three strings and a ContextParams into a request parcel and sends it as transaction 15 through
 * the BinderProxy base.
 */
package app.launcher;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ContextManagerServiceProxy extends BinderProxy implements IContextManagerService {
    ContextManagerServiceProxy(IBinder paramIBinder) {
        super(paramIBinder, "com.google.android.gms.contextmanager.internal.IContextManagerService");
    }

    @Override
    public final void registerListener(IContextManagerPendingResult paramIContextManagerPendingResult, String paramString1, String paramString2, String paramString3, ContextParams paramContextParams) throws RemoteException {
        Parcel localParcel = newRequestParcel();
        // Write order must match the order the service reads: callback first, then the strings,
        // then the params.
        ParcelUtils.writeStrongInterface(localParcel, paramIContextManagerPendingResult);
        localParcel.writeString(paramString1);
        localParcel.writeString(paramString2);
        localParcel.writeString(paramString3);
        ParcelUtils.writeParcelable(localParcel, paramContextParams);
        transactAndCheck(15, localParcel);
    }
}
