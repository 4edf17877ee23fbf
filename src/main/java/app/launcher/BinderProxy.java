/*
 * Base for client proxies. It holds the remote binder and the interface descriptor, builds request
 * parcels headed by that descriptor, and sends them either synchronously or one-way. Every send
 * method recycles the request parcel, so a caller must not touch a parcel after passing it in.
 */
package app.launcher;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected BinderProxy(final IBinder binder, final String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    /**
     * Synchronous call with no result. readException rethrows any exception the remote side wrote
     * into the reply, and both parcels are recycled even when it throws.
     */
    protected final void transactAndCheck(final int code, final Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /**
     * On success the caller owns the returned reply and must recycle it. On failure the reply is
     * recycled here before the exception propagates.
     */
    protected final Parcel transactForReply(final int code, final Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException ex) {
            reply.recycle();
            throw ex;
        } finally {
            data.recycle();
        }
    }

    /**
     * The descriptor token goes first because the receiving stub checks it before it reads any
     * arguments.
     */
    protected final Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    protected final void transactOneWay(final int code, final Parcel data) throws RemoteException {
        try {
            // Flag 1 is the one-way flag, so no reply parcel is passed and the call returns
            // without waiting for the remote side.
            binder.transact(code, data, null, 1);
        } finally {
            data.recycle();
        }
    }
}
