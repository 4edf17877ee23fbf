/*
 * Detaches destroyed activities from framework statics and system services that would otherwise
 * keep them reachable. The static block resolves reflective handles to hidden classes, fields and
 * methods once per class load, many of them only for one manufacturer flag and SDK range and left
 * null otherwise. install() pre-creates some services from the Application and registers the
 * single LeakCleanupCallbacks instance, whose onActivityDestroyed runs the clear methods in turn.
 * Those methods return early when their handle is null, and where a held reference is compared
 * they clear or replace it only when it resolves to the destroyed activity through findActivity or
 * an identity check.
 */
package app.launcher;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Scroller;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Clears framework and vendor-specific references that keep destroyed activities alive.
 */
public class ActivityLeakFixer {
    /**
     * Single shared instance, so install() can unregister it before registering and leave only one
     * copy attached to the Application.
     */
    private static final LeakCleanupCallbacks lifecycleCallbacks = new LeakCleanupCallbacks();

    /**
     * Manufacturer flags, compared case-insensitively with Build.MANUFACTURER in the static block;
     * they decide which vendor-specific handles are looked up and which cleanups in
     * onActivityDestroyed can apply.
     */
    private static final boolean isSamsung;
    private static final boolean isLge;
    private static final boolean isHtc;
    private static final boolean isHuawei;

    /**
     * Handles into InputMethodManager: the hidden windowDismissed method, the static singleton
     * field (plus an older mInstance field looked up for one manufacturer below SDK 18), the mH
     * field whose value serves as the lock, and the three view fields that clearInputMethodLeaks
     * clears.
     */
    private static final Method windowDismissedMethod;
    private static final Field inputManagerInstance;
    private static final Field legacyInputManagerInstance;
    private static final Field inputManagerHandler;
    private static final Field curRootView;
    private static final Field servedView;
    private static final Field nextServedView;

    /**
     * TextLine's static sCached pool and the per-instance fields that clearTextLineCache nulls;
     * the class itself is only resolved up to SDK 22.
     */
    private static final Class textLineClass;
    private static final Field cachedTextLines;
    private static final Field spannedField;
    private static final Field tabsField;
    private static final Field charsField;

    /**
     * Clipboard UI singleton class with its instance and context fields, used by install() and
     * clearClipboardLeak.
     */
    private static final Class clipboardUiManagerClass;
    private static final Field clipboardUiInstance;
    private static final Field clipboardContextField;

    private static final Class clipboardExManagerClass;
    private static final Field clipboardExUiField;

    private static final Class bubblePopupHelperClass;
    private static final Field bubblePopupHelperField;

    private static final Field lastHoveredViewField;
    private static final Field lastServedViewField;

    private static final Class materialThemeManagerClass;
    private static final Field materialThemeContextField;

    /**
     * Context held by Resources and ContextImpl.mOuterContext; the second is only looked up once
     * the first is found, so clearResourcesContextFor can reach the outer context of a ContextImpl
     * stored in mContext.
     */
    private static final Field resourcesContextField;
    private static final Field outerContextField;

    private static final Field personaManagerField;
    private static final Field personaPolicyManagerField;
    private static final Field personaManagerContextField;
    private static final Field personaPolicyContextField;

    private static final Field pressGestureDetectorField;
    private static final Field pressContextActivityField;

    /**
     * Chain from the HwNsdImpl singleton through mEventAnalyzed to a context that
     * onActivityDestroyed matches against the activity's window via DecorContext.mPhoneWindow.
     */
    private static final Class hwNsdImplClass;
    private static final Field hwNsdInstanceField;
    private static final Field eventAnalyzedField;
    private static final Field eventAnalyzerContextField;
    private static final Class decorContextClass;
    private static final Field phoneWindowField;

    private static final Method semEmergencyGetInstanceMethod;

    static {
        // The string literal is the receiver of equalsIgnoreCase, so a null Build.MANUFACTURER
        // gives false instead of throwing.
        isSamsung = "samsung".equalsIgnoreCase(Build.MANUFACTURER);
        isLge = "LGE".equalsIgnoreCase(Build.MANUFACTURER);
        isHtc = "HTC".equalsIgnoreCase(Build.MANUFACTURER);
        isHuawei = "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);

        windowDismissedMethod = ReflectionUtil.findDeclaredMethod(InputMethodManager.class, "windowDismissed",
                new Class[]{IBinder.class});
        inputManagerInstance = ReflectionUtil.findDeclaredField(InputMethodManager.class, "sInstance");
        // Only looked up for one manufacturer below SDK 18; when present, clearInputMethodLeaks
        // runs its clears through both singleton fields.
        legacyInputManagerInstance = (isHtc && Build.VERSION.SDK_INT < 18) ?
                ReflectionUtil.findDeclaredField(InputMethodManager.class, "mInstance") : null;
        inputManagerHandler = ReflectionUtil.findDeclaredField(InputMethodManager.class, "mH");
        curRootView = ReflectionUtil.findDeclaredField(InputMethodManager.class, "mCurRootView");
        servedView = ReflectionUtil.findDeclaredField(InputMethodManager.class, "mServedView");
        nextServedView = ReflectionUtil.findDeclaredField(InputMethodManager.class, "mNextServedView");

        // TextLine is resolved only up to SDK 22; the four field lookups that follow are made
        // against this possibly null class.
        textLineClass = Build.VERSION.SDK_INT <= 22 ? ReflectionUtil.findClass("android.text.TextLine") : null;
        cachedTextLines = ReflectionUtil.findDeclaredField(textLineClass, "sCached");
        spannedField = ReflectionUtil.findDeclaredField(textLineClass, "mSpanned");
        tabsField = ReflectionUtil.findDeclaredField(textLineClass, "mTabs");
        charsField = ReflectionUtil.findDeclaredField(textLineClass, "mChars");

        // Resolved only for one manufacturer on SDK 19 to 21; the ExManager class below is only
        // looked up when this class was found.
        clipboardUiManagerClass = isSamsung && Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT <= 21 ?
                ReflectionUtil.findClass("android.sec.clipboard.ClipboardUIManager") : null;
        clipboardUiInstance = ReflectionUtil.findDeclaredField(clipboardUiManagerClass, "sInstance");
        clipboardContextField = ReflectionUtil.findDeclaredField(clipboardUiManagerClass, "mContext");

        clipboardExManagerClass = clipboardUiManagerClass != null ?
                ReflectionUtil.findClass("android.sec.clipboard.ClipboardExManager") : null;
        clipboardExUiField = ReflectionUtil.findDeclaredField(clipboardExManagerClass, "mClipboardUIManager");

        bubblePopupHelperClass = Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT <= 22 && isLge ?
                ReflectionUtil.findClass("android.widget.BubblePopupHelper") : null;
        bubblePopupHelperField = ReflectionUtil.findDeclaredField(bubblePopupHelperClass, "sHelper");

        lastHoveredViewField = Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT <= 21 && isSamsung ?
                ReflectionUtil.findDeclaredField(TextView.class, "mLastHoveredView") : null;

        lastServedViewField = Build.VERSION.SDK_INT >= 23 && isHuawei ?
                ReflectionUtil.findDeclaredField(InputMethodManager.class, "mLastSrvView") : null;

        // Looked up on every device; when the class is absent clearMaterialThemeContext returns at
        // once.
        materialThemeManagerClass = ReflectionUtil.findClass("android.service.theme.MaterialThemeManager");
        materialThemeContextField = materialThemeManagerClass != null ?
                ReflectionUtil.findDeclaredField(materialThemeManagerClass, "mContext") : null;

        resourcesContextField = Build.VERSION.SDK_INT <= 19 && isSamsung ?
                ReflectionUtil.findDeclaredField(Resources.class, "mContext") : null;
        outerContextField = resourcesContextField != null ? ReflectionUtil.findDeclaredField(ReflectionUtil.findClass(
                "android.app.ContextImpl"), "mOuterContext") : null;

        personaManagerField = Build.VERSION.SDK_INT <= 19 && isSamsung ?
                ReflectionUtil.findDeclaredField(Resources.class, "mPersonaManager") : null;
        personaPolicyManagerField = Build.VERSION.SDK_INT <= 19 && isSamsung ?
                ReflectionUtil.findDeclaredField(Resources.class, "mPersonaPolicyManager") : null;
        // Uses the declared type of the persona field itself to find that object's mContext, so no
        // class name is needed for it.
        personaManagerContextField = personaManagerField != null ?
                ReflectionUtil.findDeclaredField(personaManagerField.getType(), "mContext") : null;
        personaPolicyContextField = personaPolicyManagerField != null ?
                ReflectionUtil.findDeclaredField(personaPolicyManagerField.getType(), "mContext") : null;

        pressGestureDetectorField = !isHuawei ? null : ReflectionUtil.findDeclaredFieldSilent(ReflectionUtil.findClass(
                "com.android.internal.policy.DecorView"), "mPressGestureDetector");
        // The activity field of the gesture detector is only looked up after the detector field
        // was found, so a non-null pressContextActivityField implies a non-null
        // pressGestureDetectorField.
        pressContextActivityField = pressGestureDetectorField != null ? ReflectionUtil.findDeclaredFieldSilent(ReflectionUtil.findClass(
                "huawei.com.android.internal.policy.PressGestureDetector"), "mContextActivity") : null;

        hwNsdImplClass = !isHuawei ? null : ReflectionUtil.findClass("android.view.HwNsdImpl");
        hwNsdInstanceField = ReflectionUtil.findDeclaredFieldSilent(hwNsdImplClass, "sInstance");
        eventAnalyzedField = ReflectionUtil.findDeclaredFieldSilent(hwNsdImplClass, "mEventAnalyzed");
        eventAnalyzerContextField = eventAnalyzedField != null ? ReflectionUtil.findDeclaredFieldSilent(
                ReflectionUtil.findClass("com.huawei.android.hwaps.EventAnalyzed"), "mContext") : null;
        // DecorContext is only resolved when eventAnalyzerContextField was found.
        decorContextClass = eventAnalyzerContextField != null ? ReflectionUtil.findClass(
                "com.android.internal.policy.DecorContext") : null;
        phoneWindowField = ReflectionUtil.findDeclaredFieldSilent(decorContextClass, "mPhoneWindow");

        // Static getInstance(Context) of an emergency-mode manager, resolved for one manufacturer
        // on SDK 24 and later; install() calls it with the application context.
        semEmergencyGetInstanceMethod = Build.VERSION.SDK_INT >= 24 && isSamsung ?
                ReflectionUtil.findMethod("com.samsung.android.emergencymode.SemEmergencyManager", "getInstance",
                        new Class[]{Context.class}) : null;
    }

    /**
     * Invokes the hidden windowDismissed on the InputMethodManager of the given context with the
     * given token. Returns without acting when the context, the token or the resolved method is
     * null; invocation failures are logged, not thrown.
     */
    public static void clearInputWindowToken(Context context, IBinder windowToken) {
        if (context == null || windowToken == null || windowDismissedMethod == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            windowDismissedMethod.invoke(imm, windowToken);
        } catch (IllegalAccessException e) {
            ErrorLogger.log(e);
        } catch (InvocationTargetException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Clears the root, served and next-served view fields of the process-wide InputMethodManager
     * singleton, and of the legacy singleton where resolved, when they hold a view of the given
     * activity. Nothing happens without the mH field, since its value is the lock taken around the
     * clears.
     */
    public static void clearInputMethodLeaks(Activity activity) {
        if (inputManagerHandler != null) {
            if (inputManagerInstance != null) {
                try {
                    // Static field read: Field.get ignores its receiver for statics, so the class
                    // object passed here only fills the argument.
                    Object imm = inputManagerInstance.get(InputMethodManager.class);
                    if (imm != null) {
                        Object lock = inputManagerHandler.get(imm);
                        if (lock != null) {
                            // All three fields are cleared while holding the monitor of the object
                            // stored in mH, so they change together with respect to any other code
                            // that locks the same object.
                            synchronized (lock) {
                                clearViewReference(activity, imm, curRootView);
                                clearViewReference(activity, imm, servedView);
                                clearViewReference(activity, imm, nextServedView);
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    ErrorLogger.log(e);
                }
            }

            // The legacy singleton goes through the same steps; both blocks run when both fields
            // exist.
            if (legacyInputManagerInstance != null) {
                try {
                    Object imm = legacyInputManagerInstance.get(InputMethodManager.class);
                    if (imm != null) {
                        Object lock = inputManagerHandler.get(imm);
                        if (lock != null) {
                            synchronized (lock) {
                                clearViewReference(activity, imm, curRootView);
                                clearViewReference(activity, imm, servedView);
                                clearViewReference(activity, imm, nextServedView);
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    /**
     * Does nothing when the instance or the field is null. A null view, or a field that holds no
     * view (mCurRootView holds a ViewRootImpl from SDK 30), is left as is, and access failures are
     * logged.
     */
    private static void clearViewReference(Activity activity, Object src, Field fieldToClear) {
        if (src == null || fieldToClear == null) {
            return;
        }

        try {
            final Object held = fieldToClear.get(src);
            if (!(held instanceof View)) {
                return;
            }
            View view = (View) held;
            Context context = view.getContext();
            // Identity match against the unwrapped activity: a view whose context resolves to
            // another activity, or to none, stays in place.
            if (findActivity(context) == activity) {
                fieldToClear.set(src, null);
            }
        } catch (IllegalAccessException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Drops the span, tab and char references held by each TextLine in the static sCached pool.
     * Active only when textLineClass was resolved, which happens up to SDK 22.
     */
    public static void clearTextLineCache() {
        if (textLineClass == null || cachedTextLines == null) {
            return;
        }

        Object[] caches = null;
        // Any failure reading the pool, a bad cast included, is logged and leaves caches null,
        // which ends the method.
        try {
            caches = (Object[]) cachedTextLines.get(textLineClass);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        if (caches == null) {
            return;
        }

        for (int i = 0; i < caches.length; i++) {
            Object instance = caches[i];
            // Empty slots and objects of another type are skipped; e.g. a pool of three with one
            // null slot has two lines cleared.
            if (instance == null || !textLineClass.isInstance(instance)) {
                continue;
            }
            // Each field is cleared in its own try, so a failure on one does not stop the other
            // two or the remaining pool entries.
            if (spannedField != null) {
                try {
                    spannedField.set(instance, null);
                } catch (IllegalAccessException e) {
                    ErrorLogger.log(e);
                }
            }
            if (tabsField != null) {
                try {
                    tabsField.set(instance, null);
                } catch (IllegalAccessException e) {
                    ErrorLogger.log(e);
                }
            }
            if (charsField != null) {
                try {
                    charsField.set(instance, null);
                } catch (IllegalAccessException e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    /**
     * Drops the clipboard UI singleton when its context is exactly the given context, checking
     * both the static instance and the UI object held by the clipboardEx service. Returns at once
     * unless the UI class and its instance and context fields were all resolved.
     */
    public static void clearClipboardLeak(Context context) {
        if (clipboardUiManagerClass == null || clipboardUiInstance == null || clipboardContextField == null) {
            return;
        }

        try {
            Object clipboardUi = clipboardUiInstance.get(clipboardUiManagerClass);
            if (clipboardUi != null) {
                Context clipboardContext = (Context) clipboardContextField.get(clipboardUi);
                // Reference equality: a UI singleton created from the Application or from another
                // activity is left alone.
                if (clipboardContext == context) {
                    clipboardUiInstance.set(clipboardUiManagerClass, null);
                }
            }
        } catch (IllegalAccessException e) {
            ErrorLogger.log(e);
        }

        // The service is fetched through the destroyed context itself.
        Object clipboardEx = context.getSystemService("clipboardEx");
        if (clipboardEx != null && clipboardExManagerClass.isInstance(clipboardEx)) {
            try {
                Object clipboardUi = clipboardExUiField.get(clipboardEx);
                if (clipboardUi != null) {
                    Context clipboardContext = (Context) clipboardContextField.get(clipboardUi);
                    if (clipboardContext == context) {
                        clipboardUiInstance.set(clipboardUiManagerClass, null);
                    }
                }
            } catch (IllegalAccessException e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Nulls the static sHelper without inspecting what it holds; only resolved for one
     * manufacturer on SDK 19 to 22.
     */
    public static void clearBubblePopupHelper() {
        if (bubblePopupHelperClass == null || bubblePopupHelperField == null) {
            return;
        }

        try {
            bubblePopupHelperField.set(bubblePopupHelperClass, null);
        } catch (IllegalAccessException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Nulls the static TextView.mLastHoveredView outright, for one manufacturer on SDK 19 to 21;
     * TextView.class is only the ignored receiver of a static field.
     */
    public static void clearTextViewHover() {
        if (lastHoveredViewField == null) {
            return;
        }

        try {
            lastHoveredViewField.set(TextView.class, null);
        } catch (IllegalAccessException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Nulls mLastSrvView on the InputMethodManager obtained from the given context, for one
     * manufacturer on SDK 23 and later, whatever view it referenced.
     */
    public static void clearInputMethodServedView(Context targetContext) {
        if (lastServedViewField == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) targetContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            lastServedViewField.set(imm, null);
        } catch (IllegalAccessException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Unlinks pending scrollbar-fade callbacks of the activity's views from the main message queue.
     */
    @TargetApi(23)
    public static void clearMessageQueueCallbacks(Activity activity) {
        // Walks the singly linked list of pending messages from MessageQueue.mMessages through
        // each Message.next. Only called when needsMessageQueueFix holds, the one case in which
        // these field handles are looked up.
        final MessageQueue queue = Looper.getMainLooper().getQueue();
        try {
            Message message = (Message) messagesField.get(queue);
            Message prev = null;
            // prev is the last kept message. Unlinking points prev.next, or the queue head when
            // prev is null, at next and leaves prev unchanged; e.g. for A, B, C with B removed,
            // A.next becomes C and C is then checked with prev still A.
            while (message != null) {
                Message next = (Message) messageNextField.get(message);
                final Runnable callback = message.getCallback();
                // Only callbacks that are View$ScrollabilityCache instances are examined; every
                // other message is kept.
                if (callback != null && scrollabilityCacheClass.isInstance(callback)) {
                    View host = (View) scrollHostField.get(callback);
                    // A cache with no host view cannot be matched to an activity, so it is kept
                    // and becomes prev.
                    if (host == null) {
                        prev = message;
                        message = next;
                        continue;
                    }

                    final Activity hostActivity = findActivity(host.getContext());
                    if (hostActivity == activity) {
                        if (prev != null) {
                            messageNextField.set(prev, next);
                        } else {
                            messagesField.set(queue, next);
                        }
                        message = next;
                        continue;
                    }
                }
                prev = message;
                message = next;
            }
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
    }

    /**
     * These statics are declared after the static block and initialized in textual order, still
     * during class initialization, so they are set before any method runs. All four stay null
     * unless the manufacturer flag is set and the SDK is exactly 23.
     */
    private static final boolean needsMessageQueueFix = isLge && Build.VERSION.SDK_INT == 23;

    private static final Class scrollabilityCacheClass = needsMessageQueueFix ?
            ReflectionUtil.findClass("android.view.View$ScrollabilityCache") : null;
    private static final Field messagesField = needsMessageQueueFix ? ReflectionUtil
            .findDeclaredFieldSilent(MessageQueue.class, "mMessages") : null;
    private static final Field messageNextField = needsMessageQueueFix ? ReflectionUtil
            .findDeclaredFieldSilent(Message.class, "next") : null;
    private static final Field scrollHostField = needsMessageQueueFix ? ReflectionUtil
            .findDeclaredFieldSilent(scrollabilityCacheClass, "host") : null;

    /**
     * Replaces the mContext of the material_theme service with the application context, without
     * reading what it held before.
     */
    public static void clearMaterialThemeContext(Activity activity) {
        if (materialThemeManagerClass == null) {
            return;
        }

        Object materialTheme = activity.getSystemService("material_theme");
        try {
            materialThemeContextField.set(materialTheme, activity.getApplicationContext());
        } catch (IllegalAccessException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Checks both the system Resources and the application's Resources, since either may hold a
     * context in mContext; the field is only resolved for one manufacturer up to SDK 19.
     */
    public static void clearResourcesContext(Activity activity) {
        if (resourcesContextField == null) {
            return;
        }

        clearResourcesContextFor(activity, Resources.getSystem());
        clearResourcesContextFor(activity, activity.getApplicationContext().getResources());
    }

    /**
     * Replaces mContext with the application context when it, or the outer context of the
     * ContextImpl it holds, resolves to the activity. E.g. for a ContextImpl whose mOuterContext
     * is the activity, findActivity(mContext) returns null because a ContextImpl is no
     * ContextWrapper, but findActivity(outerContext) matches. The outer lookup is skipped for an
     * Application, which findActivity never maps to an activity.
     */
    private static void clearResourcesContextFor(Activity activity, Resources resources) {
        try {
            Context resourcesContext = (Context) resourcesContextField.get(resources);
            Context outerContext = null;
            if (resourcesContext != null && !(resourcesContext instanceof Application)) {
                try {
                    outerContext = (Context) outerContextField.get(resourcesContext);
                } catch (Throwable ignored) {
                    ErrorLogger.log(ignored);
                }
            }

            if (findActivity(resourcesContext) == activity || findActivity(outerContext) == activity) {
                resourcesContextField.set(resources, activity.getApplicationContext());
            }
        } catch (IllegalAccessException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * For each of the two persona manager fields on the given Resources, reads the manager's
     * mContext, then that context's mOuterContext, and nulls the manager reference when the outer
     * context is exactly the activity. Both reads rely on outerContextField, which is resolved
     * under the same manufacturer and SDK gate through resourcesContextField.
     */
    public static void clearPersonaManagers(Activity activity, Resources resources) {
        if (personaManagerField != null) {
            try {
                Object personaManager = personaManagerField.get(resources);
                if (personaManager != null) {
                    Context context = (Context) personaManagerContextField.get(personaManager);
                    if (outerContextField.get(context) == activity) {
                        personaManagerField.set(resources, null);
                    }
                }
            } catch (IllegalAccessException e) {
                ErrorLogger.log(e);
            }
        }

        if (personaPolicyManagerField != null) {
            try {
                Object personaManager = personaPolicyManagerField.get(resources);
                if (personaManager != null) {
                    Context context = (Context) personaPolicyContextField.get(personaManager);
                    if (outerContextField.get(context) == activity) {
                        personaPolicyManagerField.set(resources, null);
                    }
                }
            } catch (IllegalAccessException e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Unwraps ContextWrapper base contexts until an Activity is reached; e.g. a
     * ContextThemeWrapper around an Activity returns that Activity on the second step. Returns
     * null for a null context, on reaching an Application, on a context that is no wrapper (a null
     * base ends here too), and when a wrapper's base is itself, which would otherwise loop
     * forever.
     */
    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }

        Context theContext = context;
        // Application is tested first because it is itself a ContextWrapper; stopping there keeps
        // the walk from descending into its base.
        while (!(theContext instanceof Application)) {
            if (theContext instanceof Activity) {
                return ((Activity) theContext);
            }
            if (!(theContext instanceof ContextWrapper)) {
                return null;
            }

            final Context baseContext = ((ContextWrapper) theContext).getBaseContext();
            if (baseContext == theContext) {
                return null;
            }

            theContext = baseContext;
        }
        return null;
    }

    /**
     * Initializes system singletons with the application context so they do not capture an activity later,
     * then registers the cleanup callbacks.
     */
    @SuppressLint("WrongConstant")
    public static void install(Application application) {
        // Each block below fetches or creates a service or singleton from the Application for one
        // device condition and SDK range; none of the results is kept.
        if (Build.VERSION.SDK_INT <= 25 && "OnePlus".equalsIgnoreCase(Build.BRAND)) {
            final AccessibilityManager am = (AccessibilityManager) application
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
        }

        if (Build.VERSION_CODES.KITKAT == Build.VERSION.SDK_INT
                && "samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            ViewConfiguration.get(application);
        }

        if (semEmergencyGetInstanceMethod != null) {
            try {
                // Static method, so the receiver is null; the argument is the application context.
                semEmergencyGetInstanceMethod.invoke(null, application.getApplicationContext());
            } catch (IllegalAccessException e) {
                ErrorLogger.log(e);
            } catch (InvocationTargetException e) {
                ErrorLogger.log(e);
            }
        }

        // Any exception here, a missing getInstance method included, is swallowed without logging.
        if (clipboardUiManagerClass != null) {
            try {
                final Method getInstanceMethod = clipboardUiManagerClass.getDeclaredMethod("getInstance",
                        Context.class);
                if (getInstanceMethod != null) {
                    getInstanceMethod.invoke(null, application);
                }
            } catch (Exception ignored) {
            }
        }

        if (isSamsung && Build.VERSION.SDK_INT >= 24) {
            application.getSystemService("semclipboard");
        }

        if (Build.VERSION.SDK_INT <= 22 && isSamsung) {
            final ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        }

        // On SDK 21 and 22 for one manufacturer, builds the vendor context helper around the
        // Application and requests its power manager helper service; every failure in the chain is
        // caught as a Throwable and logged.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT <= 22
                && isLge) {
            final Class lgContextHelper = ReflectionUtil.findClass("com.lge.loader.LGContextHelper");
            if (lgContextHelper != null) {
                try {
                    final Object helper = lgContextHelper.getConstructor(Context.class).newInstance(application);
                    final Method getServiceMethod = ReflectionUtil.findPublicMethod(lgContextHelper,
                            "getLGSystemService", String.class);

                    getServiceMethod.invoke(helper, "lgpowermanagerhelper");
                } catch (Throwable ignored) {
                    ErrorLogger.log(ignored);
                }
            }
        }

        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT <= 23) {
            // On SDK 21 to 23 asks the PackageManager for a badged label for the current user; the
            // returned label is discarded.
            application.getPackageManager().getUserBadgedLabel("", android.os.Process.myUserHandle());
        }

        // Unregistering first means repeated install() calls leave exactly one registration of the
        // shared callbacks.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Only onActivityDestroyed does any work; every other callback is empty.
     */
    static class LeakCleanupCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Private, so the static lifecycleCallbacks field holds the only instance created in this
         * class.
         */
        private LeakCleanupCallbacks() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The window token comes from the decor view; a null token, as for a detached view,
            // makes clearInputWindowToken return without acting.
            clearInputWindowToken(activity, activity.getWindow().getDecorView().getWindowToken());
            // Each of these calls returns at once when its reflective handle is null, so outside
            // its device and SDK range it does nothing.
            clearTextLineCache();
            clearClipboardLeak(activity);
            clearBubblePopupHelper();
            clearTextViewHover();
            clearInputMethodServedView(activity);
            clearInputMethodLeaks(activity);

            clearResourcesContext(activity);
            clearPersonaManagers(activity, activity.getResources());
            clearMaterialThemeContext(activity);

            // Replaces the press gesture detector's mContextActivity with the application context
            // only when it holds this exact activity; any exception is swallowed.
            if (pressContextActivityField != null) {
                final Window window = activity.getWindow();
                if (window != null) {
                    final View decorView = window.getDecorView();
                    if (decorView != null) {
                        try {
                            final Object pressGestureDetector = pressGestureDetectorField.get(decorView);
                            if (pressGestureDetector != null
                                    && pressContextActivityField.get(pressGestureDetector) == activity) {
                                pressContextActivityField.set(pressGestureDetector, activity.getApplicationContext());
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            // Follows the HwNsdImpl singleton to its event analyzer and swaps the analyzer's
            // mContext for the application context when it is a DecorContext whose mPhoneWindow is
            // this activity's window; isInstance is false for null, so a missing context is
            // skipped.
            if (eventAnalyzerContextField != null && phoneWindowField != null) {
                try {
                    final Object hwNsdImpl = hwNsdInstanceField.get(hwNsdImplClass);
                    if (hwNsdImpl != null) {
                        final Object eventAnalyzer = eventAnalyzedField.get(hwNsdImpl);
                        if (eventAnalyzer != null) {
                            final Object decorContext = eventAnalyzerContextField.get(eventAnalyzer);
                            if (decorContextClass.isInstance(decorContext)
                                    && phoneWindowField.get(decorContext) == activity.getWindow()) {
                                eventAnalyzerContextField.set(eventAnalyzer, activity.getApplicationContext());
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            // Unlinks this activity's pending scrollbar callbacks from the main queue; under the
            // same device and SDK condition a Scroller is then built from the application context
            // and discarded.
            if (needsMessageQueueFix) {
                clearMessageQueueCallbacks(activity);
            }

            if (isLge && Build.VERSION.SDK_INT == 23) {
                new Scroller(activity.getApplicationContext(), new AccelerateInterpolator(), true);
            }
        }
    }
}
