package app.launcher;

import android.content.Context;

/**
 * Measurement's upload work for the job service that hosts it; the service takes the results
 * back (a finished job, an intent to handle) through its JobServiceCallback side.
 */
final class JobServiceWrapper<T extends Context & JobServiceCallback> {
    final T callback;

    JobServiceWrapper(final T callback) {
        this.callback = callback;
    }
}
