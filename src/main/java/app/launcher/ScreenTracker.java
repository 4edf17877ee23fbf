/*
 * Tracks the current screen for activity-driven screen views. onScreenChanged chooses the screen
 * being left and lets each registered callback veto the change. It then stores a copy of the new
 * screen and submits a ScreenChangeEventTask to log and publish it. getScreenInfo builds one
 * ScreenInfo per activity on first use.
 */
package app.launcher;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import android.support.v4.util.ArrayMap;

public final class ScreenTracker extends InitializableComponent {
    private String screenName;
    /**
     * Volatile because getCurrentScreen reads it without locking, and callers of that method only
     * ever get a copy of it.
     */
    public volatile AppMeasurement.oa currentScreen;
    protected ScreenInfo currentScreenInfo;
    AppMeasurement.oa previousScreen;
    long lastScreenChangeTime;
    private AppMeasurement.oa pendingScreen;
    public boolean inScreenCallbacks;
    public final Map<Activity, ScreenInfo> declared = new ArrayMap<>();
    public final CopyOnWriteArrayList<AppMeasurement.CN> screenCallbacks = new CopyOnWriteArrayList<>();

    public ScreenTracker(TaskScheduler scheduler) {
        super(scheduler);
    }

    // Keeps the last dotted segment of the name, limited to 36 characters
    public static String truncateName(String fullName) {
        String[] parts = fullName.split("\\.");
        String name;
        if (parts.length == 0) {
            name = fullName.substring(0, 36);
        } else {
            // Example: "com.app.MainActivity" splits into three parts and yields "MainActivity"; a
            // last segment of 40 characters is cut to its first 36.
            name = parts[parts.length - 1];
            if (name.length() > 36) {
                name = name.substring(0, 36);
            }
        }
        return name;
    }

    public static void addScreenParams(AppMeasurement.oa screen, Bundle bundle) {
        // Nothing is written if the bundle already holds "_sc", so screen keys the caller has
        // already set are kept; "_sn" is left out when aB is null.
        if (bundle != null && screen != null && !bundle.containsKey("_sc")) {
            if (screen.aB != null) {
                bundle.putString("_sn", screen.aB);
            }
            bundle.putString("_sc", screen.mK);
            bundle.putLong("_si", screen.fb);
        }
    }

    public final AppMeasurement.oa getCurrentScreen() {
        AppMeasurement.oa screen = currentScreen;
        return screen == null ? null : new AppMeasurement.oa(screen);
    }

    public final ScreenInfo getCurrentScreenInfo() {
        requireInit();
        reset();
        return currentScreenInfo;
    }

    @Override
    protected final boolean check() {
        return false;
    }

    final ScreenInfo getScreenInfo(Activity activity) {
        Preconditions.checkNotNull(activity);
        ScreenInfo info = declared.get(activity);
        // The first lookup for an activity creates an entry with a null name, the shortened class
        // name and the event service's current time. Later lookups return that same object.
        if (info == null) {
            String name = truncateName(activity.getClass().getCanonicalName());
            info = new ScreenInfo(null, name, getEventService().now());
            declared.put(activity, info);
        }
        return info;
    }

    public final void onScreenChanged(Activity activity, ScreenInfo newInfo, boolean updateInfo) {
        boolean allowed = true;
        AppMeasurement.oa previous;
        // The previous screen still counts if it was replaced less than a second ago
        if (currentScreen != null) {
            previous = currentScreen;
        } else if (previousScreen != null && Math.abs(getClock().now() - lastScreenChangeTime) < 1000) {
            previous = previousScreen;
        } else {
            previous = null;
        }
        // Callbacks get a copy, so they cannot change the tracker's stored screen through it.
        AppMeasurement.oa previousCopy = previous != null ? new AppMeasurement.oa(previous) : null;
        inScreenCallbacks = true;
        try {
            for (AppMeasurement.CN cn : screenCallbacks) {
                try {
                    // A single false result vetoes the change, but every callback still runs; a
                    // callback that throws is logged and leaves the result unchanged.
                    allowed &= cn.eN(previousCopy, newInfo);
                } catch (Exception e) {
                    getAnalytics().getLogger().log("onScreenChangeCallback threw exception", e);
                }
            }
        } catch (Exception e) {
            getAnalytics().getLogger().log("onScreenChangeCallback loop threw exception", e);
        } finally {
            inScreenCallbacks = false;
        }
        // The event compares against currentScreen or previousScreen directly, without the
        // one-second limit used for the callbacks.
        AppMeasurement.oa oldScreen = currentScreen == null ? previousScreen : currentScreen;
        if (allowed) {
            if (newInfo.mK == null) {
                newInfo.mK = truncateName(activity.getClass().getCanonicalName());
            }
            // The stored screen is a copy, so later changes the caller makes to newInfo do not
            // reach currentScreen.
            ScreenInfo current = new ScreenInfo(newInfo);
            previousScreen = currentScreen;
            lastScreenChangeTime = getClock().now();
            currentScreen = current;
            getHelper().submit(new ScreenChangeEventTask(this, updateInfo, oldScreen, current));
        }
    }

    public final void setScreenName(String name, AppMeasurement.oa screen) {
        reset();
        synchronized (this) {
            if (screenName == null || screenName.equals(name) || screen != null) {
                screenName = name;
                pendingScreen = screen;
            }
        }
    }
}
