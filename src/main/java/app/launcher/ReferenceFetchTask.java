/*
 * Runnable that calls the scheduler's one-argument scheduleRefresh with the caller's
 * AtomicReference, like ConditionalFetchTask but with no force-refresh flag.
 */
package app.launcher;

import java.util.concurrent.atomic.AtomicReference;

final class ReferenceFetchTask implements Runnable {
    private AppMeasurementImpl analytics;
    private AtomicReference resultRef;

    ReferenceFetchTask(AppMeasurementImpl analytics, AtomicReference resultRef) {
        this.analytics = analytics;
        this.resultRef = resultRef;
    }

    @Override
    public final void run() {
        analytics.getScheduler().scheduleRefresh(resultRef);
    }
}
