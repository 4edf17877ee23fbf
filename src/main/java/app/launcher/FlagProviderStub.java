/*
 * Server-side binder stub for the flag provider interface. The constructor registers the object
 * under the descriptor, so in-process callers get it back directly. onTransact decodes incoming
 * calls into init and the four typed flag lookups. asInterface is the caller-side entry: it
 * returns the local object when one is registered, and otherwise wraps the remote binder in
 * FlagProviderProxy.
 */
package app.launcher;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class FlagProviderStub extends BinderStub implements IContextFlags {
    public FlagProviderStub() {
        // Lets queryLocalInterface with this descriptor return this object.
        attachInterface(this, "com.google.android.gms.flags.IFlagProvider");
    }

    public static IContextFlags asInterface(IBinder iBinder) {
        IContextFlags iContextFlags;
        if (iBinder == null) {
            iContextFlags = null;
        } else {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.flags.IFlagProvider");
            // A local object that is not an IContextFlags falls back to a proxy, the same as a
            // remote binder.
            iContextFlags = (queryLocalInterface == null || !(queryLocalInterface instanceof IContextFlags)) ? new FlagProviderProxy(iBinder) : (IContextFlags) queryLocalInterface;
        }
        return iContextFlags;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = true;
        // Only codes that dispatchTransact leaves unhandled are decoded here.
        if (!dispatchTransact(code, data, reply, flags)) {
            switch (code) {
                case 1:
                    this.init(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
                    // The no-exception marker is written before any result, so the caller's reply
                    // reads in the same order.
                    reply.writeNoException();
                    break;
                case 2:
                    // Arguments are read in the order the caller wrote them: a string, a value of
                    // the flag's type, then an int. Any other order would misread the parcel.
                    boolean booleanFlagValue = this.getBooleanFlagValue(data.readString(), ParcelUtils.readBoolean(data), data.readInt());
                    reply.writeNoException();
                    ParcelUtils.writeBoolean(reply, booleanFlagValue);
                    break;
                case 3:
                    int intFlagValue = this.getIntFlagValue(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(intFlagValue);
                    break;
                case 4:
                    long longFlagValue = this.getLongFlagValue(data.readString(), data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeLong(longFlagValue);
                    break;
                case 5:
                    String stringFlagValue = this.getStringFlagValue(data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeString(stringFlagValue);
                    break;
                default:
                    // Unknown codes return false, so the result reports the call as unhandled.
                    handled = false;
            }
        }
        return handled;
    }
}
