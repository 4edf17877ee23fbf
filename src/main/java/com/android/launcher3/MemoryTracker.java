package com.android.launcher3;

import android.content.Context;
import android.os.Debug;
import android.os.Process;

import app.launcher.LauncherAppState;
import app.launcher.TaggedLogger;

/**
 * Debug aid, on when the resource debug_memory_enabled is true: logs this process's memory use
 * once a minute, so leaks show up as a rising line in the log.
 */
public final class MemoryTracker {
    private static final long INTERVAL_MS = 60 * 1000;

    private MemoryTracker() {
    }

    /**
     * The tag marks the process in the log lines, e.g. "L" for the launcher.
     */
    public static void startTracking(final Context context, final String tag) {
        final int pid = Process.myPid();
        LauncherAppState.getBackgroundHandler().schedule(new Runnable() {
            @Override
            public void run() {
                final Runtime runtime = Runtime.getRuntime();
                TaggedLogger.forTag("MemoryTracker").log("%s pid %d pss %dkB heap %dkB",
                        tag, pid, Debug.getPss(), (runtime.totalMemory() - runtime.freeMemory()) / 1024);
                LauncherAppState.getBackgroundHandler().scheduleDelayed(this, INTERVAL_MS);
            }
        });
    }
}
