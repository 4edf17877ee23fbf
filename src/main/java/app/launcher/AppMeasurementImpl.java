package app.launcher;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's side of measurement: events the components log, and the app instance id that the
 * service hands out. Events would go on to the measurement service of the Play services app,
 * which is not here: they end in the log.
 */
final class AppMeasurementImpl extends InitializableComponent {
    private volatile String appInstanceId;

    AppMeasurementImpl(final TaskScheduler scheduler) {
        super(scheduler);
    }

    @Override
    protected final boolean check() {
        return false;
    }

    void setAppInstanceId(final String id) {
        appInstanceId = id;
    }

    /**
     * Asks the service for the app instance id on the worker and waits up to timeoutMillis;
     * null when no answer came.
     */
    String waitForAppInstanceId(final long timeoutMillis) {
        final AtomicReference<String> result = new AtomicReference<>();
        synchronized (result) {
            getHelper().submit(new ReferenceFetchTask(this, result));
            try {
                result.wait(timeoutMillis);
            } catch (InterruptedException e) {
                getAnalytics().warn().log("Interrupted waiting for app instance id");
                Thread.currentThread().interrupt();
            }
        }
        return result.get();
    }

    void logEvent(final String origin, final String name, final Bundle params) {
        getAnalytics().verbose().log("Logging event, not sent (no measurement service)", origin, name, params,
                appInstanceId);
    }
}
