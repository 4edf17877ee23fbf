package app.launcher;

import com.google.android.gms.common.api.Status;

/**
 * Result callback with separate handlers for successful results and failed statuses.
 */
public abstract class ResultCallbacks<R extends Outcome> implements
    ResultCallback2<R> {

  /**
   * Handles a successful result.
   *
   * @param result the successfully loaded result.
   */
  public abstract void onSuccess(R result);

  /**
   * Handles a failed status.
   *
   * @param status the failure status.
   */
  public abstract void onFailure(Status status);
}
