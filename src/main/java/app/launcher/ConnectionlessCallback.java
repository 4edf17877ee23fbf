/*
 * Completes the availability check started by ConnectionManager.onDestroy. It fills
 * connectionResults with a success for each connection or with results taken from the failure,
 * then merges any fallback results and picks the failure to report. With no failure, it updates
 * scopes and flushes queued calls; otherwise it stops connecting and reports the failure to
 * connectionStatus. The manager's condition is signalled whenever the check was still active.
 */
package app.launcher;

import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import android.support.v4.util.ArrayMap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class ConnectionlessCallback implements OnCompleteListener<Void> {
  private ConnectionManager manager;

  ConnectionlessCallback(ConnectionManager manager) {
    this.manager = manager;
  }

  @Override
  public final void onComplete(Task<Void> task) {
    this.manager.lock.lock();
    try {
      // A check that finishes after onAttach has reset connecting is ignored entirely; nothing is
      // stored or signalled.
      if (!this.manager.connecting) {
        return;
      }
      if (task.isSuccessful()) {
        this.manager.connectionResults = new ArrayMap(this.manager.connectionsByKey.size());
        Iterator it = this.manager.connectionsByKey.values().iterator();
        while (it.hasNext()) {
          ApiConnection<?> client = (ApiConnection<?>) it.next();
          this.manager.connectionResults.put(client.getApiKey(), ConnectionResult.RESULT_SUCCESS);
        }
      } else {
        if (task.getException() instanceof UnavailableApiException) {
          UnavailableApiException apiException = (UnavailableApiException) task.getException();
          // With connectedForRequests, the results are rebuilt per connection, and results that
          // isUnavailable flags become code 16.
          if (this.manager.connectedForRequests) {
            this.manager.connectionResults = new ArrayMap(this.manager.connectionsByKey.size());
            for (ApiConnection<?> client2 : this.manager.connectionsByKey.values()) {
              ApiKey<?> clientKey = client2.getApiKey();
              ConnectionResult matchingApiException = apiException.getResult(client2);
              if (ConnectionManager.isUnavailable(this.manager, client2, matchingApiException)) {
                this.manager.connectionResults.put(clientKey, new ConnectionResult(16));
              } else {
                this.manager.connectionResults.put(clientKey, matchingApiException);
              }
            }
          } else {
            this.manager.connectionResults = apiException.getResults();
          }
          // selectFailure reads an entry for every connection, so the exception's results must
          // cover them all.
          this.manager.connectionResult = ConnectionManager.selectFailure(this.manager);
        } else {
          Log.e("ConnectionlessGAC", "Unexpected availability exception", task.getException());
          // An unexpected exception leaves an empty map and code 8, which keeps isReady false.
          this.manager.connectionResults = new ArrayMap();
          this.manager.connectionResult = new ConnectionResult(8);
        }
      }
      // Fallback results are merged only into a non-empty map, overwriting matching keys, and the
      // failure is then picked again from the merged results.
      if (this.manager.fallbackResults != null && !this.manager.connectionResults.isEmpty()) {
        this.manager.connectionResults.putAll(this.manager.fallbackResults);
        this.manager.connectionResult = ConnectionManager.selectFailure(this.manager);
      }
      if (this.manager.connectionResult == null) {
        ConnectionManager.updateScopes(this.manager);
        ConnectionManager.flushPendingCalls(this.manager);
      } else {
        // Clearing connecting before reporting lets a later onDestroy start a fresh check.
        this.manager.connecting = false;
        this.manager.connectionStatus.onEvent(this.manager.connectionResult);
      }
      this.manager.condition.signalAll();
    } finally {
      this.manager.lock.unlock();
    }
  }
}
