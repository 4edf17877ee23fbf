package app.launcher;

/**
 * A step that waits on a call of the API client and hands its result on to target; the client
 * lets go of the targets when it disconnects, so that nothing is handed on afterwards.
 */
final class HeldListener {
    volatile Object target;
}
