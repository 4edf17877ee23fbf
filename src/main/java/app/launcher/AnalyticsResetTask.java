/*
 * Runnable that clears analytics state: it resets the component, checks that it is initialized,
 * logs a verbose message, then asks the scheduler to clear its data.
 */
package app.launcher;

public final class AnalyticsResetTask implements Runnable {
    private AppMeasurementImpl analytics;

    public AnalyticsResetTask(AppMeasurementImpl analytics) {
        this.analytics = analytics;
    }

    @Override
    public final void run() {
        AppMeasurementImpl analytics = this.analytics;
        analytics.reset();
        analytics.requireInit();
        analytics.getAnalytics().verbose().log("Resetting analytics data (FE)");
        analytics.getScheduler().clearData();
    }
}
