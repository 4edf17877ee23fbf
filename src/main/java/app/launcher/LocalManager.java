package app.launcher;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.os.Handler;
import android.os.Looper;

import com.android.launcher3.LauncherModel;

/**
 * Connects the launcher model to LauncherApps, which reports package changes of every user
 * profile. LauncherAppState registers the model when it builds it and unregisters it when the
 * launcher is destroyed, so a destroyed model hears nothing more.
 */
public final class LocalManager {
    private static LocalManager instance;

    private final LauncherApps launcherApps;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LocalManager(final Context context) {
        launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public static synchronized LocalManager getInstance(final Context context) {
        if (instance == null) {
            instance = new LocalManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The model's callbacks run on the main thread.
     */
    public void register(final LauncherModel model) {
        if (launcherApps != null) {
            launcherApps.registerCallback(model.launcherAppsCallback, mainHandler);
        }
    }

    public void unregister(final LauncherModel model) {
        if (launcherApps != null) {
            launcherApps.unregisterCallback(model.launcherAppsCallback);
        }
    }
}
