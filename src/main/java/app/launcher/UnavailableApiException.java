package app.launcher;

import android.support.v4.util.ArrayMap;

import com.google.android.gms.common.ConnectionResult;

import java.util.Map;

/**
 * Fails a task when some of the APIs asked for could not connect; holds each API's result.
 */
public final class UnavailableApiException extends Exception {
    private final ArrayMap<ApiKey<?>, ConnectionResult> results;

    public UnavailableApiException(final ArrayMap<ApiKey<?>, ConnectionResult> results) {
        this.results = results;
    }

    /** The result of the API that the holder is bound to. */
    public final ConnectionResult getResult(final HasApiKey<?> api) {
        return this.results.get(api.getApiKey());
    }

    public final Map<ApiKey<?>, ConnectionResult> getResults() {
        return this.results;
    }
}
