/*
 * Adds two extra lifecycle callbacks, onFocusedStart and onFocusedResume, which fire only once the
 * activity is started or resumed and also holds window focus. When onStart or onPostResume runs
 * without focus, a pending flag is set, and onWindowFocusChanged dispatches the callback when
 * focus arrives. onStop and onPause clear those flags and the focused states. Each dispatch throws
 * if the override skipped super.
 */
package com.qualemex.launcher.util;

import android.os.Bundle;
import android.util.AndroidRuntimeException;

public abstract class ExtendedLifecycleActivity extends PoisonAppCompatDayNightOnlyActivity {
    protected boolean windowFocused = false;
    private boolean pendingFocusedResume = false;
    private boolean pendingFocusedStart = false;
    protected boolean started = false;
    private boolean resumed = false;
    private boolean focusedResumed = false;
    private boolean focusedStarted = false;
    private boolean destroyed = false;
    // 0 none, 1 created, 2 started, 3 resumed, 4 paused, 5 stopped, 6 destroyed
    private int lifecycleState = 0;
    /**
     * Reset before each focused callback and set by the base implementations, which lets the
     * dispatcher detect overrides that never call super.
     */
    private boolean superCalled = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.windowFocused = hasFocus;
        super.onWindowFocusChanged(hasFocus);
        // Start is dispatched before resume, so a subclass sees onFocusedStart first when both
        // callbacks were waiting on focus.
        if (hasFocus) {
            if (pendingFocusedStart)
                dispatchFocusedStart();
            if (pendingFocusedResume)
                dispatchFocusedResume();
        }
    }

    protected final boolean isActivityResumed() {
        return this.resumed;
    }

    public final boolean isFocusedResumed() {
        return this.focusedResumed;
    }

    public final boolean isActivityDestroyed() {
        return this.destroyed;
    }

    @Override
    public void onResume() {
        // Set before super, so the state already reads 3 while the superclass resume runs; resumed
        // only turns true afterwards.
        lifecycleState = 3;
        super.onResume();
        this.resumed = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Dispatch waits for onPostResume rather than onResume, so it runs after the whole resume
        // pass has finished.
        if (this.windowFocused) {
            dispatchFocusedResume();
        } else {
            pendingFocusedResume = true;
        }
    }

    @Override
    public void onPause() {
        lifecycleState = 4;
        super.onPause();
        this.resumed = false;
        this.focusedResumed = false;
        // Cancelling the pending flag stops a focus gain that arrives after pause from firing
        // onFocusedResume on a paused activity.
        this.pendingFocusedResume = false;
    }

    @Override
    public void onStart() {
        lifecycleState = 2;
        super.onStart();
        this.started = true;

        if (this.windowFocused)
            dispatchFocusedStart();
        else
            pendingFocusedStart = true;
    }

    @Override
    public void onStop() {
        lifecycleState = 5;
        super.onStop();
        this.started = false;
        this.focusedStarted = false;
        this.pendingFocusedStart = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        lifecycleState = 1;
        super.onCreate(savedInstanceState);
        this.destroyed = false;
    }

    @Override
    public void onDestroy() {
        lifecycleState = 6;
        super.onDestroy();
        this.destroyed = true;
    }

    private final void dispatchFocusedResume() {
        // Cleared before the callback, so each wait for focus produces at most one dispatch.
        this.pendingFocusedResume = false;
        this.superCalled = false;
        onFocusedResume();
        if (!this.superCalled) {
            throw new LifecycleStateException("Activity " + getComponentName().toShortString() + " did not call "
                    + "through to super.onFocusedResume()");
        }
    }

    private final void dispatchFocusedStart() {
        this.pendingFocusedStart = false;
        this.superCalled = false;
        onFocusedStart();
        if (!this.superCalled) {
            throw new LifecycleStateException("Activity " + getComponentName().toShortString() + " did not call "
                    + "through to super.onFocusedStart()");
        }
    }

    /**
     * Overrides must call super, or dispatchFocusedResume throws LifecycleStateException.
     */
    public void onFocusedResume() {
        focusedResumed = true;
        superCalled = true;
    }

    public void onFocusedStart() {
        focusedStarted = true;
        superCalled = true;
    }

    public int getLifecycleState() {
        return lifecycleState;
    }

    final class LifecycleStateException extends AndroidRuntimeException {
        public LifecycleStateException(String msg) {
            super(msg);
        }
    }
}
