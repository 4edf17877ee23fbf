package app.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.SystemClock;

import com.android.launcher3.Launcher;

/**
 * The launcher's widget host: every widget it hosts gets a LauncherWidgetHostView, which guards
 * the launcher against the widget's crashes and slow updates. It also says whether the hidden
 * widget internals that those guards reach into are there on this device.
 */
public class Compat extends AppWidgetHost {
    public final Launcher launcher;
    /** Uptime of the latest views a hosted widget sent; 0 before the first. */
    public volatile long lastWidgetUpdate;

    public Compat(final Launcher launcher, final int hostId) {
        super(launcher, hostId);
        this.launcher = launcher;
    }

    @Override
    protected AppWidgetHostView onCreateView(final Context context, final int appWidgetId,
            final AppWidgetProviderInfo appWidget) {
        return new LauncherWidgetHostView(context, launcher, this);
    }

    /** Called by a hosted view whenever its widget sends new views. */
    public void onWidgetUpdate() {
        lastWidgetUpdate = SystemClock.uptimeMillis();
    }

    /**
     * Whether the platform's RemoteViewsAdapter internals were found, so a dropped widget list
     * can stop its adapter's worker thread and free its cached views.
     */
    public static boolean isAvailable() {
        return ReflectionHelpers.RemoteViewsAdapterAccessor.isAvailable();
    }

    /**
     * Widget lists are inflated as WatchdogListView, which reports a list that fails or hangs,
     * only where the adapter internals it releases are there.
     */
    public static boolean isListViewWatchdogEnabled() {
        return isAvailable();
    }
}
