package app.launcher;

import com.google.android.gms.common.api.Status;

/**
 * Transforms the result of one call into a further call.
 */
public abstract class ResultTransform<R extends Outcome, S extends Outcome> {

  /**
   * Supplies a new {@code PendingCall} derived from {@code result}.
   *
   * @param result the completed result.
   */
  public abstract PendingCall<S> transform(R result);

  /**
   * Supplies the status to use for a failure; returns {@code status} unchanged by default.
   *
   * @param status the failure status.
   */
  public Status transformFailure(Status status) {
    // Returning the input unchanged passes a failure on with its original code and message.
    return status;
  }
}
