/*
 * Base for scheduler-bound components that carry a one-time initialized flag; construction
 * increments the scheduler's initCount, and init or initIfNeeded sets the flag and calls
 * markInitialized.
 */
package app.launcher;

abstract class InitializableComponent extends ServiceHolder2 {
	private boolean initialized;

	InitializableComponent(TaskScheduler scheduler) {
		super(scheduler);
		// Registers this component with the scheduler's component count
		++scheduler.initCount;
	}

	protected final void requireInit() {
		if (!this.isInitialized()) {
			throw new IllegalStateException("Not initialized");
		}
	}

	protected void onInit() {
	}

	protected abstract boolean check();

	/**
	 * onInit runs before the flag is set, so an exception from it leaves the component
	 * uninitialized.
	 */
	public final void init() {
		if (this.initialized) {
			throw new IllegalStateException("Can't initialize twice");
		} else {
			this.onInit();
			this.core.markInitialized();
			this.initialized = true;
		}
	}

	public final void initIfNeeded() {
		if (this.initialized) {
			throw new IllegalStateException("Can't initialize twice");
		} else {
			// If check returns true, nothing changes and isInitialized stays false; onInit is
			// never called here.
			if (!this.check()) {
				this.core.markInitialized();
				this.initialized = true;
			}

		}
	}

	final boolean isInitialized() {
		return this.initialized;
	}
}
