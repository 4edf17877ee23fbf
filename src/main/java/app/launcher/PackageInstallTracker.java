/*
 * Watches package-installer sessions and reports them to the launcher. The constructor registers a
 * session callback on a handler for the model's worker looper. Callbacks fill activeSessions
 * (session id to package) and installReasons (package to reason), cache each session's icon and
 * label, and push state or progress to the model. getCounts rescans all sessions and returns
 * package to percent; getCount returns the stored reason. clear unregisters the callback.
 */
package app.launcher;

import android.content.Context;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Handler;
import android.util.SparseArray;

import com.android.launcher3.LauncherModel;

import java.util.HashMap;
import java.util.Map;
import android.support.v4.util.ArrayMap;

public class PackageInstallTracker
        extends BadgeCountStore
{
    final Map<String, Integer> installReasons = new ArrayMap<>();
    /**
     * Filled when a session becomes active or by loadActiveSessions; read and emptied in
     * onFinished to learn which package finished.
     */
    final SparseArray<String> activeSessions = new SparseArray<>();
    final PackageInstaller packageInstaller;
    private final PackageInstaller.SessionCallback sessionCallback = new PackageInstaller.SessionCallback()
    {
        public void onActiveChanged(int sessionId, boolean active)
        {
            // Only becoming active adds an entry; going inactive leaves it in place.
            if (active)
            {
                PackageInstaller.SessionInfo sessionInfo = packageInstaller.getSessionInfo(sessionId);
                if (sessionInfo != null) {
                    activeSessions.put(sessionId, sessionInfo.getAppPackageName());
                }
            }
        }

        public void onBadgingChanged(int sessionId)
        {
            handleSessionChange(sessionId);
        }

        public void onCreated(int sessionId)
        {
            handleSessionChange(sessionId);
        }

        public void onFinished(int sessionId, boolean success)
        {
            // The package is read before removal. A session never recorded here dispatches
            // nothing.
            String packageName = activeSessions.get(sessionId);
            activeSessions.remove(sessionId);
            if (packageName != null) {
                // Selects state code 0 on success or 2 on failure, with progress 0.
                dispatchUpdate(new BadgeCountStore.Entry(packageName, success ? 0 : 2, 0));
            }
        }

        public void onProgressChanged(int sessionId, float progress)
        {
            PackageInstaller.SessionInfo sessionInfo = packageInstaller.getSessionInfo(sessionId);
            if ((sessionInfo != null) && (sessionInfo.getAppPackageName() != null)) {
                // Re-reads the session and scales its progress to a truncated percent: 0.456
                // becomes 45. State code 1 is sent with it.
                dispatchUpdate(new BadgeCountStore.Entry(sessionInfo.getAppPackageName(), 1, (int) (100.0F * sessionInfo.getProgress())));
            }
        }

        private void handleSessionChange(int sessionId)
        {
            PackageInstaller.SessionInfo sessionInfo = packageInstaller.getSessionInfo(sessionId);
            if ((sessionInfo != null) && (sessionInfo.getAppPackageName() != null))
            {
                installReasons.put(sessionInfo.getAppPackageName(), installReasonOf(sessionInfo));
                // Icons from live callbacks are cached under the current profile only.
                cacheSessionIcon(sessionInfo, ProfileHandle.current());
                // Without a running app state, only the two caches are updated.
                LauncherAppState appState = LauncherAppState.getExistingInstance();
                if (appState != null) {
                    appState.getModel().updateSessionDisplayInfo(sessionInfo.getAppPackageName());
                }
            }
        }
    };
    private final Handler workerHandler;
    private final IconProvider iconCache;

    PackageInstallTracker(Context context)
    {
        this.packageInstaller = context.getPackageManager().getPackageInstaller();
        this.iconCache = LauncherAppState.getInstance().getSettingsCache();
        // Callbacks run on the model's worker thread, not on the main thread.
        this.workerHandler = new Handler(LauncherModel.getWorkerLooper());
        this.packageInstaller.registerSessionCallback(this.sessionCallback, this.workerHandler);
    }

    private static final int installReasonOf(PackageInstaller.SessionInfo sessionInfo)
    {
        // API 26 and up reports the platform's install reason. Below that, 3 or 4 is chosen by
        // whether the session has an icon.
        if (Build.VERSION.SDK_INT >= 26) {
            return sessionInfo.getInstallReason();
        }
        return sessionInfo.getAppIcon() != null ? 3 : 4;
    }

    /**
     * Each call queries every session, caches icons, and refreshes both maps for sessions that
     * name a package. Progress 0.5 becomes 50.
     */
    public HashMap<String, Integer> loadActiveSessions()
    {
        HashMap<String, Integer> activePackages = new HashMap<>();
        ProfileHandle user = ProfileHandle.current();
        for (PackageInstaller.SessionInfo sessionInfo : this.packageInstaller.getAllSessions())
        {
            cacheSessionIcon(sessionInfo, user);
            if (sessionInfo.getAppPackageName() != null)
            {
                activePackages.put(sessionInfo.getAppPackageName(), Integer.valueOf((int) (100.0F * sessionInfo.getProgress())));
                this.activeSessions.put(sessionInfo.getSessionId(), sessionInfo.getAppPackageName());
                this.installReasons.put(sessionInfo.getAppPackageName(), Integer.valueOf(installReasonOf(sessionInfo)));
            }
        }
        return activePackages;
    }

    void cacheSessionIcon(PackageInstaller.SessionInfo sessionInfo, ProfileHandle user)
    {
        String packageName = sessionInfo.getAppPackageName();
        if (packageName != null) {
            this.iconCache.storeEntry(packageName, user, sessionInfo.getAppIcon(), sessionInfo.getAppLabel());
        }
    }

    @Override
    public Map<String, Integer> getCounts()
    {
        return loadActiveSessions();
    }

    void dispatchUpdate(BadgeCountStore.Entry installInfo)
    {
        LauncherAppState appState = LauncherAppState.getExistingInstance();
        if (appState != null) {
            appState.getModel().setPackageState(installInfo);
        }
    }

    @Override
    public int getCount(String packageName)
    {
        Integer reason = this.installReasons.get(packageName);
        return reason == null ? 0 : reason.intValue();
    }

    @Override
    public void clear() {
        // Stops further callbacks; both maps keep their contents.
        this.packageInstaller.unregisterSessionCallback(this.sessionCallback);
    }
}
