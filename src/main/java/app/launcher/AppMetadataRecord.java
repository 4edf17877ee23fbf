/*
 * Mutable per-package record of app metadata tied to a TaskScheduler. Every getter and setter
 * first runs the scheduler's thread check. Each setter compares the new value with the stored one
 * and ORs the result into dirty. As a result, dirty stays true after any real change until outside
 * code clears it, and setting a field to its current value leaves dirty alone.
 */
package app.launcher;

import android.text.TextUtils;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

final class AppMetadataRecord {
    private String originalAppId;
    private String appName;
    private long bundleIndex;
    private String gmpAppId;
    private String firebaseInstanceId;
    private String advertisingId;
    private long creationTime;
    private boolean measurementEnabled;
    private boolean check;
    private long sessionStartTime;
    private long lastActivityTime;
    private String appBundleId;
    private long lastReportedTime;
    /**
     * Package-private fields from here on can be read and written directly inside the package,
     * skipping both the thread check and dirty tracking.
     */
    String appVersion;
    long lastUploadTime;
    long firstOpenTime;
    long timeSlot;
    /**
     * Supplies the thread checker and logger used by every method.
     */
    final TaskScheduler measurementContext;
    long lastCleanupTime;
    private long lastLaunchTime;
    /**
     * Final and set only in the constructor, so it has no setter; also used as the appId in the
     * bundle-index overflow log.
     */
    private final String packageName;
    private long lastDeletedTime;
    long sessionCount;
    private long contentLength;
    long pendingTimestamp;
    // Set whenever a setter changes a stored value
    boolean dirty;
    private long installTime;

    /**
     * Both arguments must be non-null. The thread check runs last because it reads
     * measurementContext, which is assigned just before it.
     */
    AppMetadataRecord(TaskScheduler scheduler, String packageName) {
        Preconditions.checkNotNull(scheduler);
        Preconditions.checkNotNull(packageName);
        measurementContext = scheduler;
        this.packageName = packageName;
        this.measurementContext.getThreadChecker().checkThread();
    }

    public final long getInstallTime() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.installTime;
    }

    /**
     * A negative index throws IllegalArgumentException before the thread check runs.
     */
    public final void setBundleIndex(long bundleIndex) {
        Preconditions.checkArgument(bundleIndex >= 0);
        measurementContext.getThreadChecker().checkThread();
        // Comparison happens before the store; assigning first would make the values always equal,
        // and dirty would never turn on.
        boolean changed = true;
        if (this.bundleIndex == bundleIndex) {
            changed = false;
        }
        // Non-short-circuit OR means this can only turn dirty on, never off. For example, setting
        // 5 when 5 is stored keeps dirty as it was.
        this.dirty = changed | this.dirty;
        this.bundleIndex = bundleIndex;
    }

    public final void setGmpAppId(String gmpAppId) {
        measurementContext.getThreadChecker().checkThread();
        // Objects.equal treats two nulls as equal, so setting null over null is not a change.
        boolean changed = !Objects.equal(this.gmpAppId, gmpAppId);
        boolean differs = this.dirty;
        this.dirty = changed | differs;
        this.gmpAppId = gmpAppId;
    }

    public final long getCreationTime() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.creationTime;
    }

    public final boolean isMeasurementEnabled() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.measurementEnabled;
    }

    public final boolean getCheck() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.check;
    }

    public final long getLastReportedTime() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.lastReportedTime;
    }

    public final void setLastActivityTime(long lastActivityTime) {
        measurementContext.getThreadChecker().checkThread();
        boolean changed = true;
        boolean wasDirty = this.dirty;
        if (this.lastActivityTime == lastActivityTime) {
            changed = false;
        }
        this.dirty = changed | wasDirty;
        this.lastActivityTime = lastActivityTime;
    }

    public final String getAppVersion() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.appVersion;
    }

    public final String getGmpAppId() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.gmpAppId;
    }

    public final String getFirebaseInstanceId() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.firebaseInstanceId;
    }

    public final void setAdvertisingId(String advertisingId) {
        measurementContext.getThreadChecker().checkThread();
        // Empty and null are stored alike as null, so switching between "" and null does not mark
        // the record dirty.
        if (TextUtils.isEmpty(advertisingId)) {
            advertisingId = null;
        }
        boolean changed = !Objects.equal(this.advertisingId, advertisingId);
        boolean differs = this.dirty;
        this.dirty = changed | differs;
        this.advertisingId = advertisingId;
    }

    public final void setMeasurementEnabled(boolean measurementEnabled) {
        this.measurementContext.getThreadChecker().checkThread();
        // Boolean fields compare with !=, so a toggle marks dirty but repeating the same value
        // does not.
        this.dirty = (this.measurementEnabled != measurementEnabled) | this.dirty;
        this.measurementEnabled = measurementEnabled;
    }

    public final long getSessionStartTime() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.sessionStartTime;
    }

    public final long getLastLaunchTime() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.lastLaunchTime;
    }

    public final String getOriginalAppId() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.originalAppId;
    }

    public final void setSessionStartTime(long sessionStartTime) {
        measurementContext.getThreadChecker().checkThread();
        boolean differs = this.dirty;
        this.dirty = (this.sessionStartTime != sessionStartTime) | differs;
        this.sessionStartTime = sessionStartTime;
    }

    public final void setAppName(String appName) {
        measurementContext.getThreadChecker().checkThread();
        boolean changed = !Objects.equal(this.appName, appName);
        boolean differs = this.dirty;
        this.dirty = changed | differs;
        this.appName = appName;
    }

    public final long getBundleIndex() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.bundleIndex;
    }

    public final String getPackageName() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.packageName;
    }

    public final void setInstallTime(long installTime) {
        measurementContext.getThreadChecker().checkThread();
        boolean differs = this.dirty;
        this.dirty = (this.installTime != installTime) | differs;
        this.installTime = installTime;
    }

    /**
     * Unlike setAdvertisingId, an empty string is kept as-is here and counts as different from
     * null.
     */
    public final void setFirebaseInstanceId(String firebaseInstanceId) {
        measurementContext.getThreadChecker().checkThread();
        boolean changed = !Objects.equal(this.firebaseInstanceId, firebaseInstanceId);
        boolean differs = this.dirty;
        this.dirty = changed | differs;
        this.firebaseInstanceId = firebaseInstanceId;
    }

    public final void setCheck(boolean check) {
        measurementContext.getThreadChecker().checkThread();
        boolean differs = this.dirty;
        this.dirty = (this.check != check) | differs;
        this.check = check;
    }

    public final long getLastActivityTime() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.lastActivityTime;
    }

    public final String getAppBundleId() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.appBundleId;
    }

    public final void setCreationTime(long creationTime) {
        measurementContext.getThreadChecker().checkThread();
        boolean differs = this.dirty;
        this.dirty = (this.creationTime != creationTime) | differs;
        this.creationTime = creationTime;
    }

    public final void setOriginalAppId(String originalAppId) {
        measurementContext.getThreadChecker().checkThread();
        boolean changed = !Objects.equal(this.originalAppId, originalAppId);
        boolean differs = this.dirty;
        this.dirty = changed | differs;
        this.originalAppId = originalAppId;
    }

    public final String getAppName() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.appName;
    }

    public final void setLastDeletedTime(long lastDeletedTime) {
        measurementContext.getThreadChecker().checkThread();
        boolean differs = this.dirty;
        this.dirty = (this.lastDeletedTime != lastDeletedTime) | differs;
        this.lastDeletedTime = lastDeletedTime;
    }

    public final String getAdvertisingId() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.advertisingId;
    }

    public final void setLastReportedTime(long lastReportedTime) {
        measurementContext.getThreadChecker().checkThread();
        boolean differs = this.dirty;
        this.dirty = (this.lastReportedTime != lastReportedTime) | differs;
        this.lastReportedTime = lastReportedTime;
    }

    public final void setAppBundleId(String appBundleId) {
        measurementContext.getThreadChecker().checkThread();
        boolean changed = !Objects.equal(this.appBundleId, appBundleId);
        boolean differs = this.dirty;
        this.dirty = changed | differs;
        this.appBundleId = appBundleId;
    }

    /**
     * Advances bundleIndex by one and marks the record dirty unconditionally, without the compare
     * used by the setters.
     */
    public final void incrementBundleIndex() {
        this.measurementContext.getThreadChecker().checkThread();
        long nextIndex = this.bundleIndex + 1;
        // The index is kept within int range. For example, a stored 2147483647 would become
        // 2147483648, so instead the method logs an error and stores 0.
        if (nextIndex > 2147483647L) {
            this.measurementContext.getLogger().error().log("Bundle index overflow. appId", LogUtil.sanitize(this.packageName));
            nextIndex = 0;
        }
        this.dirty = true;
        this.bundleIndex = nextIndex;
    }

    public final long getLastDeletedTime() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.lastDeletedTime;
    }

    public final long getContentLength() {
        this.measurementContext.getThreadChecker().checkThread();
        return this.contentLength;
    }

    /**
     * No range check here, unlike setBundleIndex, so negative lengths are stored as given.
     */
    public final void setContentLength(long contentLength) {
        measurementContext.getThreadChecker().checkThread();
        boolean differs = this.dirty;
        this.dirty = (this.contentLength != contentLength) | differs;
        this.contentLength = contentLength;
    }

    public final void setLastLaunchTime(long lastLaunchTime) {
        measurementContext.getThreadChecker().checkThread();
        boolean differs = this.dirty;
        this.dirty = (this.lastLaunchTime != lastLaunchTime) | differs;
        this.lastLaunchTime = lastLaunchTime;
    }

    /**
     * Plain equality compare with no normalization, so "" and null count as distinct versions.
     */
    public final void setAppVersion(String appVersion) {
        measurementContext.getThreadChecker().checkThread();
        boolean changed = !Objects.equal(this.appVersion, appVersion);
        boolean differs = this.dirty;
        this.dirty = changed | differs;
        this.appVersion = appVersion;
    }
}
