package app.launcher;

import com.google.android.gms.common.api.Status;

/**
 * A result carrying a status.
 */
public interface Outcome {
  /**
   * Gets the status of the method call.
   */
  public Status getStatus();
}
