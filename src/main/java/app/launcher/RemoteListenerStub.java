package app.launcher;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Receiving side of RemoteListener.
 */
public abstract class RemoteListenerStub extends BinderStub implements RemoteListener {
    static final String DESCRIPTOR = "com.google.android.gms.location.IDeviceOrientationListener";

    public RemoteListenerStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * The listener itself when the binder lives in this process, else a proxy for it.
     */
    public static RemoteListener asInterface(final IBinder binder) {
        final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof RemoteListener ? (RemoteListener) local : new Proxy(binder);
    }

    private static final class Proxy extends BinderProxy implements RemoteListener {
        Proxy(final IBinder binder) {
            super(binder, DESCRIPTOR);
        }
    }
}
