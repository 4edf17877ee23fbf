/*
 * Looks up widget providers one package and user profile at a time, through
 * AppWidgetManager.getInstalledProvidersForPackage. getProviders falls back to the superclass when
 * given a null PackageUser. createDescriptor scans the named package's providers for the one whose
 * component equals the given name and builds a WidgetConfig from it. If no provider matches, it
 * returns null.
 */
package app.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

class PerPackageWidgetManager extends WidgetProviderHelperV21 {
    PerPackageWidgetManager(Context context) {
        super(context);
    }

    @Override
    public List<AppWidgetProviderInfo> getProviders(PackageUser packageUser) {
        return packageUser == null ? super.getProviders((PackageUser) null) : this.appWidgetManager.getInstalledProvidersForPackage(packageUser.getPackageName(), packageUser.getUser().handle);
    }

    @Override
    public WidgetConfig createDescriptor(ComponentName componentName, ProfileHandle user) {
        for (AppWidgetProviderInfo appWidgetProviderInfo : this.appWidgetManager.getInstalledProvidersForPackage(componentName.getPackageName(), user.handle)) {
            if (appWidgetProviderInfo.provider.equals(componentName)) {
                return WidgetConfig.fromProviderInfo(this.context, appWidgetProviderInfo);
            }
        }
        return null;
    }
}
