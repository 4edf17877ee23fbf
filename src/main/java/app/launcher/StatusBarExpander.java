/*
 * Drives the system status bar for the launcher: expanding the notification and quick settings
 * panels, toggling recents, passing disable flags, and setting bar transparency and light or dark
 * bar icons. Panel expansion tries root-injected swipe gestures when that preference is on, then
 * the accessibility service's global action, then hidden StatusBarManager methods through
 * reflection, and offers a dialog to enable the accessibility service. Reflection handles are
 * mostly resolved at class load, while the constructor binds the statusbar service object and
 * picks a BarTransparency strategy. The dialog field is shared with ExpandRootCallback and
 * ExpandWarningDismissListener, keeping at most one dialog open.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.launcher3.Launcher;
import com.qualemex.launcher.NovaAccessibilityService;
import com.qualemex.launcher.NovaLauncher;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

public class StatusBarExpander {

    private static final Class<?> statusBarManagerClass = ReflectionUtil.findClass("android.app.StatusBarManager");
    private static final Class<?> statusBarServiceClass = ReflectionUtil.findClass("com.android.internal.statusbar.IStatusBarService");
    /**
     * Jelly Bean MR1 and later use expandNotificationsPanel; earlier releases use expand.
     */
    private static final Method expandNotificationsMethod = BuildVersionFlags.isJellyBeanMr1
            ? ReflectionUtil.findPublicMethod(statusBarManagerClass, "expandNotificationsPanel")
            : ReflectionUtil.findPublicMethod(statusBarManagerClass, "expand");
    /**
     * Before Jelly Bean MR1 there is no separate settings panel method, so expandSettings opens
     * the same panel as notifications.
     */
    private static final Method expandSettingsMethod = BuildVersionFlags.isJellyBeanMr1
            ? ReflectionUtil.findPublicMethod(statusBarManagerClass, "expandSettingsPanel")
            : expandNotificationsMethod;
    private static final Method disableMethod = ReflectionUtil.findPublicMethod(statusBarManagerClass, "disable", int.class);
    /**
     * These two handles are static but set by each constructor call, so all instances share the
     * handles from the most recent construction.
     */
    private static Method getServiceMethod = null;
    private static Method toggleRecentAppsMethod = null;

    /**
     * Caches whether View has SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND; null until
     * getAnimationDuration first probes it.
     */
    private static Boolean transparentBackgroundSupported = null;
    public BarTransparency transparency;

    /**
     * Nonzero only on API 23 exactly: an LG-only View field or a LeEco brand with
     * updateStatusBarMoveUpOffset gives 0, an HTC-only field gives 1, and any other Marshmallow
     * device gives 2, the value that lets expandNotifications show the slow-expand warning.
     */
    public static final int statusBarWorkaround =
            // vendor detection on Android 6.0

            Build.VERSION.SDK_INT == Build.VERSION_CODES.M
                    ?
                    (ReflectionUtil.findDeclaredField(View.class, "mSystemUiVisibilityLG") != null
                            ? 0 // LG

                            : ReflectionUtil.findDeclaredField(View.class, "sIsDebugHtc") != null
                                ? 1 // HTC

                                : "LeEco".equalsIgnoreCase(Build.BRAND) &&
                                ReflectionUtil.findPublicMethod(statusBarManagerClass, "updateStatusBarMoveUpOffset", float.class) != null
                                        ? 0 // LeEco

                                        : 2
                    )

                    : 0;


    private static Boolean vendorWorkaround = null;

    @TargetApi(value = Build.VERSION_CODES.M)
    private static boolean detectVendorWorkaround(Context context) {
        // Android N and later return false without touching the cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return false;
        if (vendorWorkaround != null)
            return vendorWorkaround;
        // Set to false before probing, so every failed or unmatched probe leaves false cached.
        vendorWorkaround = false;
        context = context.getApplicationContext();
        if ("motorola".equalsIgnoreCase(Build.MANUFACTURER)) {
            final PackageManager pm = context.getPackageManager();
            try {
                Resources res = pm.getResourcesForApplication("com.android.systemui");
                // An id of 0 means SystemUI has no such resource, and the cached false stands.
                int id = res.getIdentifier("com.android.systemui:bool/config_enable_carrier_custom_icons", null, null);
                if (id != 0)
                    vendorWorkaround = res.getBoolean(id);
            } catch (PackageManager.NameNotFoundException e) {
                ErrorLogger.log(e);
            } catch (Resources.NotFoundException e) {
                ErrorLogger.log(e);
            }
        } else if ("sony".equalsIgnoreCase(Build.MANUFACTURER)) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                // Parses the security patch level as a yyyy-MM-dd date; a level dated before
                // 2016-05-01 ends with the flag set to true, and a parse failure is logged,
                // keeping false.
                Date d = sdf.parse(Build.VERSION.SECURITY_PATCH);
                if (d.before(sdf.parse("2016-05-01"))) {
                    vendorWorkaround =
                            "com.sonymobile.action.STATUSBAR_EXPAND".equals(
                                    ReflectionUtil.getStringField(statusBarManagerClass, "ACTION_STATUSBAR_EXPAND", "")
                            );

                    vendorWorkaround = true;
                }
            } catch (ParseException e) {
                ErrorLogger.log(e);
            }
        } else if ("LeEco".equalsIgnoreCase(Build.BRAND)) {
            vendorWorkaround = ReflectionUtil.findPublicMethod(statusBarManagerClass, "updateStatusBarMoveUpOffset", float.class) != null;
        }

        return vendorWorkaround;
    }

    /**
     * True from Marshmallow on unless a vendor route was detected; since detection returns false
     * from N on, N and later always get true.
     */
    public static boolean needsMarshmallowWorkaround(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !detectVendorWorkaround(context);
    }

    /**
     * Object returned by getSystemService for "statusbar"; it is the receiver for the reflective
     * manager calls here.
     */
    private Object statusBarService;
    final Context context;

    /**
     * Holds the dialog currently open so only one is shown; the dismiss listeners set it back to
     * null.
     */
    MaterialDialog dialog = null;

    public StatusBarExpander(Context c) {
        context = c;

        try {
            statusBarService = context.getSystemService("statusbar");

            getServiceMethod = statusBarService.getClass().getDeclaredMethod("getService");
            if (getServiceMethod != null) getServiceMethod.setAccessible(true);

            toggleRecentAppsMethod = ReflectionUtil.findPublicMethod(statusBarServiceClass, "toggleRecentApps");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        transparency = BarTransparency.create(statusBarManagerClass, context.getPackageManager());
    }

    /**
     * Returns a delay in ms: 100 before Jelly Bean; with the transparent-background flag, 450 for
     * a toggle and 350 otherwise; without it, 100 when root expansion is on, else 70 for a toggle
     * and 0 otherwise. For example, a Jelly Bean device lacking the flag, root off, toggle false
     * gets 0.
     */
    public int getAnimationDuration(boolean toggle) {

        int duration = 0;

        if (!BuildVersionFlags.isJellyBean) {
            duration = 100;
        } else {
            if (transparentBackgroundSupported == null) {
                transparentBackgroundSupported = ReflectionUtil.getIntField(View.class, "SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND", 0) != 0;
            }

            if (transparentBackgroundSupported) {
                duration = toggle ? 450 : 350;
            } else {
                if (BadgePrefs.DEFAULT.expandNotificationsRoot) duration = 100;
                else duration = toggle ? 70 : 0;
            }
        }

        return duration;
    }

    public String getTransparencyName() {

        return transparency.getName();
    }

    private void showAccessibilityDialog() {
        // Builds nothing while another dialog is open, so repeated calls don't stack dialogs.
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(context)
                    .title(context.getString(R.string.accessibility_service_enable))
                    .content(context.getString(R.string.accessibility_service_enable_long))
                    .negativeText(R.string.cancel)
                    .positiveText(context.getString(R.string.enable))
                    .theme(Theme.LIGHT)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialogBuilder) {

                            final Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(i);
                            final Toast t = Toast.makeText(context, context.getString(R.string.accessibility_service_enable_toast), Toast.LENGTH_LONG);
                            t.setGravity(Gravity.TOP, 0, 0);
                            t.show();

                        }
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            StatusBarExpander.this.dialog = null;
                        }
                    })
                    .build();
            dialog.show();
        }
    }

    public void expandNotifications() {
        // Root route: once the helper is ready, injects a one-finger swipe at half the screen
        // width, starting 4 dp below the top, with events 16 ms apart. For a 1080 px wide screen x
        // is 540; the finger goes from 4 dp to 14 dp at 16 ms and 44 dp at 32 ms, and lifts there
        // at 48 ms.
        if (BadgePrefs.DEFAULT.expandNotificationsRoot) {
            final RootManager rootManager = RootManager.getInstance(LauncherAppState.getInstance().getAppContext());
            try {
                rootManager.initialize();
                if (rootManager.isReady()) {

                    // swipe down from the top edge with injected touch events
                    final DisplayMetrics dm = LauncherAppState.getInstance().getAppContext().getResources().getDisplayMetrics();

                    long eventTime;
                    final long startTime = eventTime = SystemClock.uptimeMillis();

                    long prevEventTime = eventTime;
                    final long x = dm.widthPixels / 2;
                    final long y = DimenUtils.dpToPx(4);
                    sendTouchEvent(rootManager, MotionEvent.ACTION_DOWN, startTime, eventTime, x, y, null);


                    final long deltaY = DimenUtils.dpToPx(10);
                    long dt = 16;

                    sendTouchEvent(rootManager, MotionEvent.ACTION_MOVE, startTime, prevEventTime += dt, x, y + deltaY, null);

                    sendTouchEvent(rootManager, MotionEvent.ACTION_MOVE, startTime, prevEventTime += dt, x, y + DimenUtils.dpToPx(40), null);

                    sendTouchEvent(rootManager, MotionEvent.ACTION_UP, startTime, prevEventTime += dt, x, y + DimenUtils.dpToPx(40), null);

                    return;
                }
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
            // Reached when the helper isn't ready or initialize failed: the preference and its
            // in-memory copy are cleared, so later calls skip root until it is re-enabled, and
            // this call falls through to the other routes.
            BadgePrefs.DEFAULT.prefs.edit()
                    .remove("expand_notifications_root")
                    .apply();
            BadgePrefs.DEFAULT.expandNotificationsRoot = false;

        }

        NovaAccessibilityService ac = NovaAccessibilityService.getInstance();
        if (ac != null) {
            ac.performGlobalAction(NovaAccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
        } else try {
            expandNotificationsMethod.invoke(statusBarService);

            // After a successful reflective expand, the one-time warning appears only on a
            // released API 23 build (PREVIEW_SDK_INT 0), with statusBarWorkaround 2 and the
            // first-run preference still true; ExpandWarningDismissListener sets that preference
            // to false.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M &&
                    Build.VERSION.PREVIEW_SDK_INT == 0 && statusBarWorkaround == 2
                    && BadgePrefs.DEFAULT.prefs.getBoolean("firstrun_marshmallow_expand_warning", true)
            ) {
                if (dialog == null) {

                    // With an su binary, the message adds the root offer, a cancel button appears
                    // and the positive button reads enable; without it there is only an OK button.
                    final boolean hasRoot = RootManager.hasSuBinary();
                    final String msg = context.getString(R.string.marshmallow_slow_expand) +
                            (hasRoot ? "\n\n" + context.getString(R.string.marshmallow_slow_expand_root) : "");
                    dialog = new MaterialDialog.Builder(context)
                            .content(msg)
                            .negativeText(hasRoot ? context.getString(R.string.cancel) : null)
                            .positiveText(hasRoot ? context.getString(R.string.enable) : context.getString(R.string.ok))
                            .theme(Theme.LIGHT)
                            .callback(new ExpandRootCallback(this, hasRoot))
                            .dismissListener(new ExpandWarningDismissListener(this))
                            .build();
                    dialog.show();
                }
            }
            return;
        } catch (InvocationTargetException e) {
            ErrorLogger.log(e.getCause());
        } catch (IllegalAccessException e) {
            ErrorLogger.log(e);
        }

        showAccessibilityDialog();
    }

    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void expandSettings() {
        // Root route for settings, taken only when isMarshmallow is set and the root preference is
        // on. Unlike expandNotifications, it does not check isReady, and a failure is logged
        // without clearing the preference.
        if (BuildVersionFlags.isMarshmallow) {

            if (BadgePrefs.DEFAULT.expandNotificationsRoot) {
                final RootManager rootManager = RootManager.getInstance(LauncherAppState.getInstance().getAppContext());
                try {
                    rootManager.initialize();

                    // two-finger swipe down from the top edge with injected touch events
                    final DisplayMetrics dm = LauncherAppState.getInstance().getAppContext().getResources().getDisplayMetrics();

                    // deltaX is passed as the second pointer's x, but sendTwoPointerEvent ignores
                    // it and places that pointer 100 dp left of the first.
                    final long deltaX = DimenUtils.dpToPx(90);
                    long eventTime;
                    final long startTime = eventTime = SystemClock.uptimeMillis();

                    final long x = dm.widthPixels / 2;
                    final long y = DimenUtils.dpToPx(4);
                    // Gesture timing from the first down: one finger at 0 ms, second finger down
                    // at 16, both moved 5 dp lower at 32 and 25 dp lower at 48, second finger up
                    // at 64 and the first lifted at 80.
                    sendTouchEvent(rootManager, MotionEvent.ACTION_DOWN, startTime, eventTime, x, y, null);

                    eventTime += 16;
                    sendTwoPointerEvent(rootManager, MotionEvent.ACTION_POINTER_DOWN, startTime, eventTime, x, y, x + deltaX, y);

                    eventTime += 16;
                    sendTwoPointerEvent(rootManager, MotionEvent.ACTION_MOVE, startTime, eventTime, x, y + DimenUtils.dpToPx(5), x + deltaX, y + DimenUtils.dpToPx(5));

                    eventTime += 4 * 4;
                    sendTwoPointerEvent(rootManager, MotionEvent.ACTION_MOVE, startTime, eventTime, x, y + DimenUtils.dpToPx(25), x + deltaX, y + DimenUtils.dpToPx(25));

                    eventTime += 16;
                    sendTwoPointerEvent(rootManager, MotionEvent.ACTION_POINTER_UP, startTime, eventTime, x, y + DimenUtils.dpToPx(25), x + deltaX, y + DimenUtils.dpToPx(25));

                    eventTime += 16;
                    sendTouchEvent(rootManager, MotionEvent.ACTION_UP, startTime, eventTime, x, y + DimenUtils.dpToPx(25), null);

                    return;
                } catch (IOException e) {
                    ErrorLogger.log(e);
                }
            }

        }


        // Same fallback order as expandNotifications: the accessibility action first, then the
        // reflective manager call.
        final NovaAccessibilityService ac = NovaAccessibilityService.getInstance();
        if (ac != null) {
            ac.performGlobalAction(NovaAccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
        } else try {
            expandSettingsMethod.invoke(statusBarService);
            return;
        } catch (InvocationTargetException e) {
            ErrorLogger.log(e.getCause());
        } catch (IllegalAccessException e) {
            ErrorLogger.log(e);
        }

        showAccessibilityDialog();
    }

    public void toggleRecentApps() {
        // From Android N on, only the accessibility action is used; without the service, the
        // enable dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final NovaAccessibilityService ac = NovaAccessibilityService.getInstance();
            if (ac != null) {
                ac.performGlobalAction(NovaAccessibilityService.GLOBAL_ACTION_RECENTS);
            } else {
                showAccessibilityDialog();
            }
        } else try {
            // Before N, asks the manager for its internal service. If that yields null or the
            // wrong type, it fetches the raw "statusbar" binder from ServiceManager, loads the
            // interface named by its descriptor, treats its first nested class as the Stub and
            // wraps the binder with asInterface.
            Object service = getServiceMethod.invoke(statusBarService);

            if (service == null || !statusBarServiceClass.isInstance(service)) {
                Class<?> ServiceManagerClass = Class.forName("android.os.ServiceManager");
                Method getService = ServiceManagerClass.getMethod("getService", String.class);
                IBinder binder = (IBinder) getService.invoke(ServiceManagerClass, "statusbar");

                Class<?> statusBarClass = Class.forName(binder.getInterfaceDescriptor());
                Class<?> stubClass = statusBarClass.getClasses()[0];
                Method asInterfaceMethod = stubClass.getMethod("asInterface", IBinder.class);
                service = asInterfaceMethod.invoke(null, binder);
            }

            toggleRecentAppsMethod.invoke(service);

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void applyTransparency(Window window, boolean enabled) {
        // Transparency is on only when the caller asks and the preference allows it; a false value
        // still reaches the strategy so it can clear transparency.
        enabled = enabled && BadgePrefs.DEFAULT.notificationBarTransparency;
        if (window != null && window.getContext() != null && window.getDecorView() != null) {
            transparency.applyTransparency(statusBarService, window, enabled);
        }

    }

    public void setDisableFlags(int flags) {
        try {
            disableMethod.invoke(statusBarService, flags);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private static void sendTouchEvent(RootManager rootManager, int action, long startTime, long eventTime, float x, float y, StringBuilder log) {
        // Single-pointer event with pressure and size 1, and both down time and event time set to
        // eventTime; startTime only feeds the log offset. Every call in this class passes a null
        // log.
        final MotionEvent event = MotionEvent.obtain(eventTime, eventTime, action, x, y, 1f, 1f, 0, 1f, 1f, 0, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        injectInputEvent(rootManager, event);
        event.recycle();
        if (log != null) {
            log.append("  ");
            if (action == MotionEvent.ACTION_MOVE) log.append("MV");
            else if (action == MotionEvent.ACTION_UP) log.append("UP");
            else if (action == MotionEvent.ACTION_DOWN) log.append("DN");
            else log.append(action);
            log.append("@").append(eventTime - startTime);
            log.append(" ").append(x).append(", ").append(y);
        }
    }

    // the second pointer is placed to the left of the first one; x2 and y2 are not used
    private static void sendTwoPointerEvent(RootManager rootManager, int action, long startTime, long eventTime, float x, float y, float x2, float y2) {
        // Pointer ids are 1 and 2, and both coordinates get pressure and size 1.
        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointerProperties[0].id = 1;
        pointerProperties[1].id = 2;
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[]{new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x;
        coords[0].y = y;
        coords[0].pressure = 1;
        coords[0].size = 1;
        coords[1].x = x - DimenUtils.dpToPx(100);
        coords[1].y = y;
        coords[1].pressure = 1;
        coords[1].size = 1;
        // Unlike sendTouchEvent, the down time here is startTime, so all events of one gesture
        // share it.
        MotionEvent event = MotionEvent.obtain(startTime, eventTime, action, 2, pointerProperties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        injectInputEvent(rootManager, event);
        event.recycle();

    }

    /**
     * Builds an injectInputEvent call for IInputManager by hand: the interface token, a presence
     * marker of 1 followed by the event (0 when event is null), then a trailing int of 2. The
     * parcel is sent through rootManager.transact with the service name, stub class and
     * transaction field name, and is recycled afterward.
     */
    public static void injectInputEvent(RootManager rootManager, MotionEvent event) {
        final Parcel data = Parcel.obtain();
        data.writeInterfaceToken("android.hardware.input.IInputManager");
        if (event != null) {
            data.writeInt(1);
            event.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        data.writeInt(2);
        rootManager.transact("input", "android.hardware.input.IInputManager$Stub", "TRANSACTION_injectInputEvent", data);
        data.recycle();
    }

    /*
     * Miui
     */

    private static final Class miuiLayoutParamsClass = ReflectionUtil.findClass("android.view.MiuiWindowManager$LayoutParams");
    /**
     * MIUI extra window flags read by reflection, with 0 as the fallback when a field is absent.
     */
    private static final int statusBarDarkModeFlag = ReflectionUtil.getIntField(miuiLayoutParamsClass, "EXTRA_FLAG_STATUS_BAR_DARK_MODE", 0);
    private static final int navBarDarkModeFlag = ReflectionUtil.getIntField(miuiLayoutParamsClass, "EXTRA_FLAG_NAVIGATION_BAR_DARK_MODE", 0);
    private static final Method setExtraFlagsMethod = ReflectionUtil.findMethod("com.android.internal.policy.MiuiPhoneWindow", "setExtraFlags", int.class, int.class);

    /*
     * Oreo
     */

    public static boolean isAtLeastO() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    }

    /**
     * Covers the light status bar bit, plus the light navigation bar bit on Android O and later;
     * applyStatusBarFlags rewrites only these bits.
     */
    private static final int lightFlagMask = 0 |
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
            (isAtLeastO() ? View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0);

    public static boolean supportsExtraFlags() {
        // MIUI support needs the class, a nonzero status bar flag and the setter; the navigation
        // bar flag is not checked and may be 0.
        return miuiLayoutParamsClass != null && statusBarDarkModeFlag != 0 && setExtraFlagsMethod != null;
    }

    public static boolean applyExtraFlags(Activity activity, boolean darkStatusBar, boolean darkNavBar) {
        if (supportsExtraFlags()) {
            try {
                final int sFlag = statusBarDarkModeFlag;
                final int nFlag = navBarDarkModeFlag;
                // Each call passes the flag as the second argument and either the flag or 0 as the
                // first; for example, darkStatusBar true sends (sFlag, sFlag) and false sends (0,
                // sFlag).
                setExtraFlagsMethod.invoke(activity.getWindow(), darkStatusBar ? sFlag : 0, sFlag);
                setExtraFlagsMethod.invoke(activity.getWindow(), darkNavBar ? nFlag : 0, nFlag);
                // True only when both invocations succeed; any exception is logged and gives
                // false.
                return true;
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        return false;
    }

    public static void applyStatusBarFlags(View view, boolean darkStatusBar, boolean darkNavBar) {
        if (supportsExtraFlags()) {
            // MIUI flags go through the launcher activity found from the view's context and are
            // skipped when there is none; the standard bits below are applied either way.
            final Launcher launcher = NovaLauncher.getLauncher(view.getContext());
            if (launcher != null) {
                StatusBarExpander.applyExtraFlags(launcher, darkStatusBar, darkNavBar);
            }
        }
        int oldFlags = view.getSystemUiVisibility();
        // Clears both light bits, then sets the light status bit for a dark status bar and the
        // light navigation bit for a dark nav bar on O and later. On API 23 with both arguments
        // true, only the status bit ends up set.
        int newFlags = oldFlags & ~lightFlagMask |
                (darkStatusBar ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0) |
                (darkNavBar && isAtLeastO() ? View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0);
        if (oldFlags != newFlags) view.setSystemUiVisibility(newFlags);
    }

}
