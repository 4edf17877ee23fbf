/*
 * Probes at class load, mostly by reflection, for vendor-specific classes, fields and methods, and
 * keeps the results in static fields. The public methods combine those flags with
 * Build.MANUFACTURER and the SDK level to read power-saving settings, rewrite launch Intents, pick
 * a calendar package, tint the navigation bar, list Samsung home-screen widgets and add a theme
 * store activity. Static fields initialize in textual order, so fields read by later initializers
 * must stay above them. The gallery check is the only lazily filled state.
 */
package app.launcher;

import android.Manifest;
import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VendorFeatures {

    /**
     * Must stay above the settings-key fields: static initializers run top to bottom, and a later
     * declaration would still read as false when those keys are chosen.
     */
    private static boolean sdkAtLeastN = Build.VERSION.SDK_INT >= 24;

    public static final boolean hasHwThemeManager =
            ReflectionUtil.findClass("android.hwtheme.HwThemeManager") != null;

    /**
     * ReflectionUtil gets "" as the fallback value, so a field that yields "" counts as absent.
     */
    public static final boolean hasSamsungOverlayTheme =
            !ReflectionUtil.getStringField(Manifest.permission.class, "SAMSUNG_OVERLAY_THEME", "")
                    .equals("");

    /**
     * Needs the exact permission string, not just a non-empty value as for the overlay theme
     * check.
     */
    public static final boolean hasRazerPowerPermission =
            ReflectionUtil.getStringField(Manifest.permission.class, "RAZER_DEVICE_POWER", "")
                    .equals("razer.permission.RAZER_DEVICE_POWER");

    /**
     * The field name is chosen by API level, with the SEM_ prefix on 24 and later. A null result
     * makes isPowerSavingEnabled skip this key.
     */
    private static final String ultraPowerSavingKey = ReflectionUtil.getStringField(
            Settings.System.class,
            sdkAtLeastN ? "SEM_ULTRA_POWERSAVING_MODE" : "ULTRA_POWERSAVING_MODE",
            null);

    private static final String emergencyModeKey = ReflectionUtil.getStringField(
            Settings.System.class,
            sdkAtLeastN ? "SEM_EMERGENCY_MODE" : "EMERGENCY_MODE",
            null);

    /**
     * Returns true when either setting holds a nonzero value. A missing key or missing setting
     * counts as off. Ultra power saving is checked first, so the emergency lookup only runs when
     * that one is off or absent.
     */
    public static boolean isPowerSavingEnabled(ContentResolver resolver) {
        if (ultraPowerSavingKey != null) {
            try {
                if (Settings.System.getInt(resolver, ultraPowerSavingKey) != 0) {
                    return true;
                }
            } catch (Settings.SettingNotFoundException e) {
                // setting not present, check the next one
            }
        }
        if (emergencyModeKey != null) {
            try {
                if (Settings.System.getInt(resolver, emergencyModeKey) != 0) {
                    return true;
                }
            } catch (Settings.SettingNotFoundException e) {
                // setting not present
            }
        }
        return false;
    }

    /**
     * redirectIntent matches this explicit component and swaps it for galleryOpaqueActivity when
     * that one is enabled.
     */
    private static ComponentName galleryActivity = new ComponentName("com.sec.android.gallery3d",
            "com.sec.android.gallery3d.app.GalleryActivity");

    private static ComponentName galleryOpaqueActivity =
            new ComponentName("com.sec.android.gallery3d",
                    "com.sec.android.gallery3d.app.GalleryOpaqueActivity");

    /**
     * Null until the first gallery redirect on a Samsung device, then fixed at the opaque
     * activity's enabled state. It is never re-read, so a later change to that component is not
     * seen while the process lives.
     */
    private static Boolean galleryEnabled = null;

    private static ComponentName settingsActivity = new ComponentName("com.android.settings",
            "com.android.settings.Settings");

    /**
     * True only on LG devices that also have the BubblePopupHelper class.
     */
    private static boolean isLgBubblePopup = "lge".equalsIgnoreCase(Build.MANUFACTURER)
            && ReflectionUtil.findClass("android.widget.BubblePopupHelper") != null;

    /**
     * On Samsung, an Intent aimed at the gallery activity has its component changed in place, so
     * the caller's own Intent is modified. On LG bubble devices, a Settings launcher Intent whose
     * only category is LAUNCHER is replaced by a copy. Every other Intent comes back unchanged.
     */
    public static Intent redirectIntent(Context context, Intent intent) {
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (intent.getComponent() != null) {
                ComponentName component = intent.getComponent();
                if (galleryActivity.equals(component)) {
                    if (galleryEnabled == null) {
                        try {
                            galleryEnabled = context.getApplicationContext().getPackageManager()
                                    .getActivityInfo(galleryOpaqueActivity, 0).isEnabled();
                        } catch (PackageManager.NameNotFoundException e) {
                            // A missing opaque activity is cached as disabled, so the lookup is
                            // not repeated.
                            galleryEnabled = false;
                        }
                    }
                    if (galleryEnabled) {
                        intent.setComponent(galleryOpaqueActivity);
                    }
                }
            }
        } else if (isLgBubblePopup) {
            // replace the explicit settings launcher intent with the generic settings action
            if (settingsActivity.equals(intent.getComponent()) &&
                    intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    intent.getCategories().size() == 1) {
                // Works on a copy, so the caller's Intent keeps its explicit component. The
                // one-category check above ensures removing LAUNCHER drops no other category.
                Intent newIntent = new Intent(intent);
                newIntent.setAction(Settings.ACTION_SETTINGS);
                newIntent.removeCategory(Intent.CATEGORY_LAUNCHER);
                // Clearing the component lets ACTION_SETTINGS resolve; otherwise the explicit
                // Settings class would still be the target.
                newIntent.setComponent(null);
                intent = newIntent;
            }
        }
        return intent;
    }

    /**
     * True on devices whose system applies its own icon themes (Huawei's theme manager or
     * Samsung's overlay themes); their icons then come through the vendor's resources.
     */
    public static boolean usesSystemIconTheme() {
        return hasHwThemeManager || hasSamsungOverlayTheme;
    }

    /**
     * Returns null for other manufacturers and for Samsung below API 23.
     */
    public static String getCalendarPackage() {
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (Build.VERSION.SDK_INT >= 24) {
                return "com.samsung.android.calendar";
            } else if (Build.VERSION.SDK_INT >= 23) {
                return "com.android.calendar";
            }
        } else if (hasHwThemeManager) {
            return "com.android.calendar";
        }
        return null;
    }

    /**
     * PREVIEW_SDK_INT exists from API 23. Example: isSdkAtLeast(27, 1) is true on API 28; on API
     * 27 it is true only when the preview level is 1 or more.
     */
    @TargetApi(23)
    public static boolean isSdkAtLeast(int sdk, int previewSdk) {
        return Build.VERSION.SDK_INT > sdk ||
                ((Build.VERSION.SDK_INT == sdk)
                        && Build.VERSION.PREVIEW_SDK_INT >= previewSdk);
    }

    /**
     * Null when the method is absent. Presence of this setter doubles as a Samsung signal in
     * supportsNavBarIconColor and addThemeStoreActivity.
     */
    private static final Method navBarIconColorSetter =
            ReflectionUtil.findPublicMethod(WindowManager.LayoutParams.class,
                    "semSetNavigationBarIconColor", Integer.TYPE);

    public static boolean supportsNavBarIconColor() {
        return navBarIconColorSetter != null;
    }

    /**
     * Does nothing when the setter is missing. Reflective failures are logged and swallowed, so
     * the caller cannot tell whether the color was applied.
     */
    public static void setNavBarIconColor(WindowManager.LayoutParams param, int color) {
        if (navBarIconColorSetter != null) {
            try {
                navBarIconColorSetter.invoke(param, color);
            } catch (IllegalAccessException e) {
                ErrorLogger.log(e);
            } catch (InvocationTargetException e) {
                ErrorLogger.log(e);
            }
        }
    }

    private static final int homeScreenCategory;

    private static final Method installedProvidersGetter;

    static {
        // Looked up only on Samsung at exactly API 24. Otherwise it is 0, which also keeps
        // installedProvidersGetter null.
        homeScreenCategory = Build.VERSION.SDK_INT == 24
                && "samsung".equalsIgnoreCase(Build.MANUFACTURER) ?
                ReflectionUtil.getIntField(AppWidgetProviderInfo.class,
                        "SEM_WIDGET_CATEGORY_SAMSUNG_HOME_SCREEN", 0) : 0;

        // A non-null getter therefore implies Samsung, API 24 and a nonzero widget category.
        installedProvidersGetter = homeScreenCategory != 0 ?
                ReflectionUtil.findPublicMethod(AppWidgetManager.class,
                        "getInstalledProvidersForProfile", Integer.TYPE, UserHandle.class)
                : null;
    }

    public static List<HomeWidgetProvider> getHomeWidgetProviders(
            Context context, PackageManager pm, PackageUser pu) {
        // Runs only when no package/user is given, or when it names com.sec.android.daemonapp in
        // the current profile. Otherwise an empty list is returned.
        if (installedProvidersGetter != null && (pu == null
                || ("com.sec.android.daemonapp".equals(pu.getPackageName())
                && ProfileHandle.current().equals(pu.getUser())))) {
            try {
                // With pu null, the current profile is queried.
                ProfileHandle user = pu == null ? ProfileHandle.current() : pu.getUser();
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                List<AppWidgetProviderInfo> providers = (List<AppWidgetProviderInfo>)
                        installedProvidersGetter.invoke(manager, homeScreenCategory, user.handle);
                List<HomeWidgetProvider> result = new ArrayList<>();
                for (AppWidgetProviderInfo provider : providers) {
                    // Keeps only providers from com.sec.android.daemonapp, so other home-screen
                    // widgets of that category are dropped.
                    if ("com.sec.android.daemonapp".equals(provider.provider.getPackageName())) {
                        result.add(new HomeWidgetProvider(
                                WidgetConfig.fromProviderInfo(context, provider), pm, user));
                    }
                }
                return result;
            } catch (Exception e) {
                // Any failure, including reflective ones, is logged and falls through to the empty
                // list.
                ErrorLogger.log(e);
            }
        }
        // Collections.emptyList is immutable, so callers must not add to the returned list.
        return Collections.emptyList();
    }

    /**
     * Uses API 26 or later plus the nav-bar setter as the Samsung test. Only the first resolved
     * match is appended to the caller's list, and nothing is added when none resolves.
     */
    public static void addThemeStoreActivity(PackageManager pm, List<ResolveInfo> activities) {
        // adds the Samsung theme store entry activity when it resolves
        if (Build.VERSION.SDK_INT >= 26 && supportsNavBarIconColor()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.samsung.android.themestore",
                    "com.samsung.android.themestore.activity.LauncherfromSettingForOwner");
            List<ResolveInfo> result = pm.queryIntentActivities(intent, 0);
            if (result != null && result.size() > 0) {
                activities.add(result.get(0));
            }
        }
    }

    public static boolean isHwThemeSdk27() {
        // True only on API 27 exactly, not on later levels.
        return hasHwThemeManager && Build.VERSION.SDK_INT == 27;
    }
}
