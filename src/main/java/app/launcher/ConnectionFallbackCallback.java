/*
 * Completes the availability check for a ConnectionManager's sign-in connections and fills the
 * manager's fallback results. On success each connection gets a success result; on failure the
 * results come from the exception. If the manager is already ready, the results are merged into
 * its connection results. When no failure is then selected, it updates scopes, flushes pending
 * calls and wakes waiters. The sink is signalled on every path.
 */
package app.launcher;

import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import android.support.v4.util.ArrayMap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class ConnectionFallbackCallback implements OnCompleteListener<Void> {
  CompletionToken fallbackSink;
  private ConnectionManager manager;

  ConnectionFallbackCallback(ConnectionManager manager, CompletionToken fallbackSink) {
    this.manager = manager;
    this.fallbackSink = fallbackSink;
  }

  @Override
  public final void onComplete(Task<Void> task) {
    this.manager.lock.lock();
    try {
      // If the manager has stopped connecting, the results are not stored, but the sink is still
      // signalled.
      if (!this.manager.connecting) {
        this.fallbackSink.signalDone();
        return;
      }
      if (task.isSuccessful()) {
        this.manager.fallbackResults = new ArrayMap(this.manager.callbackConnections.size());
        Iterator it = this.manager.callbackConnections.values().iterator();
        while (it.hasNext()) {
          ApiConnection<?> client = (ApiConnection<?>) it.next();
          this.manager.fallbackResults.put(client.getApiKey(), ConnectionResult.RESULT_SUCCESS);
        }
      } else {
        if (task.getException() instanceof UnavailableApiException) {
          UnavailableApiException apiException = (UnavailableApiException) task.getException();
          if (this.manager.connectedForRequests) {
            this.manager.fallbackResults = new ArrayMap(this.manager.callbackConnections.size());
            for (ApiConnection<?> client2 : this.manager.callbackConnections.values()) {
              ApiKey<?> clientKey = client2.getApiKey();
              ConnectionResult matchingApiException = apiException.getResult(client2);
              // A result that isUnavailable flags is replaced with code 16; every other result is
              // kept as reported.
              if (ConnectionManager.isUnavailable(this.manager, client2, matchingApiException)) {
                this.manager.fallbackResults.put(clientKey, new ConnectionResult(16));
              } else {
                this.manager.fallbackResults.put(clientKey, matchingApiException);
              }
            }
          } else {
            // Without connectedForRequests, the exception's own results map is used as it is.
            this.manager.fallbackResults = apiException.getResults();
          }
        } else {
          Log.e("ConnectionlessGAC", "Unexpected availability exception", task.getException());
          // Any other exception leaves the fallback results as an empty map rather than null.
          this.manager.fallbackResults = Collections.emptyMap();
        }
      }
      // Merging happens here only when main results exist and no failure is recorded; otherwise
      // ConnectionlessCallback picks up the stored fallback results when it completes.
      if (this.manager.isReady()) {
        this.manager.connectionResults.putAll(this.manager.fallbackResults);
        if (ConnectionManager.selectFailure(this.manager) == null) {
          ConnectionManager.updateScopes(this.manager);
          ConnectionManager.flushPendingCalls(this.manager);
          this.manager.condition.signalAll();
        }
      }
      this.fallbackSink.signalDone();
    } finally {
      this.manager.lock.unlock();
    }
  }
}
