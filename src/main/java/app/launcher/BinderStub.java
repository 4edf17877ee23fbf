package app.launcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Codes above 0xffffff get Binder's own result. Other codes only have the token enforced and
     * return false, leaving them to the subclass.
     */
    protected final boolean dispatchTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        // Codes above the user range are handled by Binder itself; others only check the interface token.
        if (code > 0xffffff) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        return false;
    }
}
