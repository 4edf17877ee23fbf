package app.launcher;

/**
 * A callback registered with a listener; NoOpCallback is the one that does nothing. No file calls
 * one of its operations, so it declares none.
 */
public interface ListenerCallback {
}
