package com.android.launcher3;

import android.os.SystemClock;

/**
 * Keeps when the user last touched the launcher's overlays (the drawer search), so work that
 * would disturb the user can tell how long the screen has been left alone.
 */
public class InteractionTracker {
    private long lastInteraction;

    public void onUserInteraction() {
        lastInteraction = SystemClock.uptimeMillis();
    }
}
