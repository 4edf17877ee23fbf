/*
 * Serves widget providers for the single user before API 21, reading every provider from the
 * AppWidgetManager and matching by component or package name. Icons come straight from the
 * provider package's resources, configuration goes through an explicit ACTION_APPWIDGET_CONFIGURE
 * intent, and every provider is keyed to the current user's ProfileHandle.
 */
package app.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Widget providers before API 21: one user, no profiles, and configuration started by a plain
 * ACTION_APPWIDGET_CONFIGURE intent.
 */
class WidgetProviderHelperLegacy extends WidgetProviderHelper {

    WidgetProviderHelperLegacy(final Context context) {
        super(context);
    }

    @Override
    public Drawable loadIcon(final AppWidgetProviderInfo info) {
        // Loads the icon resource from the provider's own package through PackageManager; the null
        // ApplicationInfo makes it look the package up itself.
        return context.getPackageManager().getDrawable(info.provider.getPackageName(), info.icon, null);
    }

    /**
     * Without profiles there is no badge to add.
     */
    @Override
    public Bitmap resizeBitmap(final AppWidgetProviderInfo info, final Bitmap bitmap) {
        return bitmap;
    }

    @Override
    public Drawable loadDrawable(final AppWidgetProviderInfo info, final IconProvider iconResolver) {
        return iconResolver.getPackageIcon(info.provider.getPackageName(), info.icon);
    }

    @Override
    public void bindAndConfigure(final AppWidgetProviderInfo info, final int buttonIndex, final Activity activity,
            final AppWidgetHost host, final int id) {
        // The configure activity is named by the provider's configure component and given the
        // widget id; its result returns to the activity under buttonIndex as the request code.
        final Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.setComponent(info.configure);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        try {
            activity.startActivityForResult(intent, buttonIndex);
        } catch (ActivityNotFoundException | SecurityException e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public boolean bindWidget(final int appWidgetId, final AppWidgetProviderInfo info, final Bundle options) {
        // Binds without a profile; false means the user has not allowed this launcher to bind
        // widgets.
        return appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.provider, options);
    }

    @Override
    public ProfileHandle getConfigurationAction(final AppWidgetProviderInfo provider) {
        return ProfileHandle.current();
    }

    @Override
    public WidgetConfig createDescriptor(final ComponentName providerName, final ProfileHandle config) {
        // Linear scan of every installed provider; the profile argument is ignored, and null is
        // returned when no provider has this component.
        for (final AppWidgetProviderInfo info : appWidgetManager.getInstalledProviders()) {
            if (info.provider.equals(providerName)) {
                return WidgetConfig.fromProviderInfo(context, info);
            }
        }
        return null;
    }

    @Override
    public List<AppWidgetProviderInfo> getProviders(final PackageUser packageUser) {
        final List<AppWidgetProviderInfo> providers = new ArrayList<>();
        for (final AppWidgetProviderInfo info : appWidgetManager.getInstalledProviders()) {
            // A null packageUser keeps every provider; otherwise only the package name is
            // compared.
            if (packageUser == null || info.provider.getPackageName().equals(packageUser.getPackageName())) {
                providers.add(info);
            }
        }
        return providers;
    }

    @Override
    public HashMap<AppLaunchKey, AppWidgetProviderInfo> getProviderMap() {
        final HashMap<AppLaunchKey, AppWidgetProviderInfo> map = new HashMap<>();
        for (final AppWidgetProviderInfo info : getProviders(null)) {
            map.put(new AppLaunchKey(info.provider, ProfileHandle.current()), info);
        }
        return map;
    }
}
