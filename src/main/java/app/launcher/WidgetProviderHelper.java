package app.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

/**
 * Helper class for looking up app widget providers; the implementation is chosen by platform version.
 */
public abstract class WidgetProviderHelper {

    /**
     * The stored context is always the application context, never an activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static WidgetProviderHelper instance;
    private static final Object lock = new Object();

    /**
     * Get the instance of the helper class
     *
     * @param context The context of the application
     * @return The instance of the helper class
     */
    public static WidgetProviderHelper getInstance(Context context) {
        // The implementation is picked once by platform version; later calls ignore their context
        // argument.
        synchronized (lock) {
            if (instance == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The application context avoids holding on to the caller's activity.
                    instance = new PerPackageWidgetManager(context.getApplicationContext());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    instance = new WidgetProviderHelperV21(context.getApplicationContext());
                } else {
                    instance = new WidgetProviderHelperLegacy(context.getApplicationContext());
                }
            }

            return instance;
        }
    }

    final Context context;
    final AppWidgetManager appWidgetManager;

    WidgetProviderHelper(Context context) {
        this.context = context;
        this.appWidgetManager = AppWidgetManager.getInstance(context);
    }

    public abstract Drawable loadIcon(AppWidgetProviderInfo info);

    public abstract Bitmap resizeBitmap(AppWidgetProviderInfo info, Bitmap bitmap);

    public abstract Drawable loadDrawable(AppWidgetProviderInfo info, IconProvider iconResolver);

    public abstract void bindAndConfigure(AppWidgetProviderInfo info, int buttonIndex,
                                          Activity activity, AppWidgetHost host, int id);

    /**
     * Alias for {@link AppWidgetManager#getAppWidgetInfo(int)}
     *
     * @param id the appWidgetID of the AppWidget whose AppWidgetProviderInfo is wanted.
     */
    public AppWidgetProviderInfo getProviderInfo(int id) {
        return appWidgetManager.getAppWidgetInfo(id);
    }

    /**
     * @param id the appWidgetID of the AppWidget whose AppWidgetProviderInfo is wanted.
     */
    public WidgetConfig getProviderDescriptor(int id) {
        // Returns null when no provider is bound to this id.
        AppWidgetProviderInfo info = getProviderInfo(id);
        return info == null ? null : WidgetConfig.fromProviderInfo(context, info);
    }

    /**
     * Custom widgets are looked up in the widget registry, all others by their app widget id.
     */
    public WidgetConfig resolveDescriptor(LauncherAppWidgetInfo info) {
        WidgetConfig config;
        // Custom widgets are looked up by provider in the registry and give null if not
        // registered.
        if (info.isDesktop()) {
            WidgetInfo widget = NovaWidgetRegistry.findWidget(info.provider);
            config = widget == null ? null : new WidgetConfig(context, widget);
        } else {
            config = getProviderDescriptor(info.appWidgetId);
        }
        return config;
    }

    public abstract boolean bindWidget(int appWidgetId, AppWidgetProviderInfo info, Bundle options);

    public abstract ProfileHandle getConfigurationAction(AppWidgetProviderInfo provider);

    public abstract WidgetConfig createDescriptor(ComponentName providerName, ProfileHandle config);

    public abstract List<AppWidgetProviderInfo> getProviders(PackageUser packageUser);

    public abstract HashMap<AppLaunchKey, AppWidgetProviderInfo> getProviderMap();
}
