/*
 * Sends flag-provider calls across a Binder. Each method fills a request parcel with its arguments
 * in a fixed order, transacts under its own code (1 for init, 2 to 5 for the boolean, int, long
 * and string lookups) and, except for init, reads one value of the matching type from the reply.
 * The argument order and the codes must match what the receiving side reads, or values land in the
 * wrong fields.
 */
package app.launcher;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Caller's side of the flag provider in another process: each call is written in the order and
 * under the code that FlagProviderStub reads it.
 */
public final class FlagProviderProxy extends BinderProxy implements IContextFlags {
    FlagProviderProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.flags.IFlagProvider");
    }

    @Override
    public void init(final IObjectWrapper context) throws RemoteException {
        final Parcel data = newRequestParcel();
        ParcelUtils.writeStrongInterface(data, context);
        // init returns nothing, so it only checks the transaction and reads no reply.
        transactAndCheck(1, data);
    }

    @Override
    public boolean getBooleanFlagValue(final String name, final boolean defaultValue, final int source) throws RemoteException {
        final Parcel data = newRequestParcel();
        data.writeString(name);
        ParcelUtils.writeBoolean(data, defaultValue);
        data.writeInt(source);
        // The arguments go as name, default, then source; a lookup of another type differs only in
        // how the default is written and in its code.
        final Parcel reply = transactForReply(2, data);
        final boolean value = ParcelUtils.readBoolean(reply);
        // The reply goes back to the parcel pool only after its value has been read, since a
        // recycled parcel may be reused.
        reply.recycle();
        return value;
    }

    @Override
    public int getIntFlagValue(final String name, final int defaultValue, final int source) throws RemoteException {
        final Parcel data = newRequestParcel();
        data.writeString(name);
        data.writeInt(defaultValue);
        data.writeInt(source);
        final Parcel reply = transactForReply(3, data);
        final int value = reply.readInt();
        reply.recycle();
        return value;
    }

    @Override
    public long getLongFlagValue(final String name, final long defaultValue, final int source) throws RemoteException {
        final Parcel data = newRequestParcel();
        data.writeString(name);
        data.writeLong(defaultValue);
        data.writeInt(source);
        final Parcel reply = transactForReply(4, data);
        final long value = reply.readLong();
        reply.recycle();
        return value;
    }

    @Override
    public String getStringFlagValue(final String name, final String defaultValue, final int source) throws RemoteException {
        final Parcel data = newRequestParcel();
        data.writeString(name);
        data.writeString(defaultValue);
        data.writeInt(source);
        final Parcel reply = transactForReply(5, data);
        final String value = reply.readString();
        reply.recycle();
        return value;
    }
}
