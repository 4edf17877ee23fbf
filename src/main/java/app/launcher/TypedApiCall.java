/*
 * Base for an API call that runs against a typed client and produces a Result. execute delegates
 * to the subclass's doExecute and turns a RemoteException into a failed Status. setFailedResult
 * converts that Status through createFailedResult and delivers it to the call's own onResult.
 */
package app.launcher;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;

public abstract class TypedApiCall<R extends Result, A extends Api.AnyClient> extends PendingResult<R> implements ResultCallback3<R> {
   private final Api.AnyClientKey<A> clientKey;
   private final Api<?> api;

   protected TypedApiCall(Api<?> api, GoogleApiClient apiClient) {
      super(Preconditions.checkNotNull(apiClient, "GoogleApiClient must not be null"));
      // The client key is taken from the Api so that the matching client can be looked up later,
      // as ClientRegistry.cancelAll does.
      this.clientKey = (Api.AnyClientKey<A>) api.getClientKey();
      this.api = api;
   }

   private final void handleRemoteError(RemoteException remoteException) {
      setFailedResult(new Status(8, remoteException.getLocalizedMessage(), null));
   }

   public final Api<?> getApi() {
      return this.api;
   }

   public abstract void doExecute(A t) throws RemoteException;

   public final Api.AnyClientKey<A> getClientKey() {
      return this.clientKey;
   }

   public final void setFailedResult(Status status) {
      // A success status here throws IllegalStateException, so only real failures become failed
      // results.
      Preconditions.checkState(!status.isSuccess(), "Failed result must not be success");
      R r = createFailedResult(status);
      onResult(r);
   }

   public final void execute(A genericClient) throws DeadObjectException {
      try {
         doExecute(genericClient);
      } catch (DeadObjectException deadObjectException) {
         handleRemoteError(deadObjectException);
         // A dead connection is also rethrown so the caller can react to the lost binder; other
         // remote errors end here.
         throw deadObjectException;
      } catch (RemoteException e) {
         handleRemoteError(e);
      }
   }
}
