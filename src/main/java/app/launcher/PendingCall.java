package app.launcher;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

/**
 * Token for a pending result.
 */
public abstract class PendingCall<R extends Outcome> {

  /**
   * Listener for the status of the call.
   */
  public interface StatusListener {
    /**
     * @param status the new status of the call.
     */
    void onStatus(Status status);
  }

  /**
   * @return the result of the call.
   */
  public abstract R await();

  /**
   * @param time maximum time to wait.
   * @param timeUnit unit of {@code time}.
   *
   * @return the result of the call.
   */
  public abstract R awaitTimed(long time, TimeUnit timeUnit);

  /**
   * Implementations decide how cancellation affects pending and future results; callers should
   * check isCanceled rather than assume a result never arrives.
   */
  public abstract void cancel();

  /**
   * Returns true if this {@link PendingCall} has been canceled.
   */
  public abstract boolean isCanceled();

  /**
   * @param callback the callback for the result.
   */
  public abstract void setResultCallback(ResultCallback2<? super R> callback);

  /**
   * Not supported by default.
   *
   * @param listener the listener for status changes.
   */
  public void setStatusListener(StatusListener listener) {
    // Throws unless a subclass overrides it, so callers holding only the base type must be ready
    // for UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported by default.
   */
  public Integer getSessionId() {
    // Throws unless overridden, so call this only on implementations known to supply a session id.
    throw new UnsupportedOperationException();
  }
}
