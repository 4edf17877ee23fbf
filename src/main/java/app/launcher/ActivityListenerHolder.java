/*
 * Marks activity listeners that LocationClientState keeps; adds nothing to RemoteListenerStub.
 */
package app.launcher;

final class ActivityListenerHolder extends RemoteListenerStub {
}
