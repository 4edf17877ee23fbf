/*
 * A ListenerCallback that adds no members of its own.
 */
package app.launcher;

public final class NoOpCallback implements ListenerCallback {
}
