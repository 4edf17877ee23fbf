/*
 * Holds process-wide launcher state and startup logic. init(Context) must run first: it stores the
 * application context, migrates or seeds preferences against the stored version and device
 * fingerprint, and decides whether analytics and crash reporting run. getInstance() then lazily
 * builds the singleton, which creates the model and registers its broadcast receivers only in the
 * main process. The instance also tracks activities through lifecycle callbacks, keeping alive or
 * dead flags in a weak map so helper processes can exit once their last activity is gone. It also
 * builds and caches the dynamic grid from display sizes, and static helpers expose a background
 * handler, analytics logging and the launcher's content provider.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetHost;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.android.launcher3.DragLayer;
import com.android.launcher3.InstallShortcutReceiver;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherProvider;
import com.android.launcher3.MemoryTracker;
import com.android.launcher3.PackageChangedReceiver;
import com.android.launcher3.UninstallShortcutReceiver;
import com.bugsnag.android.BeforeNotify;
import com.bugsnag.android.Bugsnag;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.qualemex.launcher.CyanogenThemeReceiver;
import com.qualemex.launcher.NovaLauncher;
import com.qualemex.launcher.preferences.SettingsActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The application context and the instance are kept in static fields for the life of the process,
 * and the annotation silences the lint warning about that.
 */
@SuppressLint("StaticFieldLeak")
public class LauncherAppState implements Application.ActivityLifecycleCallbacks, DynamicGrid.Listener {
    /**
     * Decided in init(). It is true only when the analytics preference is on and the installed
     * package reports version code 59400, and every analytics helper below checks it before
     * recording.
     */
    public static boolean analyticsEnabled;
    /**
     * Created in init(); getDynamicGrid() pushes the current screen metrics into it.
     */
    public static CrashLogger crashLog;
    /**
     * Built lazily by getInstance() and null until then, which getExistingInstance() exposes as
     * is.
     */
    private static LauncherAppState instance;
    /**
     * Set once by init() and never cleared, so later init() calls return early. The constructor
     * refuses to run while it is null.
     */
    private static Context appContext;

    /**
     * Created in init() and registered with TaggedLogger; the crash-report hook forwards each
     * error to it.
     */
    private static CrashReporter crashReporter;
    /**
     * These three flags come from comparing the process name once at class load.
     * isSpecialProcess() ORs them, and a true result skips model creation and turns on exit after
     * the last activity.
     */
    private static boolean isWallpaperChooserProcess = false;
    private static boolean isLeakCanaryProcess = false;
    private static boolean isBackgroundCrashProcess = false;
    /**
     * Holds the first argument of /proc/<pid>/cmdline. It becomes null if that file cannot be
     * read, which leaves all three process flags false.
     */
    private static String processName = "";
    /**
     * Cache for isLauncherSignatureValid(); null means the value has not been computed yet.
     */
    private static Boolean signatureValid;
    /**
     * Runs its work on the "appbg" thread started in the static block.
     */
    private static DelayedHandler backgroundHandler;
    /**
     * Shared no-op that flushPendingTasks() posts.
     */
    private static Runnable emptyRunnable;

    static {
        // Runs when the class loads, before init(), so the process type is known before any
        // instance exists.
        processName = getProcessName();
        isWallpaperChooserProcess = "com.qualemex.launcher:wallpaper_chooser".equals(processName);
        isLeakCanaryProcess = "com.qualemex.launcher:leakcanary".equals(processName);
        isBackgroundCrashProcess = "com.qualemex.launcher:background_crash".equals(processName);

        signatureValid = null;

        // The thread is never quit, so its looper lives as long as the process.
        HandlerThread backgroundThread = new HandlerThread("appbg");
        backgroundThread.start();

        // getLooper() waits until the started thread has prepared its looper and returns null only
        // if the thread is not alive; in that case backgroundHandler stays null.
        if (backgroundThread.getLooper() != null) {
            backgroundHandler = new DelayedHandler(backgroundThread.getLooper());
        }

        emptyRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Named settingsCache but holds the IconProvider built with the default icon source. It is
     * passed to the model, and initDynamicGrid() updates its density and size.
     */
    private final IconProvider settingsCache;
    /**
     * Named iconCache but holds a LauncherWidgetFilter, passed to the model alongside the icon
     * provider.
     */
    private final WidgetFilter iconCache;
    private final LauncherModel launcherModel;
    /**
     * Loaded by the class name held in a string resource; isBuildInfoValid() reads it.
     */
    private final BuildInfo buildInfo;
    private LaunchState launchState;
    private boolean isLargeTablet;
    private float density;
    /**
     * Set by setPendingReset() and cleared by the next consumePendingReset(), so each reset
     * request is handed out once.
     */
    private boolean pendingReset;
    /**
     * Created by the first initDynamicGrid() call and dropped by clearDynamicGrid().
     */
    private GridHolder gridHolder;
    private int iconSize = 300;
    /**
     * These points and metrics are reused across getDynamicGrid() calls. With a null display, the
     * values from the last real display are used again, or zeros if no display was ever given.
     */
    private final Point minSize = new Point();
    private final Point maxSize = new Point();
    private final Point realSize = new Point();
    private final DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Maps each activity to an alive flag: true from onActivityCreated and false from
     * onActivityDestroyed. Weak keys let the map drop an activity once it is collected, and every
     * access synchronizes on the map.
     */
    private Map<Activity, Boolean> activityStates = new WeakHashMap<>();
    /**
     * Scheduled five seconds after a helper process loses its last live activity. It checks the
     * map again when it runs, so an activity created during the delay keeps the process alive.
     */
    private final Runnable exitIfNoActivities = new Runnable() {
        @Override
        public void run() {
            boolean hasActivities = false;
            synchronized (activityStates) {
                for (Boolean active : activityStates.values()) {
                    if (active) {
                        hasActivities = true;
                        break;
                    }
                }
            }

            // exit(0) ends the helper process quietly rather than through a crash.
            if (!hasActivities) {
                TaggedLogger.forTag("LauncherAppState").info("No activities, exiting");
                System.exit(0);
            }
        }
    };
    /**
     * Weak, so this static field does not keep the provider alive. getLauncherProviderRef()
     * returns null when it was never set or the provider has been collected.
     */
    private static WeakReference<LauncherProvider> launcherProviderRef;

    /**
     * Private and reached only through getInstance(), which needs init() to have set the
     * application context first.
     */
    private LauncherAppState() {
        if (appContext == null || ChecksumGuard.isMagicValid()) {
            throw new IllegalStateException("LauncherAppState inited before app context set");
        }

        // Starts as UNINITIALIZED; getLaunchState() exposes it.
        launchState = LaunchState.UNINITIALIZED;

        TaggedLogger.forTag("Launcher").log("LauncherAppState inited %s", processName);

        // Memory tracking runs only when the boolean resource enables it.
        if (appContext.getResources().getBoolean(R.bool.debug_memory_enabled)) {
            MemoryTracker.startTracking(appContext, "L");
        }

        // Read once here, so later resource changes do not update isLargeTablet or density.
        isLargeTablet = hasLargeTabletResources(appContext.getResources());
        density = appContext.getResources().getDisplayMetrics().density;

        settingsCache = new IconProvider(appContext, new IconProvider.DefaultIconSource());
        iconCache = new LauncherWidgetFilter();
        buildInfo = BuildInfo.load(appContext.getString(R.string.build_info_class));

        // Helper processes get no model, so getModel() returns null there and setLauncher()
        // throws.
        if (!isSpecialProcess()) {
            launcherModel = new LauncherModel(this, settingsCache, iconCache);
            LocalManager.getInstance(appContext).register(launcherModel);

            // Register intent receivers
            IntentFilter filter = new IntentFilter();
            // The model itself receives locale, configuration and managed-profile broadcasts
            // through this first filter.
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            // For handling managed profiles
            filter.addAction(Intent.ACTION_MANAGED_PROFILE_ADDED);
            filter.addAction(Intent.ACTION_MANAGED_PROFILE_REMOVED);
            filter.addAction(Intent.ACTION_MANAGED_PROFILE_AVAILABLE);
            filter.addAction(Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE);
            filter.addAction(Intent.ACTION_MANAGED_PROFILE_UNLOCKED);
            appContext.registerReceiver(launcherModel, filter);
            // A separate filter is needed because package broadcasts carry a package: data URI and
            // only match a filter that declares that scheme.
            filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            // On API 19 and later the filter is narrowed to three package names, each matched
            // literally (flag 0 is PatternMatcher.PATTERN_LITERAL). Below that, the receiver gets
            // every package add and remove.
            if (Build.VERSION.SDK_INT >= 19) {
                filter.addDataSchemeSpecificPart("com.qualemex.launcher.prime", 0);
                filter.addDataSchemeSpecificPart(BadgePrefs.SettingsTypes.UnreadProvider.TESLA.getPackageName(), 0);
                filter.addDataSchemeSpecificPart("com.qualemex.launcherclientproxy", 0);
            }
            appContext.registerReceiver(launcherModel.packageReceiver, filter);
            // Date, time and timezone intents carry no data, so they need a third filter without a
            // data scheme to match.
            filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            appContext.registerReceiver(launcherModel, filter);

            // The disk cache is emptied on every start of the main process.
            DiskCache.getInstance(appContext).clearAll();
        } else {
            launcherModel = null;
        }

        // Both calls run in every process, so activity tracking also works in helper processes.
        ActivityLeakFixer.install((Application) appContext);
        ((Application) appContext).registerActivityLifecycleCallbacks(this);

        // Device details are gathered on the background thread and recorded only with analytics
        // on. Each value is sent only when it is non-empty.
        if (analyticsEnabled) {
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    String modVersion = ReflectionHelpers.SystemPropertiesAccessor.getProperty("ro.modversion");
                    if (!TextUtils.isEmpty(modVersion)) {
                        logPair("ModVersion", modVersion);
                    }

                    if (CyanogenThemeReceiver.themeUtilsAvailable) {
                        String cmTheme = Settings.Secure.getString(appContext.getContentResolver(), "themeConfig");
                        if (!TextUtils.isEmpty(cmTheme)) {
                            logPair("cm_theme", cmTheme);
                        }
                    }

                    // Reads a fixed file path owned by another app; its content is sent only when
                    // non-empty.
                    final String xposed = FileUtil.readFile("/data/data/de.robv.android.xposed.installer/conf/modules.list");
                    if (!TextUtils.isEmpty(xposed)) {
                        logPair("xposed", xposed);
                    }

                    // Hashes the installed APK; the empty string returned on any failure is
                    // skipped.
                    String apkmd5 = computeApkMd5();
                    if (!TextUtils.isEmpty(apkmd5)) {
                        logPair("md5", apkmd5);
                    }
                }
            });
        }

        // Below Android O, the three receiver components are enabled at runtime. Only those still
        // in the default state are switched, so one set to disabled stays disabled, and
        // DONT_KILL_APP keeps this process running through the change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            backgroundHandler.post(() -> {
                PackageManager pkg = appContext.getApplicationContext().getPackageManager();

                // enable receivers that are still in their default state
                if (pkg.getComponentEnabledSetting(PackageChangedReceiver.COMPONENT) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    pkg.setComponentEnabledSetting(PackageChangedReceiver.COMPONENT, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }

                if (pkg.getComponentEnabledSetting(InstallShortcutReceiver.COMPONENT) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    pkg.setComponentEnabledSetting(InstallShortcutReceiver.COMPONENT, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }

                if (pkg.getComponentEnabledSetting(UninstallShortcutReceiver.COMPONENT) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    pkg.setComponentEnabledSetting(UninstallShortcutReceiver.COMPONENT, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
            });
        }
    }

    /**
     * Lazy and unsynchronized; the first call must come after init(), or the constructor throws.
     */
    public static LauncherAppState getInstance() {
        if (instance == null) {
            instance = new LauncherAppState();
        }

        return instance;
    }

    /**
     * True in the wallpaper chooser, leak canary and background crash processes, as matched in the
     * static block.
     */
    public static boolean isSpecialProcess() {
        return isWallpaperChooserProcess || isLeakCanaryProcess || isBackgroundCrashProcess;
    }

    /**
     * Returns null before the first getInstance() call and never creates the instance.
     */
    public static LauncherAppState getExistingInstance() {
        return instance;
    }

    public static CrashReporter getCrashReporter() {
        return crashReporter;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Must run before getInstance(). A second call returns at once, so the migration below runs at
     * most once per process.
     */
    public static void init(final Context context) {
        if (appContext != null) return;
        appContext = context.getApplicationContext();

        // Registered before any migration work, so log output from here on reaches the crash
        // reporter.
        crashReporter = new CrashReporter();
        TaggedLogger.register(crashReporter);

        crashLog = new CrashLogger(appContext, "crashlog.txt");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        // Collects actions that must wait until preferences are initialized. They run at the very
        // end of init(), after BadgePrefs and LauncherPrefs.
        final List<Runnable> postCleanupOp = new ArrayList<Runnable>();

        final int currentVersion = AppInfo.getVersionCode(appContext);

        // A version code of 0 is treated as the package being mid-update, and the process exits
        // instead of starting.
        if (currentVersion == 0) {
            IntentLogger.error("Nova", "Attempting to load while updating");
            System.exit(0);
        }
        // 0 means no version was ever stored, which is how a first install is told apart below.
        final int oldVersion = prefs.getInt("preference_version", 0);

        final int systemDpi = appContext.getResources().getDisplayMetrics().densityDpi;
        final int oldSystemDpi = prefs.getInt("system_dpi", -1);

        // The device counts as changed when its density or its fingerprint differs from the stored
        // one; a DPI change from 420 to 480 alone sets this to true.
        boolean isSystemModified = systemDpi != oldSystemDpi;
        final String fingerprint;
        // On newer SDKs the fingerprint comes from PrefsMigrator. Otherwise it is the MD5 of
        // /system/build.prop, or an empty string when that file is absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && VendorFeatures.isSdkAtLeast(Build.VERSION_CODES.N_MR1, 1)) {
            fingerprint = PrefsMigrator.computeDeviceFingerprint(appContext);
        } else {
            final File buildProp = new File("/system/build.prop");

            if (buildProp.exists()) {
                fingerprint = FileHasher.md5(buildProp);
            } else {
                fingerprint = "";
            }
        }
        final String oldFingerprint = prefs.getString("system_build_prop_md5", "");
        isSystemModified = isSystemModified || !oldFingerprint.equals(fingerprint);

        // Skipped on a first install (oldVersion 0), where the first-install branch stores these
        // values itself. Otherwise the stored density and fingerprint are refreshed, the icon
        // cache clear is deferred, and the widget preview folder and RootManager's binary file are
        // deleted.
        if (isSystemModified && oldVersion != 0) {
            TaggedLogger.logInfo("Something changed, need to invalidate icon cache");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("system_dpi", systemDpi);
            editor.putString("system_build_prop_md5", fingerprint);
            editor.apply();

            postCleanupOp.add(() -> LauncherModel.clearIconCache(appContext));

            FileUtil.deleteRecursively(WidgetPreviewCache.getWidgetPreviewDir(appContext));
            RootManager.getInstance(appContext).getBinaryFile().delete();

            // Firebase collection is switched to match the analytics preference, which defaults to
            // on.
            final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
            firebaseAnalytics.setAnalyticsCollectionEnabled(prefs.getBoolean("analytics_enabled", true));
        }

        // When the stored version differs, exactly one of three paths runs: a first install seeds
        // defaults, an upgrade runs the migrator, and a downgrade only deletes a legacy GIF file.
        if (currentVersion != oldVersion) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (oldVersion == 0) {
                editor.putInt("system_dpi", systemDpi);
                editor.putString("system_build_prop_md5", fingerprint);

                boolean isTablet = appContext.getResources().getBoolean(R.bool.is_tablet);
                boolean isLargeTablet = appContext.getResources().getBoolean(R.bool.is_large_tablet);

                // Records which version the user first installed.
                editor.putInt("first_install_version", currentVersion);

                Resources resources = appContext.getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                // computeGridSize returns columns, then rows. Tablets also get a seven-column
                // dock.
                int grid[] = PrefsMigrator.computeGridSize(metrics);
                int cols = grid[0];
                int rows = grid[1];
                if (isTablet) {
                    editor.putInt("dock_grid_cols", 7);
                }
                editor.putInt("desktop_grid_cols", cols);
                editor.putInt("desktop_grid_rows", rows);

                // The metrics are read again and the grid recomputed, and landscape swaps the
                // pair: a {5, 6} result gives a 5-column by 6-row portrait drawer and a 6-column
                // by 5-row landscape drawer.
                metrics = appContext.getResources().getDisplayMetrics();
                grid = PrefsMigrator.computeGridSize(metrics);
                int[] drawerGrids = {grid[0], grid[1], grid[1], grid[0]};

                editor.putInt("drawer_app_grid_cols", drawerGrids[0]);
                editor.putInt("drawer_app_grid_rows", drawerGrids[1]);
                editor.putInt("drawer_app_grid_land_cols", drawerGrids[2]);
                editor.putInt("drawer_app_grid_land_rows", drawerGrids[3]);

                // Tablets follow the sensor (UNSPECIFIED), while phones get NOSENSOR.
                BadgePrefs.SettingsTypes.ScreenOrientation orientationDefault =
                        isTablet ? BadgePrefs.SettingsTypes.ScreenOrientation.UNSPECIFIED : BadgePrefs.SettingsTypes.ScreenOrientation.NOSENSOR;
                editor.putString("screen_orientation", orientationDefault.name());

                // Devices that are not large tablets get no width margin on dock and desktop.
                // Large tablets get AUTO width and height margins on the desktop.
                if (!isLargeTablet) {
                    editor.putString("dock_width_margin", BadgePrefs.SettingsTypes.WidthMargin.NONE.name());
                    editor.putString("desktop_width_margin", BadgePrefs.SettingsTypes.WidthMargin.NONE.name());
                } else {
                    editor.putString("desktop_width_margin", BadgePrefs.SettingsTypes.WidthMargin.AUTO.name());
                    editor.putString("desktop_height_margin", BadgePrefs.SettingsTypes.WidthMargin.AUTO.name());
                }

                // Each gesture stores a named intent as its URI string.
                NamedIntent previews = new NamedIntent(resources.getString(R.string.nova_action_show_previews), LauncherAction.SHOW_PREVIEWS.toIntent());
                editor.putString("gesture_pinch", previews.toUriString());

                previews = new NamedIntent(resources.getString(R.string.nova_action_show_recent_apps), LauncherAction.SHOW_RECENT_APPS.toIntent());
                editor.putString("gesture_pinch_out", previews.toUriString());

                // Putting null through the editor removes the key, so swipe up starts unassigned.
                editor.putString("gesture_swipe_up", null);

                previews = new NamedIntent(resources.getString(R.string.nova_action_expand_notification_bar), LauncherAction.EXPAND_STATUS_BAR.toIntent());
                editor.putString("gesture_swipe_down", previews.toUriString());

                previews = new NamedIntent(resources.getString(R.string.nova_action_app_drawer), LauncherAction.APP_DRAWER.toIntent());
                editor.putString("gesture_two_finger_scroll_down", previews.toUriString());

                previews = new NamedIntent(resources.getString(R.string.nova_settings), LauncherAction.NOVA_SETTINGS.toIntent());
                editor.putString("gesture_two_finger_scroll_up", previews.toUriString());

                previews = new NamedIntent(resources.getString(R.string.nova_action_app_search), LauncherAction.APP_SEARCH.toIntent());
                editor.putString("home_button_intent", previews.toUriString());

                previews = new NamedIntent(resources.getString(R.string.nova_action_text_search), LauncherAction.TEXT_SEARCH.toIntent());
                editor.putString("long_menu_intent", previews.toUriString());


                // Prerelease version codes switch the update method to the beta channel.
                int versionCode = AppVersionUtils.getVersionCode(appContext);
                if (Intents.isPrerelease(versionCode)) {
                    UpdateSettings.getInstance(appContext).setMethod(UpdateSettings.UpdateMethod.BETA);
                }

                if (BuildVersionFlags.isKitKat) {
                    editor.putBoolean("notification_bar_transparency", true);
                }
                editor.putInt("drawer_transparency", 0x80);

                if (DragLayer.defaultDockShadow) {
                    editor.putBoolean("dock_show_shadow", true);
                }

                if (appContext.getResources().getDisplayMetrics().densityDpi <= 320) {
                    String[] types = {"desktop", "dock", "drawer", "folder"};
                    for (String type : types) {
                        editor.putString(BadgePrefs.SettingsTypes.join(type, "label_font_family"), "");
                    }
                }

                if (hasLargeTabletResources(resources)) {
                    editor.putInt(BadgePrefs.SettingsTypes.join("dock", "icon_size"), 0x50);
                }

                PrefsMigrator.setDefaultWeatherUnits(appContext, editor);
                PrefsMigrator.isSesameUpgradeNeeded(appContext, editor);


                // A build preinstalled on the system image skips the quickstart; the result is
                // cached for the process.
                if (isLauncherSignatureValid(appContext)) {
                    // System-image installs also look up an OEM partner APK and store its info, so
                    // setLauncher() can compare it on the first launch.
                    editor.putBoolean("did_quickstart", true);

                    LauncherUtils.OemApkInfo oemApk = OemPartnerLookup.find(appContext, editor);
                    if (oemApk != null) {
                        editor.putString("firstrun_oem_partner_apkinfo", oemApk.getInfo());
                    }
                }
            } else if (oldVersion < currentVersion) {
                // Upgrades receive the deferred list, so migration steps can queue work for the
                // end of init().
                PrefsMigrator.upgradePreferences(appContext, prefs, editor, oldVersion, postCleanupOp);
            } else /* currentVersion < oldVersion */ {
                PrefsMigrator.deleteLegacyGifFile(appContext);
            }

            // Stores the current time under key "0" alongside the new version.
            editor.putLong("0", System.currentTimeMillis());

            // Storing currentVersion makes later starts skip this block until the version changes
            // again.
            editor.putInt("preference_version", currentVersion);
            editor.apply();
        }

        BadgePrefs.DEFAULT.init(appContext, prefs);
        LauncherPrefs.init(prefs);

        // Analytics stays off unless the preference allows it and the installed package reports
        // version code 59400. A package that cannot be found also turns it off.
        analyticsEnabled = prefs.getBoolean("analytics_enabled", true);
        if (analyticsEnabled) {
            try {
                final PackageInfo pkg = appContext.getPackageManager().getPackageInfo("com.qualemex.launcher", 0);

                if (pkg.versionCode != 59400) {
                    analyticsEnabled = false;
                }
            } catch (PackageManager.NameNotFoundException ex) {
                analyticsEnabled = false;
            }
        }

        // Crash reporting starts only with analytics on. The hook returns true, so each report is
        // still sent after crashReporter has seen it.
        if (analyticsEnabled) {
            Bugsnag.init(context);
            Bugsnag.setReleaseStage("release");
            Bugsnag.setProjectPackages("com.qualemex.launcher", "o", "com.qualemex", "aosp.android", "com.android.launcher3");
            Bugsnag.beforeNotify(new BeforeNotify() {
                @Override
                public boolean run(com.bugsnag.android.Error error) {
                    crashReporter.report(error);
                    return true;
                }
            });

            // Analytics start-up and device logging run off the main thread. A process whose name
            // is neither a known helper nor the main package is reported as an error, including a
            // name that could not be read.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    AnalyticsInit.Builder b = new AnalyticsInit.Builder(appContext)
                            .withEvents(new AnalyticsEvents());

                    AnalyticsInit.start(b.build());
                    logDeviceInfo(appContext);

                    if (!LauncherAppState.isSpecialProcess() && !"com.qualemex.launcher".equals(processName)) {
                        NovaLauncher.reportError(new Throwable("Unknown process name " + processName));
                    }

                    return null;
                }
            }.execute();
        }

        // Wraps the current default handler. The type check stops a second wrap from nesting one
        // filter inside another.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(handler instanceof AwarenessCrashFilter)) {
            Thread.setDefaultUncaughtExceptionHandler(new AwarenessCrashFilter(handler));
        }

        // Deferred actions run last, after preferences are initialized, such as the icon cache
        // clear queued when the density changed.
        DayNightManager.getInstance().init(context);
        if (!postCleanupOp.isEmpty()) {
            for (final Runnable op : postCleanupOp) {
                op.run();
            }
        }
    }
    /**
     * Computes isSystemApp() once and caches the result in a static field. The synchronized block
     * with a second null check keeps concurrent first callers from computing it twice.
     */
    public static boolean isLauncherSignatureValid(final Context context) {
        if (signatureValid != null) {
            return signatureValid;
        }

        final Context appContext = context.getApplicationContext();

        synchronized (LauncherAppState.class) {
            if (signatureValid != null) {
                return signatureValid;
            }

            signatureValid = isSystemApp(appContext);
            if (!signatureValid) return false;
        }

        return true;
    }

    /**
     * Installed on the system image (preinstalled by a vendor), where vendor properties and the
     * STATUS_BAR permission can be relied on.
     */
    public static boolean isSystemApp(final Context context) {
        // FLAG_SYSTEM is set for apps installed on the system image, including ones updated since.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static final int APPWIDGET_HOST_ID = 1024;

    /**
     * The launcher's widget host, id 1024 as the migration and import code use. Static so the
     * settings can reset it while init() is still running.
     */
    public static AppWidgetHost getAppWidgetHost() {
        // Each call creates a new host object with the same id.
        return new AppWidgetHost(appContext, APPWIDGET_HOST_ID);
    }

    /**
     * Undoes the receiver and LocalManager registrations made in the constructor. It needs the
     * model, so it only applies in the main process.
     */
    public void onLauncherDestroyed() {
        appContext.unregisterReceiver(launcherModel);
        appContext.unregisterReceiver(launcherModel.packageReceiver);
        LocalManager.getInstance(appContext).unregister(launcherModel);
        BadgeCountStore badgeStore = BadgeCountStore.peekInstance();
        if (badgeStore != null) badgeStore.clear();
    }

    /**
     * Connects a launcher activity to the model and the provider, then returns the model.
     */
    public LauncherModel setLauncher(Launcher launcher) {
        if (launcherModel == null) {
            throw new IllegalStateException("setLauncher() called before init()");
        }

        // Runs on the first setLauncher() after a system-image first install. If the OEM partner
        // APK found now differs from the one stored at install, the database and all preferences
        // are wiped and the process exits.
        if (BadgePrefs.DEFAULT.prefs.contains("firstrun_oem_partner_apkinfo") &&
                isLauncherSignatureValid(launcher)) {
            final String previousVersion =
                    BadgePrefs.DEFAULT.prefs.getString("firstrun_oem_partner_apkinfo", "");
            LauncherUtils.OemApkInfo oemApk = OemPartnerLookup.find(launcher);
            if (oemApk != null && !oemApk.getInfo().equals(previousVersion)) {
                LauncherProvider provider = LauncherAppState.getLauncherProviderRef();
                provider.resetDatabase();
                // commit() writes synchronously, so the cleared preferences reach disk before
                // exit(0).
                BadgePrefs.DEFAULT.prefs.edit().clear().commit();
                System.exit(0);
            }
        }
        // Removed whenever the launcher is set, so the comparison above happens at most once per
        // install.
        BadgePrefs.DEFAULT.prefs.edit().remove("firstrun_oem_partner_apkinfo").apply();

        launcherModel.setCallbacks((LauncherModel.Callbacks) launcher);

        // The provider is looked up through the content resolver rather than the weak reference,
        // so a collected reference does not matter here.
        LauncherProvider provider = acquireLauncherProvider(appContext);
        provider.setLauncher(launcher);

        return launcherModel;
    }

    /**
     * Returns the in-process provider object for the settings authority. The client is released in
     * finally because only the local object is needed, using close() on API 24 and later and
     * release() before that.
     */
    private static LauncherProvider acquireLauncherProvider(final Context context) {
        ContentProviderClient client = null;
        try {
            client = context.getContentResolver().acquireContentProviderClient("com.qualemex.launcher.settings");
            // getLocalContentProvider() returns null for a provider hosted in another process, and
            // the cast passes that null through.
            return (LauncherProvider)client.getLocalContentProvider();
        } finally {
            if (client != null) {
                try {
                    if (Build.VERSION.SDK_INT >= 24) {
                        client.close();
                    } else {
                        client.release();
                    }
                } catch (Exception ignored) {

                }
            }
        }
    }

    public IconProvider getSettingsCache() {
        return settingsCache;
    }

    public LauncherModel getModel() {
        return launcherModel;
    }

    public static void setLauncherProviderRef(LauncherProvider provider) {
        launcherProviderRef = new WeakReference<>(provider);
    }

    public static LauncherProvider getLauncherProviderRef() {
        return launcherProviderRef == null ? null : launcherProviderRef.get();
    }

    public static String getSharedPrefsName() {
        return "com.android.launcher3.prefs";
    }

    /**
     * Forces a rebuild. The next initDynamicGrid() call creates a new holder from the cached
     * display values, which a null display leaves unchanged.
     */
    public void clearDynamicGrid() {
        gridHolder = null;
        getDynamicGrid(appContext, null);
    }

    /**
     * Reads the size range, real size and metrics from the display into the reused fields, then
     * passes the smaller dimension of each range. For a minimum of 360x592 and a maximum of
     * 640x616, the grid gets 360 and 616.
     */
    public DynamicGrid getDynamicGrid(Context context, Display display) {
        Point minSize = this.minSize;
        Point maxSize = this.maxSize;
        Point realSize = this.realSize;
        DisplayMetrics metrics = displayMetrics;

        if (display != null) {
            display.getCurrentSizeRange(minSize, maxSize);
            LauncherUtils.getRealSize(display, realSize);
            LauncherUtils.getDisplayMetrics(display, metrics);
            // The crash log gets the LauncherUtils metrics before display.getMetrics overwrites
            // them with the values the grid uses.
            crashLog.updateScreenInfo(metrics);
            display.getMetrics(metrics);
        }

        return initDynamicGrid(context, Math.min(minSize.x, minSize.y), Math.min(maxSize.x, maxSize.y), realSize.x, realSize.y, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Creates the grid holder and registers this as listener only on the first call. Every call
     * updates the grid with the new sizes and sets the icon provider to the largest configured
     * icon size.
     */
    DynamicGrid initDynamicGrid(Context context, int minWidthDps, int minHeightDps, int widthDps, int heightDps, int widthPx, int heightPx) {
        TaggedLogger.forTag("LauncherAppState").log("initDynamicGrid %dx%d %dx%d %dx%d", minWidthDps, minHeightDps, widthDps, heightDps, widthPx, heightPx);
        if (gridHolder == null) {
            gridHolder = new GridHolder(context, context.getResources(), minWidthDps, minHeightDps, widthDps, heightDps, widthPx, heightPx);
            gridHolder.getGrid().addListener(this);
        }

        DynamicGrid dynamicGrid = gridHolder.getGrid();
        dynamicGrid.update(context, context.getResources(), widthDps, heightDps, widthPx, heightPx);
        getSettingsCache().setDensityAndSize(BadgePrefs.DEFAULT.getLargestIconSize().getDensity(), BadgePrefs.DEFAULT.getLargestIconSize().getSize());
        return dynamicGrid;
    }

    public GridHolder getGridHolder() {
        return gridHolder;
    }

    public boolean isLargeTablet() {
        return isLargeTablet;
    }

    /**
     * Returns the same flag as isLargeTablet().
     */
    public boolean isLargeScreen() {
        return isLargeTablet;
    }

    public static boolean hasLargeTabletResources(Resources resources) {
        return resources.getBoolean(R.bool.is_large_tablet);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public float getDensity() {
        return density;
    }

    public void setPendingReset() {
        pendingReset = true;
    }

    /**
     * Returns the flag and clears it, so only the first caller after setPendingReset() sees true.
     */
    public boolean consumePendingReset() {
        boolean result = pendingReset;
        pendingReset = false;
        return result;
    }

    @Override
    public void onDynamicGridChanged(DynamicGrid dynamicGrid) {
        // Applies the profile of the changed grid.
        LauncherUtils.applyProfile(dynamicGrid.profile);
    }

    public static boolean isLeakCanaryEnabled() {
        return false;
    }

    /**
     * Creates the instance if needed, so init() must have run first.
     */
    public static boolean isBuildInfoValid() {
        return getInstance().buildInfo.isValid();
    }

    public static DelayedHandler getBackgroundHandler() {
        return backgroundHandler;
    }

    /**
     * Resets the running launcher's workspace. Without a launcher, the model loader is restarted
     * only if it has loaded or is loading, so an untouched model is left alone.
     */
    public static void reloadWorkspace() {
        NovaLauncher launcher = NovaLauncher.getInstance();
        if (launcher != null) {
            launcher.resetWorkspace();
        } else {
            LauncherModel model = getInstance().getModel();
            if (model.hasLoadedWorkspace() || model.isLoaderRunning()) {
                getInstance().getModel().resetLoader(true);
            }
        }
    }

    /**
     * Each message goes to the tagged log. With analytics on it is also recorded, and any failure
     * there is swallowed.
     */
    public static void log(String msg) {
        TaggedLogger.forTag("Nova").log(msg);

        if (analyticsEnabled) {
            try {
                AnalyticsEvents.record(msg);
            } catch (Throwable e) {
                // ignored
            }
        }
    }

    /**
     * Unlike log(), this method passes analytics failures to ErrorLogger.
     */
    public static void logFlag(String key, boolean flag) {
        if (analyticsEnabled) {
            try {
                AnalyticsEvents.recordFlag(key, flag);
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
    }

    public static void logPair(String key, String value) {
        if (analyticsEnabled) {
            try {
                AnalyticsEvents.recordPair(key, value);
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * The OS string appends the codename only for non-release builds, giving "API_27 8.1.0
     * <display>" on a release build. The display pair lists height before width and is sent only
     * for an Activity context.
     */
    public static void logDeviceInfo(Context context) {
        if (analyticsEnabled) {
            logPair("OS Version", "API_" + Build.VERSION.SDK_INT + " " + Build.VERSION.RELEASE + " " + Build.DISPLAY +
                    ("REL".equals(Build.VERSION.CODENAME) == false ? (" " + Build.VERSION.CODENAME) : ""));
            logPair("Locale", context.getResources().getConfiguration().locale.toString());
            logPair("Device", Build.MANUFACTURER + " " + Build.MODEL);
            logPair("versionName", "5.5.4");
            logPair("versionCode", Integer.toString(59400));
            logPair("buildTime", "2018-05-12 22:28");
            logPair("gitSha", "");

            if (context instanceof Activity) {
                final DisplayMetrics metrics = new DisplayMetrics();
                LauncherUtils.getDisplayMetrics(((Activity) context).getWindowManager().getDefaultDisplay(), metrics);
                logPair("Display", metrics.heightPixels + "x" + metrics.widthPixels + " @" + metrics.densityDpi + " x" + metrics.density + ". " + metrics.ydpi + "x" + metrics.xdpi + "dpi");
            }
        }
    }

    /**
     * Logs one line per tracked activity with its alive flag.
     */
    public void dumpActivities() {
        synchronized (activityStates) {
            for (Map.Entry<Activity, Boolean> activityEntry : activityStates.entrySet()) {
                log(" Activity " + activityEntry.getKey() + " " + activityEntry.getValue());
            }
        }
    }

    /**
     * Picks the power of 1024 by logarithm and labels it from "KMGTPE". 1536 gives e = 1, 'K' and
     * "1.5KB", while anything below 1024, negatives included, returns plain bytes.
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }

        final int e = (int) (Math.log(bytes) / Math.log(1024));
        final char pre = "KMGTPE".charAt(e - 1);
        return String.format(Locale.US, "%.1f%sB", bytes / Math.pow(1024, e), pre);
    }

    /**
     * Free and total describe the current heap, and max is the limit the heap may grow to.
     */
    public static String getMemoryInfo() {
        final Runtime runtime = Runtime.getRuntime();
        final long freeMem = runtime.freeMemory();
        final long totalMem = runtime.totalMemory();
        final long maxMem = runtime.maxMemory();

        return formatBytes(freeMem) + " free of " + formatBytes(totalMem) + " total with max " + formatBytes(maxMem);
    }

    /**
     * Flushes the handler queues, logs device info, then marks the activity alive before taking
     * the memory snapshot.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        flushPendingTasks();
        logDeviceInfo(activity);

        synchronized (activityStates) {
            activityStates.put(activity, Boolean.TRUE);
        }

        // ask for GC a couple of times
        System.gc();
        // The collections and 10 ms pauses run on the main thread, so activity creation is delayed
        // by at least 20 ms.
        SystemClock.sleep(10);
        System.gc();
        SystemClock.sleep(10);
        System.gc();

        log("onActivityCreated " + activity + (isLandscape(activity) ? " LAND " : " PORT ") + getMemoryInfo());
        dumpActivities();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        flushPendingTasks();
    }

    /**
     * Finishes every tracked settings activity not already finishing, whatever its alive flag.
     */
    public void finishSettingsActivities() {
        synchronized (activityStates) {
            for (Activity activity : activityStates.keySet()) {
                if (activity instanceof SettingsActivity && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * Queues the shared no-op on the app background handler, the model's worker thread and, if a
     * launcher is running, its background handler.
     */
    private static void flushPendingTasks() {
        backgroundHandler.schedule(emptyRunnable);
        LauncherModel.runOnWorkerThread(emptyRunnable);
        if (NovaLauncher.getInstance() != null) {
            Handler bgHandler = NovaLauncher.getInstance().getBackgroundHandler();
            if (bgHandler != null) {
                bgHandler.post(emptyRunnable);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        flushPendingTasks();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * Marks the activity dead. Only helper processes then check for any live activity and, finding
     * none, schedule the delayed exit.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        log("onActivityDestroyed " + activity + " " + getMemoryInfo());
        flushPendingTasks();
        boolean hasActivities = false;
        synchronized (activityStates) {
            activityStates.put(activity, Boolean.FALSE);
        }
        if (isSpecialProcess()) {
            synchronized (activityStates) {
                for (Boolean active : activityStates.values()) {
                    if (active) {
                        hasActivities = true;
                        break;
                    }
                }
            }

            if (!hasActivities) {
                // exit after a delay if no activity is alive
                backgroundHandler.scheduleDelayed(exitIfNoActivities, 5000);
            }
        }
    }

    /**
     * Streams the installed APK through a DigestInputStream in 8 KB reads and hex-encodes the MD5.
     * A read error or any other failure returns an empty string.
     */
    public final String computeApkMd5() {
        String md5 = "";

        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            final ApplicationInfo myInfo = getAppContext().getPackageManager().getApplicationInfo("com.qualemex.launcher", 0);

            InputStream is = new FileInputStream(new File(myInfo.sourceDir));
            try {
                is = new DigestInputStream(is, md);
                // Reading drives the digest, and the buffer content itself is discarded.
                final byte[] dummy = new byte[8192];
                while (is.read(dummy) != -1) {
                    // pass
                }
            } catch (IOException e) {
                return md5;
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    // pass
                }
            }

            // Reached only after the whole file has been read.
            md5 = new String(HexEncoder.toHexChars(md.digest()));
        } catch (Throwable e) {
            // pass
        }

        return md5;
    }

    /**
     * /proc/<pid>/cmdline is NUL-separated, and reading stops at the first 0 byte or end of file.
     * Only the first argument is kept, e.g. "com.qualemex.launcher:wallpaper_chooser".
     * ISO-8859-1 maps each byte to one char. Returns null if the file cannot be read.
     */
    private static final String getProcessName() {
        String name = null;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            final StringBuilder sb = new StringBuilder();

            int c;
            // The > 0 test stops both on the NUL separator and at end of file (-1).
            while ((c = reader.read()) > 0) {
                sb.append((char) c);
            }

            name = sb.toString();
        } catch (FileNotFoundException ex) {
            ErrorLogger.log(ex);
        } catch (UnsupportedEncodingException ex) {
            ErrorLogger.log(ex);
        } catch (IOException ex) {
            ErrorLogger.log(ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        // Null on any read failure.
        return name;
    }

    public LaunchState getLaunchState() {
        return launchState;
    }
}
