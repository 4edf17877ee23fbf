package app.launcher;

import android.os.Bundle;

/**
 * The host whose lifecycle the added LifecycleCallbacks follow. LifecycleCallbackRunner replays to
 * a late callback every step the host has passed.
 */
final class CallbackHost {
    /**
     * How far the host has come: 0 not created, 1 created, 2 started, 3 resumed, 4 stopped,
     * 5 destroyed.
     */
    int state;
    /**
     * The state the host was created with, one bundle per callback tag; null on a first start.
     */
    Bundle savedInstanceState;
}
