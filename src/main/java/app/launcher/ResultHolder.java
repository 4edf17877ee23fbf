package app.launcher;

import com.google.android.gms.common.api.Result;

/**
 * The result of a context manager call that reads a context: its status and the data read.
 */
interface ResultHolder extends Result {
    ContextData getData();

    /** The outcome of a context manager call as a ResultListener is handed it. */
    interface Result extends com.google.android.gms.common.api.Result {
    }
}
