package app.launcher;

import com.google.android.gms.common.api.Status;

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
  final Map<BasePendingCall<?>, Boolean> callbacksByClient = Collections.synchronizedMap(new WeakHashMap());
  final Map<CompletionSource<?>, Boolean> callbacksByRequest = Collections.synchronizedMap(new WeakHashMap());

  /**
   * Fails the tracked entries with {@code status}; unless {@code all} is true, only the entries
   * registered with {@code true}.
   */
  final void notifyAll(boolean all, Status status) {
    Map<BasePendingCall<?>, Boolean> hashMap;
    // Each map is copied under its own lock so failures run unlocked and may change the maps
    // without ConcurrentModificationException.
    synchronized (this.callbacksByClient) {
      hashMap = new HashMap(this.callbacksByClient);
    }
    Map<CompletionSource<?>, Boolean> hashMap2;
    synchronized (this.callbacksByRequest) {
      hashMap2 = new HashMap(this.callbacksByRequest);
    }
    for (Map.Entry<BasePendingCall<?>, Boolean> entry : hashMap.entrySet()) {
      if (all || ((Boolean) entry.getValue()).booleanValue()) {
        ((BasePendingCall) entry.getKey()).forceFailure(status);
      }
    }
    for (Map.Entry<CompletionSource<?>, Boolean> entry2 : hashMap2.entrySet()) {
      if (all || ((Boolean) entry2.getValue()).booleanValue()) {
        ((CompletionSource) entry2.getKey()).trySetException(new ApiError(status));
      }
    }
  }
}
