/*
 * Callable that returns the app instance id. It serves the tracker's cached value when one is
 * present, and otherwise waits on the dispatcher and caches the fetched id with a timestamp.
 * Waiting is refused on the analytics worker thread and on the main thread. Any path that ends
 * without an id throws TimeoutException.
 */
package app.launcher;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

final class AppInstanceIdFetcher implements Callable {
    private AppMeasurementImpl analytics;

    @Override
    public final Object call() throws Exception {
        String appInstanceId = analytics.getTracker().getAppInstanceId();
        if (appInstanceId == null) {
            AppMeasurementImpl impl = analytics.getDispatcher();
            if (impl.getHelper().isAnalyticsWorkerThread()) {
                impl.getAnalytics().getLogger().log("Cannot retrieve app instance id from analytics worker thread");
                appInstanceId = null;
            } else {
                impl.getHelper();
                // Blocking here would stall the main thread, so the id stays null and the call
                // ends in a timeout.
                if (MainThreadChecker.isMainThread()) {
                    impl.getAnalytics().getLogger().log("Cannot retrieve app instance id from main thread");
                    appInstanceId = null;
                } else {
                    // Wait up to two minutes in total, retrying once with the remaining time
                    long start = impl.getClock().now();
                    appInstanceId = impl.waitForAppInstanceId(120000L);
                    // Example: if the first wait returns null after 30000 ms, the retry waits at
                    // most 90000 ms.
                    long elapsed = impl.getClock().now() - start;
                    if (appInstanceId == null && elapsed < 120000L) {
                        appInstanceId = impl.waitForAppInstanceId(120000L - elapsed);
                    }
                }
            }
            if (appInstanceId == null) {
                throw new TimeoutException();
            }
            AppIdStore store = analytics.getTracker();
            // The id and its timestamp are written together under the store's lock, so no reader
            // holding that lock sees one without the other.
            synchronized (store.lock) {
                store.appInstanceId = appInstanceId;
                store.timestamp = store.getClock().now();
            }
        }
        return appInstanceId;
    }

    AppInstanceIdFetcher(AppMeasurementImpl analytics) {
        this.analytics = analytics;
    }
}
