package com.qualemex.launcher;

import android.app.WallpaperManager;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The host's part: the system's wallpaper service, which keeps the wallpaper offsets that the
 * home screen sets as its pages scroll. Robolectric 4.18.1's own WallpaperManager shadow refers
 * to a class of a later SDK and does not load on SDK 35, so this one stands in for it, keeping
 * the offsets last set. Registered for every test in robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager {
    /** The wallpaper's offsets as last set, from 0 (left, top) to 1; -1 while none was set. */
    static float xOffset = -1f;
    static float yOffset = -1f;

    @Implementation
    protected void setWallpaperOffsets(IBinder windowToken, float xOffset, float yOffset) {
        HostWallpaperManager.xOffset = xOffset;
        HostWallpaperManager.yOffset = yOffset;
    }

    @Resetter
    public static void reset() {
        xOffset = -1f;
        yOffset = -1f;
    }
}
