/*
 * Collects one ConnectionResult per API key and completes a Void task once every key has reported.
 * The task succeeds if all results succeeded; otherwise it fails with an UnavailableApiException
 * carrying the whole results map.
 */
package app.launcher;

import android.support.v4.util.ArrayMap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Iterator;

public final class ResultCountdown {
   final TaskCompletionSource<Void> taskSource = new TaskCompletionSource<>();
   private boolean hasFailure = false;
   final ArrayMap<ApiKey<?>, ConnectionResult> results = new ArrayMap<>();
   private int remaining;

   public ResultCountdown(Iterable<? extends HasApiKey<?>> apis) {
      Iterator<? extends HasApiKey<?>> apiIterator = apis.iterator();
      while(apiIterator.hasNext()) {
         HasApiKey<?> keyHolder = apiIterator.next();
         this.results.put(keyHolder.getApiKey(), null);
      }
      // Counting the map's keys makes duplicate keys count once; for example, three holders
      // sharing two key instances need two results.
      this.remaining = this.results.keySet().size();
   }

   public final Task<Void> getTaskResult() {
      return this.taskSource.getTask();
   }

   public final void onResult(ApiKey<?> ownerKey, ConnectionResult result) {
      this.results.put(ownerKey, result);
      // Each call decrements, even for a key that already reported, so the count tracks calls
      // rather than distinct keys.
      remaining--;
      if (!result.isSuccess()) {
         hasFailure = true;
      }
      if (remaining == 0) {
         if (hasFailure) {
            UnavailableApiException exception = new UnavailableApiException(results);
            taskSource.setException(exception);
         } else {
            taskSource.setResult(null);
         }
      }
   }
}
