package app.launcher;

import android.content.Context;
import android.os.Parcel;

import com.google.android.gms.common.util.Clock;
import com.google.android.gms.common.util.DefaultClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Core of the measurement service: it keeps what apps hand to it (launch data, events, user
 * properties) in its store, per app, on its worker (Helper), and bundles an app's events for
 * upload. Google's analytics backend is not rebuilt: the upload stops where it would send the
 * bundle, and the events stay in the store.
 *
 * <p>It also holds the app's measurement client (ServiceHolder2 hands its parts to each other):
 * the components are made on first use, each counted (initCount) when made and again when
 * initialised, so that checkReady() can tell that every one of them is up.
 */
class TaskScheduler {
    private final Context context;
    private final Helper helper = new Helper();
    private final LogUtil logger = new LogUtil("FA");
    private DatabaseHelper databaseHelper;
    ConfigParcel config = new ConfigParcel();
    SettingsStore settings = new SettingsStore();
    int initCount;
    private int initializedCount;
    /** Work handed in by the job service, run by drainQueue() on the worker. */
    List<Runnable> pendingTasks;
    private final Clock clock = DefaultClock.getInstance();
    private final OptionsHolder optionsHolder = new OptionsHolder();
    private final ObjectUtil objectUtil = new ObjectUtil();
    private final TrackerHelper trackerHelper = new TrackerHelper();
    private final PreferencesHelper preferencesHelper;
    private final MetricsHelper metricsHelper = new MetricsHelper();
    private final IdentityHelper identityHelper = new IdentityHelper();
    private final OptionsHelper optionsHelper = new OptionsHelper();
    ScreenSessionTracker sessionTracker;
    private AppIdStore appIdStore;
    private AppMeasurementImpl measurement;
    private MeasurementImpl measurementImpl;
    private ScreenTracker screenTracker;

    TaskScheduler(final Context context) {
        this.context = context.getApplicationContext();
        preferencesHelper = new PreferencesHelper(this.context);
        sessionTracker = start(new ScreenSessionTracker(this));
    }

    private <T extends InitializableComponent> T start(final T component) {
        component.init();
        return component;
    }

    /** A component that its holder hands out must have been made. */
    static void checkNotNull(final Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    /** The service side's calls are not made from an app's client. */
    static void check() {
        throw new IllegalStateException("Unexpected call on client side");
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

    /** Runs the work that was handed in so far, on the worker. */
    void drainQueue() {
        helper.reset();
        final List<Runnable> tasks = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        for (final Runnable task : tasks) {
            task.run();
        }
    }

    Context getAppContext() {
        return context;
    }

    Clock getClockImpl() {
        return clock;
    }

    OptionsHolder getOptionsHolder() {
        return optionsHolder;
    }

    ObjectUtil getObjectUtil() {
        return objectUtil;
    }

    TrackerHelper getTrackerHelper() {
        return trackerHelper;
    }

    PreferencesHelper getNetworkHelper() {
        return preferencesHelper;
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

    synchronized AppIdStore getAppIdStore() {
        if (appIdStore == null) {
            appIdStore = start(new AppIdStore(this));
        }
        return appIdStore;
    }

    synchronized AppMeasurementImpl getMeasurement() {
        if (measurement == null) {
            measurement = start(new AppMeasurementImpl(this));
        }
        return measurement;
    }

    synchronized MeasurementImpl getMeasurementImpl() {
        if (measurementImpl == null) {
            measurementImpl = start(new MeasurementImpl(this));
        }
        return measurementImpl;
    }

    synchronized ScreenTracker getScreenTracker() {
        if (screenTracker == null) {
            screenTracker = start(new ScreenTracker(this));
        }
        return screenTracker;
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
