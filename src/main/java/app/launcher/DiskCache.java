package app.launcher;

import android.content.Context;

import java.io.File;

/**
 * The temporary files that the launcher hands to other apps through its file provider (support
 * details, exported icons), kept under cache/fileprovider_temp. They are only needed while the
 * receiving app reads them, so LauncherAppState clears them each time the launcher starts.
 */
public final class DiskCache {
    private static DiskCache instance;

    private final File dir;

    private DiskCache(final Context context) {
        dir = new File(context.getCacheDir(), "fileprovider_temp");
    }

    public static synchronized DiskCache getInstance(final Context context) {
        if (instance == null) {
            instance = new DiskCache(context.getApplicationContext());
        }
        return instance;
    }

    public void clearAll() {
        final File[] files = dir.listFiles();
        if (files != null) {
            for (final File file : files) {
                FileUtil.deleteRecursively(file);
            }
        }
    }
}
