package app.launcher;

/**
 * How long to wait before the next attempt, in milliseconds; each attempt moves on to the next
 * policy (RetryGate), and a success goes back to the first.
 */
interface RetryPolicy {
    long getRetryDelay();

    RetryPolicy nextRetryPolicy();

    RetryPolicy initialRetryPolicy();
}
