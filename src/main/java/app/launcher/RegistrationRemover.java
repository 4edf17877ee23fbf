/*
 * When any status arrives, it removes one pending result from the registry's tracked results, so a
 * later notifyAll no longer fails that result.
 */
package app.launcher;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

final class RegistrationRemover implements PendingCall.StatusListener {
    private ListenerRegistry registry;
    private BasePendingResult callback;

    RegistrationRemover(ListenerRegistry registry, BasePendingResult callback) {
      this.registry = registry;
      this.callback = callback;
    }

    @Override
    public final void onStatus(Status status) {
      this.registry.callbacksByClient.remove(this.callback);
    }
  }
