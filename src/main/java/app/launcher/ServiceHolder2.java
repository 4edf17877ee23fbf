/*
 * Base class giving subclasses thin accessors to services held by a shared TaskScheduler, which
 * must be non-null at construction. Most getters call a scheduler getter method, while getStorage
 * and getSettings read scheduler fields directly and pass them through TaskScheduler.checkNotNull
 * first. Getter names often differ from their return types, so pick one by the type it returns.
 */
package app.launcher;

import android.content.Context;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.Clock;

public class ServiceHolder2 {
	protected final TaskScheduler core;

	public ConfigParcel getConfig() {
		return this.core.config;
	}

	public ScreenSessionTracker getStorage() {
		TaskScheduler scheduler = this.core;
		// The field is read directly rather than through a getter, so a null sessionTracker is
		// caught by this check before it is returned.
		TaskScheduler.checkNotNull(scheduler.sessionTracker);
		return scheduler.sessionTracker;
	}

	public SettingsStore getSettings() {
		TaskScheduler scheduler = this.core;
		TaskScheduler.checkNotNull(scheduler.settings);
		return scheduler.settings;
	}

	ServiceHolder2(TaskScheduler core) {
		Preconditions.checkNotNull(core);
		this.core = core;
	}

	public AppMeasurementImpl getDispatcher() {
		return this.core.getMeasurement();
	}

	/**
	 * Despite the name, this returns the scheduler's Clock.
	 */
	public Clock getNetwork() {
		return this.core.getClockImpl();
	}

	public LogUtil getAnalytics() {
		return this.core.getLogger();
	}

	public MeasurementImpl getScheduler() {
		return this.core.getMeasurementImpl();
	}

	public AppIdStore getTracker() {
		return this.core.getAppIdStore();
	}

	public ScreenTracker getTaskRunner() {
		return this.core.getScreenTracker();
	}

	/**
	 * flush and reset act on the scheduler's Helper, not on the scheduler itself.
	 */
	public void flush() {
		this.core.getHelper().flush();
	}

	public Context getContext() {
		return this.core.getAppContext();
	}

	public PreferencesHelper getPreferences() {
		return this.core.getNetworkHelper();
	}

	public MetricsHelper getMetrics() {
		return this.core.getMetricsHelper();
	}

	public DatabaseHelper getRemoteConfig() {
		return this.core.getDatabaseHelper();
	}

	/**
	 * Calls the static TaskScheduler.check, so it does not depend on this instance's core.
	 */
	public void verify() {
		TaskScheduler.check();
	}

	public Helper getHelper() {
		return this.core.getHelper();
	}

	public TrackerHelper getUtils() {
		return this.core.getTrackerHelper();
	}

	public IdentityHelper getIdentity() {
		return this.core.getIdentityHelper();
	}

	public void reset() {
		this.core.getHelper().reset();
	}

	/**
	 * getClock and getEventService both return the same getOptionsHolder result.
	 */
	public OptionsHolder getClock() {
		return this.core.getOptionsHolder();
	}

	public OptionsHolder getEventService() {
		return this.core.getOptionsHolder();
	}

	public OptionsHelper getOptions() {
		return this.core.getOptionsHelper();
	}
}
