package app.launcher;

/**
 * A listener for an API client's connection, registered through ApiClientBase. No file calls one
 * of its operations, so it declares none.
 */
public interface ConnectionListener {
}
