/*
 * Runnable that passes the caller's AtomicReference and force-refresh flag to the scheduler's
 * scheduleRefresh when it runs; the caller keeps the same reference object.
 */
package app.launcher;

import java.util.concurrent.atomic.AtomicReference;

final class ConditionalFetchTask implements Runnable {
    private AppMeasurementImpl analytics;
    private AtomicReference resultRef;
    private boolean forceRefresh;

    ConditionalFetchTask(AppMeasurementImpl analytics, AtomicReference resultRef, boolean forceRefresh) {
        this.analytics = analytics;
        this.resultRef = resultRef;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final void run() {
        analytics.getScheduler().scheduleRefresh(resultRef, forceRefresh);
    }
}
