/*
 * Unregisters the listener identified by a ListenerKey from a client connection. It completes the
 * shared Boolean task either through the remote unregister call or with false.
 */
package app.launcher;

import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class RemoveListenerOperation extends TaskOperation<Boolean> {
   private ListenerKey<?> listenerKey;

   @Override
   public final void doExecute(ClientConnection<?> clientCall) throws RemoteException {
      // The registration is removed first, so a repeat of this operation finds nothing and
      // resolves false instead of unregistering twice.
      Registration<?> registration = clientCall.listeners.remove(this.listenerKey);
      if (registration != null) {
         registration.unregister.invokeRemote(clientCall.getClient(), this.taskSource);
         registration.holder.listenerHolder.clearListener();
      } else {
         this.taskSource.trySetResult(false);
      }

   }

   public RemoveListenerOperation(ListenerKey<?> listenerKey, TaskCompletionSource<Boolean> taskSource) {
      super(4, taskSource);
      this.listenerKey = listenerKey;
   }

   @Override
   public final void onCompleted(ListenerRegistry listenerRegistry, boolean onSuccess) {
   }
}
