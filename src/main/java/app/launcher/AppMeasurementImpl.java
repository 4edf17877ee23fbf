package app.launcher;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's own analytics front: it logs the app's events into the measurement core's store, on
 * the worker, and gets the app instance id from the measurement service for callers that wait.
 */
final class AppMeasurementImpl extends InitializableComponent {
    /** The last app instance id the service gave. */
    private volatile String appInstanceId;

    AppMeasurementImpl(final TaskScheduler scheduler) {
        super(scheduler);
    }

    @Override
    protected boolean check() {
        return false;
    }

    void logEvent(final String origin, final String name, final Bundle params) {
        final DataRecord record = new DataRecord(name, origin, params, getClock().now());
        final String appId = getContext().getPackageName();
        getHelper().submit(new Runnable() {
            @Override
            public void run() {
                core.ensureInit();
                core.store(record, appId);
            }
        });
    }

    void setAppInstanceId(final String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    /**
     * Asks the service for the id and waits for it at most the time given; null when it did not
     * come in time.
     */
    String waitForAppInstanceId(final long timeoutMillis) {
        final AtomicReference<String> result = new AtomicReference<>();
        synchronized (result) {
            getHelper().submit(new ReferenceFetchTask(this, result));
            try {
                result.wait(timeoutMillis);
            } catch (InterruptedException e) {
                getAnalytics().warn().log("Interrupted waiting for app instance id");
                return null;
            }
        }
        return result.get();
    }
}
