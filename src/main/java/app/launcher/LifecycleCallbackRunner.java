/*
 * Replays LifecycleCallback events in order up to the host's current state, so a callback catches
 * up on steps the host has already passed.
 */
package app.launcher;

import com.google.android.gms.common.api.internal.LifecycleCallback;

final class LifecycleCallbackRunner implements Runnable {
    private LifecycleCallback callback;
    private CallbackHost owner;
    private String key;

    @Override
    public final void run() {
        // Each threshold adds one more event. A state of 3 gives onCreate, onStart and onResume; a
        // state of 5 runs all five.
        if (owner.state > 0) {
            // onCreate gets the Bundle stored under this runner's key, or null when the host has
            // no saved state.
            callback.onCreate(owner.savedInstanceState != null ? owner.savedInstanceState.getBundle(key) : null);
        }
        if (owner.state >= 2) {
            callback.onStart();
        }
        if (owner.state >= 3) {
            callback.onResume();
        }
        if (owner.state >= 4) {
            callback.onStop();
        }
        if (owner.state >= 5) {
            callback.onDestroy();
        }
    }

    LifecycleCallbackRunner(CallbackHost callbackHost, LifecycleCallback lifecycleCallback, String key) {
        this.owner = callbackHost;
        this.callback = lifecycleCallback;
        this.key = key;
    }
}
