package app.launcher;

/**
 * Keeps the sessions of calls that outlive their client; a call's session is dropped when the
 * call is let go or its binder dies (BinderDeathListener).
 */
interface SessionTracker {
    void removeSession(Integer sessionId);
}
