package app.launcher;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Weakly tracks pending calls and completion sources so they can be failed together.
 */
public final class ListenerRegistry {
  /**
   * Weak keys let finished calls be collected without unregistering; the Boolean marks entries
   * that notifyAll(false, ...) also fails.
   */
  final Map<BasePendingResult<?>, Boolean> callbacksByClient = Collections.synchronizedMap(new WeakHashMap());
  final Map<TaskCompletionSource<?>, Boolean> callbacksByRequest = Collections.synchronizedMap(new WeakHashMap());

  /**
   * Fails the tracked entries with {@code status}; unless {@code all} is true, only the entries
   * registered with {@code true}.
   */
  final void notifyAll(boolean all, Status status) {
    Map<BasePendingResult<?>, Boolean> hashMap;
    // Each map is copied under its own lock so failures run unlocked and may change the maps
    // without ConcurrentModificationException.
    synchronized (this.callbacksByClient) {
      hashMap = new HashMap(this.callbacksByClient);
    }
    Map<TaskCompletionSource<?>, Boolean> hashMap2;
    synchronized (this.callbacksByRequest) {
      hashMap2 = new HashMap(this.callbacksByRequest);
    }
    for (Map.Entry<BasePendingResult<?>, Boolean> entry : hashMap.entrySet()) {
      if (all || ((Boolean) entry.getValue()).booleanValue()) {
        // zab is the library's forceFailureUnlessReady in this version: a call that already has
        // its result keeps it.
        ((BasePendingResult) entry.getKey()).zab(status);
      }
    }
    for (Map.Entry<TaskCompletionSource<?>, Boolean> entry2 : hashMap2.entrySet()) {
      if (all || ((Boolean) entry2.getValue()).booleanValue()) {
        ((TaskCompletionSource) entry2.getKey()).trySetException(new ApiException(status));
      }
    }
  }
}
