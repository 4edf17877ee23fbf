/*
 * Receiving side of the pending-result callback. onTransact first offers each call to
 * dispatchTransact. If that does not handle it, the transaction code selects an onResult overload,
 * after a Status and then zero to two parcelables are read from the request in a fixed order.
 * Subclasses supply the onResult bodies.
 */
package app.launcher;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public abstract class ContextManagerPendingResultStub extends BinderStub implements IContextManagerPendingResult {
    public ContextManagerPendingResultStub() {
        // Registers this object under the descriptor so a local query for the interface returns it
        // directly.
        attachInterface(this, "com.google.android.gms.contextmanager.internal.IContextManagerPendingResult");
    }

    @Override
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
            throws RemoteException {
        boolean bool1;
        if (dispatchTransact(paramInt1, paramParcel1, paramParcel2, paramInt2)) {
            bool1 = true;
        } else {
            // Code map: 1 Status only, 2 two DataHolders, 3 ContextItemList, 5 one DataHolder, 6
            // ContextData, 7 ContextResponse, 8 ContextBundle; reads must follow the sender's
            // write order.
            switch (paramInt1) {
                case 1:
                    onResult(ParcelUtils.readParcelable(paramParcel1, Status.CREATOR));
                    break;
                case 2:
                    onResult(ParcelUtils.readParcelable(paramParcel1, Status.CREATOR), ParcelUtils.readParcelable(paramParcel1, DataHolder.CREATOR), ParcelUtils.readParcelable(paramParcel1, DataHolder.CREATOR));
                    break;
                case 3:
                    onResult(ParcelUtils.readParcelable(paramParcel1, Status.CREATOR), ParcelUtils.readParcelable(paramParcel1, ContextItemList.CREATOR));
                    break;
                case 5:
                    onResult(ParcelUtils.readParcelable(paramParcel1, Status.CREATOR), ParcelUtils.readParcelable(paramParcel1, DataHolder.CREATOR));
                    break;
                case 6:
                    onResult(ParcelUtils.readParcelable(paramParcel1, Status.CREATOR), ParcelUtils.readParcelable(paramParcel1, ContextData.CREATOR));
                    break;
                case 7:
                    onResult(ParcelUtils.readParcelable(paramParcel1, Status.CREATOR), ParcelUtils.readParcelable(paramParcel1, ContextResponse.CREATOR));
                    break;
                case 8:
                    onResult(ParcelUtils.readParcelable(paramParcel1, Status.CREATOR), ParcelUtils.readParcelable(paramParcel1, ContextBundle.CREATOR));
                    break;
                // Any other code returns false so Binder treats it as unhandled, and no reply is
                // written.
                default:
                    return false;
            }
            // Reached only after onResult returns without throwing; tells the caller the call
            // succeeded.
            paramParcel2.writeNoException();
            bool1 = true;
        }
        return bool1;
    }
}
