package app.launcher;

/**
 * Interface for classes that need to be released.
 */
public interface Releasable {

  /** Releases the object. */
  public void release();
}
