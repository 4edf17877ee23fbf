/*
 * Gates retries on elapsed time, advancing the RetryPolicy after each recorded attempt and
 * rewinding it to its initial policy on reset.
 */
package app.launcher;

class RetryGate {
    private RetryPolicy retryPolicy;
    long lastAttemptTime;

    public RetryGate(RetryPolicy retryPolicy) {
        if (retryPolicy == null) {
            throw new NullPointerException("retryState must not be null");
        }
        this.retryPolicy = retryPolicy;
    }

    public boolean isRetryDue(long timeNanos) {
        // The delay is multiplied by 1,000,000 to compare with nanosecond times: a delay of 500
        // needs 500,000,000 since lastAttemptTime, which starts at 0.
        long retryIntervalNanos = 1000000L * this.retryPolicy.getRetryDelay();
        long timeSinceLastAttempt = timeNanos - lastAttemptTime;
        return timeSinceLastAttempt >= retryIntervalNanos;
    }

    public void recordAttempt(long time) {
        this.lastAttemptTime = time;
        this.retryPolicy = this.retryPolicy.nextRetryPolicy();
    }

    public void reset() {
        this.lastAttemptTime = 0;
        this.retryPolicy = this.retryPolicy.initialRetryPolicy();
    }
}
