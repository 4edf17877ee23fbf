package app.launcher;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.google.android.gms.measurement.AppMeasurement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's side of the measurement service: it binds to the service, makes each call to it a
 * task that runs at once while connected or waits in a queue until the service connects, and
 * lets go of the service after a minute without calls.
 */
final class MeasurementImpl extends InitializableComponent {
    private static final long IDLE_TIMEOUT = 60000L;
    private static final int MAX_QUEUED_TASKS = 1000;

    IMeasurementService service;
    private final MeasurementServiceConnection connection;
    private final List<Runnable> queuedTasks = new ArrayList<>();
    private final DelayedRunnable idleTimeout;
    private final DelayedRunnable queueDelayWarning;

    MeasurementImpl(final TaskScheduler scheduler) {
        super(scheduler);
        connection = new MeasurementServiceConnection(this);
        idleTimeout = new ScreenHolderTask(this, scheduler);
        queueDelayWarning = new QueueDelayWarningTask(this, scheduler);
    }

    @Override
    protected boolean check() {
        return false;
    }

    boolean isConnected() {
        return service != null;
    }

    /** Runs what waited for the service, now that it is connected. */
    void setService(final IMeasurementService service) {
        this.service = service;
        onServiceCallDone();
        queueDelayWarning.cancel();
        final List<Runnable> tasks = new ArrayList<>(queuedTasks);
        queuedTasks.clear();
        for (final Runnable task : tasks) {
            task.run();
        }
    }

    /** Each call to the service puts off letting go of it. */
    void onServiceCallDone() {
        idleTimeout.schedule(IDLE_TIMEOUT);
    }

    void reconnect() {
        if (!isConnected()) {
            connection.connect();
        }
    }

    /** The idle timeout: a service not called for a while is let go. */
    static void handleDelayedTask(final MeasurementImpl measurement) {
        if (measurement.isConnected()) {
            measurement.getAnalytics().verbose().log("Inactivity, disconnecting from the service");
            measurement.connection.disconnect();
            measurement.service = null;
        }
    }

    /** The service went away: calls wait for it again, and it is bound anew. */
    static void handleComponentName(final MeasurementImpl measurement, final ComponentName name) {
        if (measurement.service != null) {
            measurement.service = null;
            measurement.getAnalytics().info().log("Disconnected from device MeasurementService", name);
            measurement.reconnect();
        }
    }

    /** Hands the service the user attribute that changed, if any. */
    void sendToService(final IMeasurementService service, final UserAttributeParcel attribute,
            final AppMetadataParcel app) {
        if (attribute == null) {
            return;
        }
        try {
            service.setUserAttribute(attribute, app);
        } catch (RemoteException e) {
            getAnalytics().error().log("Failed to send attribute to the service", e);
        }
    }

    void clearData() {
        runOnService(new ResetDataTask(this, getAppMetadata()));
    }

    /** Asks the service for the app instance id, which the caller waits for in result. */
    void scheduleRefresh(final AtomicReference result) {
        runOnService(new AppInstanceIdTask(this, result, getAppMetadata()));
    }

    /** Asks the service for the app's user properties, which the caller waits for in result. */
    void scheduleRefresh(final AtomicReference result, final boolean includeInternal) {
        runOnService(new GetUserPropertiesTask(this, result, getAppMetadata(), includeInternal));
    }

    /** Tells the service the screen now in front (null: none). */
    void publish(final AppMeasurement.oa screen) {
        runOnService(new ScreenViewTask(this, screen));
    }

    private void runOnService(final Runnable task) {
        if (isConnected()) {
            task.run();
        } else if (queuedTasks.size() >= MAX_QUEUED_TASKS) {
            getAnalytics().error().log("Discarding data. Max runnable queue size reached");
        } else {
            queuedTasks.add(task);
            queueDelayWarning.schedule(IDLE_TIMEOUT);
            reconnect();
        }
    }

    /** This app as the service knows it: its package, version and app instance id. */
    private AppMetadataParcel getAppMetadata() {
        final String packageName = getContext().getPackageName();
        String version = null;
        long installTime = 0;
        try {
            final PackageInfo info = getContext().getPackageManager().getPackageInfo(packageName, 0);
            version = info.versionName;
            installTime = info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            getAnalytics().error().log("Package not found", LogUtil.sanitize(packageName));
        }
        return new AppMetadataParcel(packageName, null, version, getClock().now(), packageName, installTime,
                installTime, null, true, true, getTracker().getAppInstanceId(), 0, 0, 0, false);
    }
}
