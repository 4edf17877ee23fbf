/*
 * Serves widget providers per user profile from API 21 on: full lists gather the providers of each
 * profile in UserManager.getUserProfiles, lookups search one profile's providers, and binding
 * passes the provider's UserHandle on to the AppWidgetManager. Preview bitmaps of providers from
 * another profile gain that profile's badge, and the provider map pairs each component with its
 * own profile.
 */
package app.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Widget providers from API 21 on, where every user profile (such as a work profile) has its own
 * providers and a widget is bound and configured for the profile it belongs to.
 */
class WidgetProviderHelperV21 extends WidgetProviderHelper {
    private final UserManager userManager;

    WidgetProviderHelperV21(final Context context) {
        super(context);
        // Used only to list the profiles when getProviders is given null.
        this.userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    @Override
    public Drawable loadIcon(final AppWidgetProviderInfo info) {
        // Loads the provider's icon at this display's density.
        return info.loadIcon(context, context.getResources().getDisplayMetrics().densityDpi);
    }

    /**
     * Marks the bitmap of another profile's provider with that profile's badge; the current
     * user's is returned as it is.
     */
    @Override
    public Bitmap resizeBitmap(final AppWidgetProviderInfo info, final Bitmap bitmap) {
        final UserHandle profile = info.getProfile();
        if (profile == null || Process.myUserHandle().equals(profile)) {
            return bitmap;
        }
        // The badge is asked of PackageManager by wrapping the bitmap as a drawable; the answer
        // may be a drawable of another kind.
        final Drawable badged = context.getPackageManager().getUserBadgedIcon(
                new BitmapDrawable(context.getResources(), bitmap), profile);
        if (badged instanceof BitmapDrawable) {
            return ((BitmapDrawable) badged).getBitmap();
        }
        // A badged drawable that is not a BitmapDrawable is drawn onto a new ARGB_8888 bitmap the
        // size of the original, so the caller still gets a Bitmap.
        final Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        badged.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        badged.draw(canvas);
        // Detaches the canvas from the result bitmap once drawing is done.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public Drawable loadDrawable(final AppWidgetProviderInfo info, final IconProvider iconResolver) {
        return iconResolver.getPackageIcon(info.provider.getPackageName(), info.icon);
    }

    /**
     * Starts the provider's configuration screen for the widget id; the result comes back to the
     * activity under the request code.
     */
    @Override
    public void bindAndConfigure(final AppWidgetProviderInfo info, final int buttonIndex, final Activity activity,
            final AppWidgetHost host, final int id) {
        try {
            // Passes intent flags 0 and no options bundle; the host finds the configure activity
            // from the widget id, so the provider info is not read here.
            host.startAppWidgetConfigureActivityForResult(activity, id, 0, buttonIndex, null);
        } catch (ActivityNotFoundException | SecurityException e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public boolean bindWidget(final int appWidgetId, final AppWidgetProviderInfo info, final Bundle options) {
        // Binds for the provider's own profile; false when the user has not allowed this launcher
        // to bind widgets.
        return appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.getProfile(), info.provider, options);
    }

    @Override
    public ProfileHandle getConfigurationAction(final AppWidgetProviderInfo provider) {
        return ProfileHandle.of(provider.getProfile());
    }

    @Override
    public WidgetConfig createDescriptor(final ComponentName providerName, final ProfileHandle config) {
        // Only the profile held by the handle is searched; null when no provider with this
        // component is installed there.
        for (final AppWidgetProviderInfo info : appWidgetManager.getInstalledProvidersForProfile(config.handle)) {
            if (info.provider.equals(providerName)) {
                return WidgetConfig.fromProviderInfo(context, info);
            }
        }
        return null;
    }

    /**
     * The providers of every profile, or those of one package in one profile.
     */
    @Override
    public List<AppWidgetProviderInfo> getProviders(final PackageUser packageUser) {
        if (packageUser == null) {
            final List<AppWidgetProviderInfo> providers = new ArrayList<>();
            for (final UserHandle user : userManager.getUserProfiles()) {
                providers.addAll(appWidgetManager.getInstalledProvidersForProfile(user));
            }
            return providers;
        }
        final List<AppWidgetProviderInfo> providers = new ArrayList<>();
        // Only the package's own profile is listed, and its providers are then filtered by package
        // name.
        for (final AppWidgetProviderInfo info : appWidgetManager.getInstalledProvidersForProfile(packageUser.getUser().handle)) {
            if (info.provider.getPackageName().equals(packageUser.getPackageName())) {
                providers.add(info);
            }
        }
        return providers;
    }

    @Override
    public HashMap<AppLaunchKey, AppWidgetProviderInfo> getProviderMap() {
        final HashMap<AppLaunchKey, AppWidgetProviderInfo> map = new HashMap<>();
        for (final AppWidgetProviderInfo info : getProviders(null)) {
            // Keyed by component and profile, so one provider installed in two profiles gives two
            // entries.
            map.put(new AppLaunchKey(info.provider, ProfileHandle.of(info.getProfile())), info);
        }
        return map;
    }
}
