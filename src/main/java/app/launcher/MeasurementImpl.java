package app.launcher;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.google.android.gms.measurement.AppMeasurement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The measurement client's side of the measurement service: each call becomes a task (ResetDataTask,
 * ScreenViewTask, ...) that runs on the worker once the service is bound. The service lives in the
 * Play services app; when it can't be bound, the waiting tasks run at once and take their own
 * path for an absent service (they log and wake their callers).
 */
final class MeasurementImpl extends InitializableComponent {
    /** Disconnecting after a minute without calls frees the service. */
    private static final long IDLE_MILLIS = 60000;

    IMeasurementService service;
    private final MeasurementServiceConnection connection;
    private final DelayedRunnable idleTask;
    private final DelayedRunnable queueWarningTask;
    private final List<Runnable> waitingTasks = new ArrayList<>();

    MeasurementImpl(final TaskScheduler scheduler) {
        super(scheduler);
        connection = new MeasurementServiceConnection(this);
        idleTask = new ScreenHolderTask(this, scheduler);
        queueWarningTask = new QueueDelayWarningTask(this, scheduler);
    }

    @Override
    protected final boolean check() {
        return false;
    }

    boolean isConnected() {
        return service != null;
    }

    /** The service is bound: the tasks that waited for it run now. */
    void setService(final IMeasurementService service) {
        this.service = service;
        queueWarningTask.cancel();
        onServiceCallDone();
        runWaitingTasks();
    }

    /** Sends the user attribute that goes with a call; a call without one sends nothing more. */
    void sendToService(final IMeasurementService service, final UserAttributeParcel attribute,
            final AppMetadataParcel request) {
        if (attribute == null) {
            return;
        }
        try {
            service.setUserAttribute(attribute, request);
        } catch (RemoteException e) {
            getAnalytics().error().log("Failed to send attribute to the service", e);
        }
    }

    void onServiceCallDone() {
        idleTask.schedule(IDLE_MILLIS);
    }

    void reconnect() {
        if (isConnected()) {
            return;
        }
        if (!connection.bind()) {
            getAnalytics().warn().log("Unable to connect to the measurement service");
            runWaitingTasks();
        }
    }

    void disconnect() {
        service = null;
        MeasurementServiceConnection.setConnecting(connection, false);
        try {
            getContext().unbindService(connection);
        } catch (IllegalArgumentException e) {
            getAnalytics().debug().log("Service was not bound", e);
        }
    }

    static void handleComponentName(final MeasurementImpl measurement, final ComponentName name) {
        if (measurement.service != null) {
            measurement.service = null;
            measurement.getAnalytics().info().log("Disconnected from device MeasurementService", name);
            measurement.reconnect();
        }
    }

    /** The idle time ran out: the service is let go until the next call. */
    static void handleDelayedTask(final MeasurementImpl measurement) {
        if (measurement.isConnected()) {
            measurement.getAnalytics().info().log("Inactivity, disconnecting from the service");
            measurement.disconnect();
        }
    }

    void clearData() {
        runOnService(new ResetDataTask(this, getRequest()));
    }

    /** Fetches the app instance id into resultRef. */
    void scheduleRefresh(final AtomicReference resultRef) {
        runOnService(new AppInstanceIdTask(this, resultRef, getRequest()));
    }

    /** Fetches the user properties into resultRef. */
    void scheduleRefresh(final AtomicReference resultRef, final boolean includeInternal) {
        runOnService(new GetUserPropertiesTask(this, resultRef, getRequest(), includeInternal));
    }

    void publish(final AppMeasurement.oa screen) {
        runOnService(new ScreenViewTask(this, screen));
    }

    private void runOnService(final Runnable task) {
        if (isConnected()) {
            task.run();
            return;
        }
        waitingTasks.add(task);
        queueWarningTask.schedule(IDLE_MILLIS);
        reconnect();
    }

    void runWaitingTasks() {
        final List<Runnable> tasks = new ArrayList<>(waitingTasks);
        waitingTasks.clear();
        for (final Runnable task : tasks) {
            task.run();
        }
    }

    /** What the service is told about this app with each call. */
    private AppMetadataParcel getRequest() {
        final String packageName = getContext().getPackageName();
        String versionName = null;
        try {
            versionName = getContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            getAnalytics().warn().log("Package not found", packageName);
        }
        return new AppMetadataParcel(packageName, null, versionName, 0L, packageName, 0L, 0L, null, true,
                true, getTracker().getAppInstanceId(), 0L, 0L, 0, false);
    }
}
