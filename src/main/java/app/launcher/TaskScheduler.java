package app.launcher;

import android.content.Context;
import android.os.Parcel;

import com.google.android.gms.common.util.Clock;
import com.google.android.gms.common.util.DefaultClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Core of the measurement: it keeps what apps hand to it (launch data, events, user properties)
 * in its store, per app, on its worker (Helper), and bundles an app's events for upload. Google's
 * analytics backend is not rebuilt: the upload stops where it would send the bundle, and the
 * events stay in the store. It also makes the measurement's components (the screen and session
 * trackers, MeasurementImpl, AppMeasurementImpl), which reach its helpers through ServiceHolder2.
 */
class TaskScheduler {
    private final Context context;
    private final Helper helper = new Helper();
    private final LogUtil logger = new LogUtil("FA");
    private final OptionsHolder clock = new OptionsHolder();
    private final TrackerHelper trackerHelper = new TrackerHelper();
    private final AppIdStore appIdStore;
    final ConfigParcel config = new ConfigParcel();
    final SettingsStore settings = new SettingsStore();
    private final PreferencesHelper networkHelper = new PreferencesHelper();
    private final MetricsHelper metricsHelper = new MetricsHelper();
    private final IdentityHelper identityHelper = new IdentityHelper();
    private final OptionsHelper optionsHelper = new OptionsHelper();
    private DatabaseHelper databaseHelper;
    /** How many components were made, and how many of them have been initialised. */
    int initCount;
    private int initializedCount;
    final ScreenSessionTracker sessionTracker;
    private final ScreenTracker screenTracker;
    private final MeasurementImpl measurementImpl;
    private final AppMeasurementImpl measurement;
    /** Work waiting for the worker to drain it (QueueRunnableTask adds to it). */
    List<Runnable> pendingTasks;

    TaskScheduler(final Context context) {
        this.context = context.getApplicationContext();
        appIdStore = new AppIdStore(this.context, clock);
        sessionTracker = new ScreenSessionTracker(this);
        sessionTracker.init();
        screenTracker = new ScreenTracker(this);
        screenTracker.init();
        measurementImpl = new MeasurementImpl(this);
        measurementImpl.init();
        measurement = new AppMeasurementImpl(this);
        measurement.init();
    }

    /** A component that was never made means the core was built wrong. */
    static void checkNotNull(final Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    /** Fails on the main thread: measurement work reads its store and may wait. */
    static void check() {
        if (MainThreadChecker.isMainThread()) {
            throw new IllegalStateException("Call not expected from main thread");
        }
    }

    void markInitialized() {
        initializedCount++;
    }

    /** Fails until every component made has been initialised. */
    void checkReady() {
        if (initializedCount != initCount) {
            throw new IllegalStateException("Not all components initialized");
        }
    }

    /** Runs, on the worker, the work that waits in pendingTasks. */
    void drainQueue() {
        helper.reset();
        if (pendingTasks == null) {
            return;
        }
        final List<Runnable> tasks = pendingTasks;
        pendingTasks = new ArrayList<>();
        for (final Runnable task : tasks) {
            task.run();
        }
    }

    /** The worker that queued work runs on. */
    Helper getDispatcher() {
        return helper;
    }

    Context getAppContext() {
        return context;
    }

    AppMeasurementImpl getMeasurement() {
        return measurement;
    }

    MeasurementImpl getMeasurementImpl() {
        return measurementImpl;
    }

    ScreenTracker getScreenTracker() {
        return screenTracker;
    }

    AppIdStore getAppIdStore() {
        return appIdStore;
    }

    LogUtil getLogUtil() {
        return logger;
    }

    Clock getClockImpl() {
        return DefaultClock.getInstance();
    }

    OptionsHolder getOptionsHolder() {
        return clock;
    }

    TrackerHelper getTrackerHelper() {
        return trackerHelper;
    }

    PreferencesHelper getNetworkHelper() {
        return networkHelper;
    }

    MetricsHelper getMetricsHelper() {
        return metricsHelper;
    }

    IdentityHelper getIdentityHelper() {
        return identityHelper;
    }

    OptionsHelper getOptionsHelper() {
        return optionsHelper;
    }

    /** Opens the store on first use; every task calls it before it reads the store. */
    void ensureInit() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context);
        }
    }

    /** Fails when the store is not open yet. */
    void verify() {
        if (databaseHelper == null) {
            throw new IllegalStateException("Not initialized");
        }
    }

    DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    Helper getHelper() {
        return helper;
    }

    /** The store is only touched on the worker; this checks that a caller runs there. */
    Helper getThreadChecker() {
        return helper;
    }

    LogUtil getLogger() {
        return logger;
    }

    /** An app launch: the store learns the app, or its new version and measurement switch. */
    void schedule(final AppMetadataParcel metadata) {
        databaseHelper.putApp(metadata.appId, metadata.appVersionName, metadata.measurementEnabled,
                metadata.firstOpenTime);
    }

    /** Forgets everything the app handed in. */
    void delete(final AppMetadataParcel metadata) {
        databaseHelper.deleteApp(metadata.appId);
    }

    /** Bundles the app's events for upload, while its measurement is on. */
    void flush(final AppMetadataParcel metadata) {
        if (metadata.measurementEnabled) {
            bundleForUpload(metadata.appId);
        }
    }

    /** Keeps the event while the app's measurement is on. */
    void store(final DataRecord record, final AppMetadataParcel metadata) {
        if (metadata.measurementEnabled) {
            databaseHelper.insertEvent(metadata.appId, record);
        }
    }

    void store(final DataRecord record, final String appId) {
        databaseHelper.insertEvent(appId, record);
    }

    /** Keeps the event and gives back the app's events bundled as for upload. */
    byte[] retrieve(final DataRecord record, final String appId) {
        store(record, appId);
        return bundleForUpload(appId);
    }

    /** Sets the user property; one without a value is removed. */
    void send(final UserAttributeParcel attribute, final AppMetadataParcel metadata) {
        if (attribute.getValue() == null) {
            remove(attribute, metadata);
        } else {
            databaseHelper.putUserAttribute(metadata.appId, attribute);
        }
    }

    void remove(final UserAttributeParcel attribute, final AppMetadataParcel metadata) {
        databaseHelper.deleteUserAttribute(metadata.appId, attribute.name);
    }

    void dispatch(final EventBatch batch, final AppMetadataParcel metadata) {
        for (final DataRecord record : batch.records) {
            store(record, metadata);
        }
    }

    /** Keeps the batch's events and bundles the app's events for upload. */
    void upload(final EventBatch batch, final AppMetadataParcel metadata) {
        dispatch(batch, metadata);
        flush(metadata);
    }

    /** Drops every stored event of the batch's app. */
    void clear(final EventBatch batch) {
        databaseHelper.deleteEvents(batch.appId, null);
    }

    /** Drops the stored events of the app that bear the names of the batch's events. */
    void reset(final EventBatch batch) {
        for (final DataRecord record : batch.records) {
            databaseHelper.deleteEvents(batch.appId, record.name);
        }
    }

    /**
     * The app's stored events in the order they happened, each as name, origin, time and
     * parameters, ready to send; sending them would reach Google's backend, so it stops here.
     */
    private byte[] bundleForUpload(final String appId) {
        final List<DataRecord> records = databaseHelper.fetch(appId, null, null);
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(records.size());
            for (final DataRecord record : records) {
                parcel.writeString(record.name);
                parcel.writeString(record.origin);
                parcel.writeLong(record.timestamp);
                parcel.writeBundle(record.params);
            }
            logger.verbose().log("Upload bundle ready, not sent (no analytics backend). appId, events",
                    LogUtil.sanitize(appId), records.size());
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }
}
