/*
 * An action run against a connected client that reports through a Boolean TaskCompletionSource.
 * Remote failures surface as RemoteException.
 */
package app.launcher;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class RemoteOperation<A extends Api.AnyClient, L> {
   protected abstract void invokeRemote(A client, TaskCompletionSource<Boolean> taskSource) throws RemoteException;
}
