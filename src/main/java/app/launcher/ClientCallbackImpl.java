/*
 * Implements ClientRegistry.ConnectionCallbacks and declares no members of its own.
 */
package app.launcher;

public final class ClientCallbackImpl implements ClientRegistry.ConnectionCallbacks {
}
