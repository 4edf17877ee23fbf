package com.qualemex.launcher;

import app.launcher.LauncherPrefs;

/**
 * The launcher's swipe that pulls a panel along with the finger (the drawer from the dock). Scroll
 * views inside panels ask whether it is on, to time their flings to it, and end it when their own
 * drag is released or cancelled, so no swipe stays in progress after the finger is gone.
 */
public class SwipeController {
    /** 0 while no swipe is in progress. */
    private int swipeInProgress;

    public boolean isSwipeEnabled() {
        return LauncherPrefs.getInstance().drawerSettings.drawerSwipeFromDock.get();
    }

    public void setSwipeInProgress(final int state) {
        swipeInProgress = state;
    }
}
