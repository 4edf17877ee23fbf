/*
 * Contract for obtaining a binder service interface, which may fail, and for releasing it.
 */
package app.launcher;

import android.os.DeadObjectException;
import android.os.IInterface;

public interface ServiceHolder<T extends IInterface> {
    T getService() throws DeadObjectException;

    void release();
}
