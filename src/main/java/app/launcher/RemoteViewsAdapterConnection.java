/*
 * Binder interface for connection callbacks under the platform's IRemoteViewsAdapterConnection
 * descriptor, so a local object can be passed where the system expects that type. Stub.onTransact
 * unpacks code 1 into onServiceConnected with the binder read from the parcel, and code 2 into
 * onServiceDisconnected. Both write a no-exception reply; any other code goes to Binder's
 * handling.
 */
package app.launcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteViewsAdapterConnection extends IInterface {


    public void onServiceConnected(IBinder service) throws RemoteException;

    public void onServiceDisconnected() throws RemoteException;


    public static abstract class Stub extends Binder implements RemoteViewsAdapterConnection {

        public Stub() {
            // Registers the descriptor, so a queryLocalInterface lookup in this process returns
            // this object.
            attachInterface(this, "com.android.internal.widget.IRemoteViewsAdapterConnection");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.android.internal.widget.IRemoteViewsAdapterConnection");
                    return true;
                case 1: {
                    // Checks that the sender wrote the same descriptor token first and throws if
                    // it did not.
                    data.enforceInterface("com.android.internal.widget.IRemoteViewsAdapterConnection");
                    IBinder service;
                    service = data.readStrongBinder();
                    this.onServiceConnected(service);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.android.internal.widget.IRemoteViewsAdapterConnection");
                    this.onServiceDisconnected();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall to Binder, which answers the few standard ones and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
