/*
 * Ties a lifecycle host to the shared ApiManager. On start and resume it makes itself the
 * manager's lifecycle client and copies its pending keys into the tracked set. On stop it clears
 * both, but only if it still holds that role. A resolved failure triggers a refresh, and an
 * unresolved one goes to the manager's failure handler.
 */
package app.launcher;

import android.support.v4.util.ArraySet;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.LifecycleFragment;

/**
 * Lifecycle helper that registers its pending keys with the {@link ApiManager}.
 */
public class ManagedClient extends ResolutionHost {
  private ApiManager globalManager;
  ArraySet<ApiKey<?>> pendingKeys = new ArraySet<>();

  @Override
  public final void onHostStop() {
    super.onHostStop();
    ApiManager hub = this.globalManager;
    // The shared lock guards lifecycleClient and trackedKeys together, so the ownership check and
    // the clearing happen as one step.
    synchronized (ApiManager.LOCK) {
      if (hub.lifecycleClient == this) {
        hub.lifecycleClient = null;
        hub.trackedKeys.clear();
      }
    }
  }

  /**
   * Register the pending keys with the global manager.
   */
  private final void registerPendingKeys() {
    // With no pending keys the manager is left untouched; a host that is already registered does
    // not copy its keys again.
    if (!this.pendingKeys.isEmpty()) {
      ApiManager hub = this.globalManager;
      synchronized (ApiManager.LOCK) {
        if (hub.lifecycleClient != this) {
          hub.lifecycleClient = this;
          hub.trackedKeys.clear();
          hub.trackedKeys.addAll(this.pendingKeys);
        }
      }
    }
  }

  @Override
  protected final void onResolved() {
    this.globalManager.refresh();
  }

  @Override
  public final void onHostStart() {
    super.onHostStart();
    registerPendingKeys();
  }

  @Override
  protected final void onUnresolvedFailure(ConnectionResult result, int state) {
    this.globalManager.handleFailure(result, state);
  }

  @Override
  public final void onHostResume() {
    super.onHostResume();
    registerPendingKeys();
  }

  protected ManagedClient(LifecycleFragment fragment, ApiManager globalManager) {
    super(fragment);
    this.globalManager = globalManager;
  }
}
