/*
 * Runs a remote step through doExecute and turns its outcome into the task's result. A dead-binder
 * failure fails the task and is then rethrown to the caller, another remote failure fails it
 * through onFailure, and a runtime exception fails it as it is; listener updates go to
 * onCompleted.
 */
package app.launcher;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * A remote step whose outcome completes a task: a failure, remote or local, fails the task.
 */
abstract class TaskOperation<T> extends RemoteCallHandler {
    protected final TaskCompletionSource<T> taskSource;

    TaskOperation(final int type, final TaskCompletionSource<T> taskSource) {
        super(type);
        this.taskSource = taskSource;
    }

    public abstract void doExecute(ClientConnection<?> connection) throws RemoteException;

    /** The registry's listeners were updated for this step. */
    public abstract void onCompleted(ListenerRegistry listenerRegistry, boolean onSuccess);

    @Override
    public final void onCallExecuted(final ClientConnection<?> connection) throws DeadObjectException {
        try {
            doExecute(connection);
        } catch (DeadObjectException e) {
            onFailure(statusFromRemoteException(e));
            // Rethrown after the task fails so the caller still learns the connection is gone;
            // other RemoteExceptions end here.
            throw e;
        } catch (RemoteException e) {
            onFailure(statusFromRemoteException(e));
        } catch (RuntimeException e) {
            taskSource.trySetException(e);
        }
    }

    @Override
    public final void onListenerUpdate(final ListenerRegistry listenerRegistry, final boolean lastCall) {
        onCompleted(listenerRegistry, lastCall);
    }

    @Override
    public void onFailure(final Status status) {
        // trySetException leaves an already completed task unchanged, so a late failure cannot
        // override an earlier result.
        taskSource.trySetException(new ApiException(status));
    }
}
