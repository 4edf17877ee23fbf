package app.launcher;

import com.google.android.gms.common.api.internal.LifecycleCallback;

final class LifecycleCallbackRunner implements Runnable {
    private LifecycleCallback callback;
    private CallbackHost owner;
    private String key;

    @Override
    public final void run() {
        // Replays the callbacks in order up to the owner's current state, so a callback added late
        // still sees every earlier step.
        if (owner.state > 0) {
            // The saved bundle is looked up by key only when the owner has saved state; otherwise
            // null is passed.
            callback.eN(owner.savedInstanceState != null ? owner.savedInstanceState.getBundle(key) : null);
        }
        if (owner.state >= 2) {
            callback.aB();
        }
        if (owner.state >= 3) {
            callback.mK();
        }
        if (owner.state >= 4) {
            callback.fb();
        }
        if (owner.state >= 5) {
            callback.declared();
        }
    }

    LifecycleCallbackRunner(CallbackHost callbackHost, LifecycleCallback lifecycleCallback, String key) {
        this.owner = callbackHost;
        this.callback = lifecycleCallback;
        this.key = key;
    }
}
