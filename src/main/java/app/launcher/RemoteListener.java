package app.launcher;

import android.os.IInterface;

/**
 * Binder interface of the device-orientation listener that PendingLocationRequest carries; the
 * service's calls on it reach nothing here, so it declares no methods.
 */
public interface RemoteListener extends IInterface {
}
