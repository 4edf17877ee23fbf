/*
 * Defines a one-method binder interface that tells a remote service whether a package is active,
 * in the usual AIDL stub-and-proxy form. asInterface turns an IBinder into an implementation. If
 * the binder lives in this process, it returns the local object; otherwise it returns a Proxy2
 * that marshals each call into a Parcel. Stub.onTransact is the receiving side and reads the same
 * fields in the same order the proxy writes them.
 */
package app.launcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHotwordService extends IInterface {
    abstract class Stub extends Binder implements IHotwordService {
        /**
         * Interface token the proxy writes and onTransact checks; both sides must use the same
         * string or enforceInterface throws.
         */
        private static final String DESCRIPTOR;

        static {
            DESCRIPTOR = new String(new byte[]{
                    99, 111, 109, 46, 103, 111, 111, 103, 108,
                    101, 46, 97, 110, 100, 114, 111, 105, 100,
                    46, 104, 111, 116, 119, 111, 114, 100, 46,
                    115, 101, 114, 118, 105, 99, 101, 46, 73,
                    72, 111, 116, 119, 111, 114, 100, 83, 101,
                    114, 118, 105, 99, 101
            });
        }

        public static IHotwordService asInterface(final IBinder binder) {
            IHotwordService service;
            if (binder == null) {
                service = null;
            } else {
                // Non-null only when this process created the binder for this descriptor, which
                // lets calls skip marshalling.
                final IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
                if (queryLocalInterface != null && queryLocalInterface instanceof IHotwordService) {
                    service = (IHotwordService) queryLocalInterface;
                } else {
                    service = new Proxy2(binder);
                }
            }
            return service;
        }

        @Override
        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            boolean b = true;
            switch (n) {
                // Interface-query request: replies with the descriptor so a caller can learn what
                // this binder implements.
                case 1598968902: {
                    parcel2.writeString(DESCRIPTOR);
                    break;
                }
                case 1: {
                    parcel.enforceInterface(DESCRIPTOR);
                    // Reads the string before the int, matching the write order in
                    // Proxy2.setPackageActive; any non-zero int reads as true.
                    this.setPackageActive(parcel.readString(), parcel.readInt() != 0) ;
                    break;
                }
                default: {
                    // Any other code falls through to Binder's default handling.
                    b = super.onTransact(n, parcel, parcel2, n2);
                    break;
                }
            }
            return b;
        }

        static class Proxy2 implements IHotwordService {
            private IBinder remote;

            Proxy2(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void setPackageActive(final String s, final boolean b) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    // Must be written first, because the receiving stub checks this token before
                    // it reads the arguments.
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(s);
                    int i;
                    // The flag travels as an int, 1 for true and 0 for false, and is read back as
                    // non-zero.
                    if (b) {
                        i = 1;
                    } else {
                        i = 0;
                    }
                    obtain.writeInt(i);
                    // Code 1 selects setPackageActive in onTransact. Flag 1 is
                    // IBinder.FLAG_ONEWAY, so the call does not wait and no reply parcel is
                    // passed.
                    this.remote.transact(0x1, obtain, null, 1);
                } finally {
                    // The parcel comes from a pool and is returned even when transact throws.
                    obtain.recycle();
                }
            }
        }
    }

    void setPackageActive(final String s, final boolean b) throws RemoteException;
}
