package app.launcher;

/**
 * Callback to be invoked with the result of a call.
 */
public interface ResultCallback2<R extends Outcome> {
  /**
   * Called back with the result of the call.
   */
  public abstract void onResult(R result);
}
