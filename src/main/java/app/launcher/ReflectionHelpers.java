/*
 * Reaches hidden Android framework classes, fields and methods through reflection: system
 * properties, the animator duration scale, RemoteViewsAdapter internals, the AppWidgetManager
 * service binder, RemoteViews action fields, View scroll offsets and AssetManager.openNonAsset.
 * Each nested accessor resolves its Class, Field and Method handles once, in static initializers,
 * through ReflectionUtil, and every later call checks those handles for null before using them.
 * The isAvailable methods report whether all of an accessor's lookups succeeded. Most failures are
 * caught and logged, and the call then returns null, -1, false, 1.0 or a public-API fallback.
 * FixedSizeRemoteViewsCacheAccessor depends on RemoteViewsAccessor.clearMemoryUsage to clear each
 * cached entry.
 */
package app.launcher;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.UserHandle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RemoteViews;

import com.qualemex.launcher.NovaLauncher;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ReflectionHelpers {

    public static class SystemPropertiesAccessor {
        /**
         * Resolved once when the class loads; getProperty checks both this class and the method
         * below for null, so a failed lookup only makes every call return null.
         */
        private static Class systemPropertiesClass = ReflectionUtil.findClass("android.os.SystemProperties");
        private static Method getMethod = ReflectionUtil.findPublicMethod(systemPropertiesClass, "get", String.class);
        
        /**
         * Calls the static get(String), passing the class as the receiver, which reflection
         * ignores for static methods. Returns null when a lookup failed, when the call throws, or
         * when the result is not a String.
         */
        public static String getProperty(String key) {
            if (systemPropertiesClass == null || getMethod == null)
                return null;
            try {
                Object ret = getMethod.invoke(systemPropertiesClass, key);
                return (ret instanceof String) ? (String) ret : null;
            } catch (IllegalAccessException e) {
                ErrorLogger.log(e);
            } catch (InvocationTargetException e) {
                ErrorLogger.log(e);
            }
            return null;
        }
    }
    
    public static class AnimatorScaleAccessor {
        private static Method getDurationScaleMethod = ReflectionUtil.findPublicMethod(ValueAnimator.class, "getDurationScale");
        
        /**
         * Reads the global animator duration scale through the hidden static getter. Falls back to
         * 1.0, the unscaled factor, when the method is missing, the call fails or the result is
         * not a Float. On a device set to 0.5 the result is 0.5, so a 300 ms animation would run
         * for 150 ms.
         */
        public static float getAnimatorDurationScale() {
            if (getDurationScaleMethod != null) {
                try {
                    Object ret = getDurationScaleMethod.invoke(ValueAnimator.class);
                    if (ret instanceof Float) {
                        return (Float) ret;
                    }
                } catch (IllegalAccessException e) {
                    ErrorLogger.log(e);
                } catch (InvocationTargetException e) {
                    ErrorLogger.log(e);
                }
            }
            return 1.0f;
        }
    }
    
    public static class RemoteViewsConnectionAccessor {

        /**
         * Public so other code can refer to the hidden connection interface type; null when the
         * interface is absent.
         */
        public static final Class<?> connectionClass = 
                ReflectionUtil.findClass("com.android.internal.widget.IRemoteViewsAdapterConnection");
        
        private static final Method onServiceConnectedMethod = 
                ReflectionUtil.findPublicMethod(connectionClass, "onServiceConnected", IBinder.class);
        
        private static final Method onServiceDisconnectedMethod = 
                ReflectionUtil.findPublicMethod(connectionClass, "onServiceDisconnected");

        /**
         * All three lookups must succeed. The two forwarding methods below invoke their Method
         * without a null check, so a missing method there only ends in a logged exception.
         */
        public static final boolean isAvailable() {
            return (connectionClass != null) && (onServiceConnectedMethod != null) &&
                    (onServiceDisconnectedMethod != null);
        }
        
        /**
         * Forwards the service binder to the connection object's onServiceConnected. Any failure,
         * including an exception thrown inside the target, is logged and swallowed.
         */
        public static final void onServiceConnected(Object connection, Object service) {
            try {
                onServiceConnectedMethod.invoke(connection, service);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        
        /**
         * Same as onServiceConnected, for the no-argument disconnect callback.
         */
        public static final void onServiceDisconnected(Object connection) {
            try {
                onServiceDisconnectedMethod.invoke(connection);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    public static class RemoteViewsFactoryAccessor {
        /**
         * A private inner class of RemoteViewsAdapter; its mRemoteViewsFactory field is read and
         * replaced below.
         */
        public static final Class<?> connectionClass = 
                ReflectionUtil.findClass("android.widget.RemoteViewsAdapter$RemoteViewsAdapterServiceConnection");
        
        public static final Class<?> factoryInterface = 
                ReflectionUtil.findClass("com.android.internal.widget.IRemoteViewsFactory");
        
        private static final Field remoteViewsFactoryField = 
                ReflectionUtil.findDeclaredField(connectionClass, "mRemoteViewsFactory");

        public static final boolean isAvailable() {
            return (connectionClass != null) && (factoryInterface != null) && (remoteViewsFactoryField != null);
        }
        
        /**
         * Returns the factory currently held by a service connection, or null when the field
         * lookup failed or the read throws.
         */
        public static final Object getRemoteViewsFactory(Object connection) {
            if (remoteViewsFactoryField != null) {
                try {
                    return remoteViewsFactoryField.get(connection);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            return null;
        }
        
        /**
         * Swaps in a different factory object on the connection. Returns true only when the write
         * succeeded; otherwise it logs and returns false.
         */
        public static final boolean setRemoteViewsFactory(Object connection, Object factory) {
            if (remoteViewsFactoryField != null) {
                try {
                    remoteViewsFactoryField.set(connection, factory);
                    return true;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            IntentLogger.verbose("", "_mRemoteViewsFactory null");
            return false;
        }
    }
	
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static class PackageContextAccessor {

        /**
         * Looked up only from JELLY_BEAN_MR1 on. Below that it stays null, and
         * createPackageContextAsUser always takes the plain createPackageContext path.
         */
        public final static Method createPackageContextAsUserMethod = BuildVersionFlags.isJellyBeanMr1
                ? ReflectionUtil.findPublicMethodSilent(Context.class, "createPackageContextAsUser", String.class, int.class, UserHandle.class)
                : null;
        
        /**
         * Resolved only when isLollipop is set; null otherwise.
         */
        public final static Method createApplicationContextMethod = BuildVersionFlags.isLollipop
                ? ReflectionUtil.findPublicMethod(Context.class, "createApplicationContext", ApplicationInfo.class, int.class)
                : null;

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public static final Context createPackageContextAsUser(Context ctx, String pkg, int flags, UserHandle user) throws PackageManager.NameNotFoundException {
            if (createPackageContextAsUserMethod != null) {
                try {
                    return (Context) createPackageContextAsUserMethod.invoke(ctx, pkg, flags, user);
                } catch (IllegalArgumentException e) {
                    ErrorLogger.log(e);
                } catch (IllegalAccessException e) {
                    ErrorLogger.log(e);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof PackageManager.NameNotFoundException) {
                        throw (PackageManager.NameNotFoundException) e.getCause();
                    }
                    ErrorLogger.log(e);
                }
            }
            // Reached when the method is missing or the reflective call failed for a reason other
            // than a missing package. The user argument is not used on this path.
            return ctx.createPackageContext(pkg, flags);
        }
    }
    
    public static class FixedSizeRemoteViewsCacheAccessor {

        private static final Class<?> cacheClass =
                ReflectionUtil.findClass("android.widget.RemoteViewsAdapter$FixedSizeRemoteViewsCache");
        
        /**
         * The cache's map from item index to RemoteViews, which releaseIndexRemoteViews walks.
         */
        private static final Field indexRemoteViewsField = 
                ReflectionUtil.findDeclaredField(cacheClass, "mIndexRemoteViews");
        
        public static final boolean isAvailable() {
            return (cacheClass != null) && (indexRemoteViewsField != null);
        }
        
        /**
         * Clears the memory counter of every RemoteViews in the cache's index map and leaves the
         * map itself unchanged. Any failure, including a null map or a value of another type, is
         * logged and stops the loop.
         */
        public static final void releaseIndexRemoteViews(Object cache) {
            if (indexRemoteViewsField != null) {
                try {
                    @SuppressWarnings("unchecked")
                    HashMap<Integer, RemoteViews> indexRemoteViews = 
                            (HashMap<Integer, RemoteViews>) indexRemoteViewsField.get(cache);
                    for (RemoteViews remoteViews : indexRemoteViews.values()) {
                        RemoteViewsAccessor.clearMemoryUsage(remoteViews);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    public static class RemoteViewsFrameLayoutAccessor {

        private static final Class<?> frameLayoutClass =
                ReflectionUtil.findClass("android.widget.RemoteViewsAdapter$RemoteViewsFrameLayout");
        
        /**
         * False when the hidden class was not found. It is also false for null, because isInstance
         * returns false for null.
         */
        public static final boolean isRemoteViewsFrameLayout(Object object) {
            return (frameLayoutClass == null) ? false : frameLayoutClass.isInstance(object);
        }
    }

    public static class RemoteViewsAdapterAccessor {

        private static final Class<?> adapterClass = ReflectionUtil.findClass("android.widget.RemoteViewsAdapter");
        
        private static final Field serviceConnectionField =
                ReflectionUtil.findDeclaredField(adapterClass, "mServiceConnection");
        
        private static final Field cacheField = 
                ReflectionUtil.findDeclaredField(adapterClass, "mCache");
        
        private static final Field workerThreadField = 
                ReflectionUtil.findDeclaredField(adapterClass, "mWorkerThread");

        /**
         * Requires the adapter class and all three of its private field lookups to have succeeded.
         */
        public static final boolean isAvailable() {
            return (adapterClass != null) && (serviceConnectionField != null) && 
                    (cacheField != null) && (workerThreadField != null);
        }

        public static final boolean isRemoteViewsAdapter(Object object) {
            // The explicit null check matches isInstance's own false for null, so a missing class
            // and a null object both give false.
            return (adapterClass == null || object == null) ? false : adapterClass.isInstance(object);
        }
        
        /**
         * Returns the adapter's background HandlerThread, or null. If the field holds another
         * type, the cast throws, and that is logged and returns null.
         */
        public static final HandlerThread getWorkerThread(Object adapter) {
            if (workerThreadField != null) {
                try {
                    return (HandlerThread) workerThreadField.get(adapter);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            return null;
        }

        /**
         * Unlike the other getters here, this one checks adapter for null first, so a null adapter
         * returns null without logging anything.
         */
        public static final Object getServiceConnection(Object adapter) {
            if (adapter != null && serviceConnectionField != null) {
                try {
                    return serviceConnectionField.get(adapter);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            return null;
        }

        /**
         * Returns the adapter's raw cache object, or null when the field is missing or the read
         * throws.
         */
        public static final Object getCache(Object adapter) {
            if (cacheField != null) {
                try {
                    return cacheField.get(adapter);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            return null;
        }
    }

    public static class AbsListViewAccessor {
        /**
         * Not final: getRemoteAdapter clears it after an access or argument error, and from then
         * on isAvailable returns false for the rest of the process.
         */
        private static Field remoteAdapterField = 
                ReflectionUtil.findDeclaredField(AbsListView.class, "mRemoteAdapter");

        public static final boolean isAvailable() {
            return (remoteAdapterField != null);
        }
        
        /**
         * Returns the list view's remote adapter, or null when none is set or the field cannot be
         * read. Only IllegalAccessException and IllegalArgumentException disable the field; other
         * exceptions are logged and the read is tried again on the next call.
         */
        public static final Object getRemoteAdapter(AbsListView gridView) {
            Object remoteAdapter = null;
            if (remoteAdapterField != null) {
                try {
                    remoteAdapter = remoteAdapterField.get(gridView);
                } catch (IllegalAccessException e) {
                    ErrorLogger.log(e);
                    remoteAdapterField = null;
                } catch (IllegalArgumentException e) {
                    ErrorLogger.log(e);
                    remoteAdapterField = null;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            
            return remoteAdapter;
        }
    }

	@SuppressLint("NewApi")
    public static class AppWidgetServiceAccessor {
        /**
         * From Lollipop on, the per-instance field mService is used; before that, the static
         * sService. Field.get and Field.set ignore the instance argument for static fields, so
         * getService and setService work the same way for both.
         */
        private static Field serviceField = BuildVersionFlags.isLollipop
                ? ReflectionUtil.findDeclaredField(AppWidgetManager.class, "mService")
                : ReflectionUtil.findDeclaredField(AppWidgetManager.class, "sService");

        /**
         * Hidden service interface type, public for other code; null when absent.
         */
        public static final Class appWidgetServiceClass = 
                ReflectionUtil.findClass("com.android.internal.appwidget.IAppWidgetService");

        private static Method bindRemoteViewsServiceMethod = null;
        static {
            // Only below Lollipop and from JELLY_BEAN_MR1 on is the overload that takes a
            // UserHandle looked up; in every other case it stays null.
            if (!BuildVersionFlags.isLollipop) {
                bindRemoteViewsServiceMethod = BuildVersionFlags.isJellyBeanMr1
                        ? ReflectionUtil.findPublicMethod(AppWidgetManager.class, "bindRemoteViewsService", 
                                int.class, Intent.class, IBinder.class, UserHandle.class)
                        : null;
            }
        }
        /**
         * This initializer comes after the static block in the source, so it sees the value that
         * block set. It looks up a legacy overload only when the UserHandle form is absent: the
         * form with a leading String on Lollipop and later, otherwise the three-argument form.
         */
        private static Method bindRemoteViewsServiceLegacyMethod = (bindRemoteViewsServiceMethod != null) ? null
                : (BuildVersionFlags.isLollipop
                        ? ReflectionUtil.findPublicMethod(AppWidgetManager.class, "bindRemoteViewsService", 
                                String.class, int.class, Intent.class, IBinder.class)
                        : ReflectionUtil.findPublicMethod(AppWidgetManager.class, "bindRemoteViewsService", 
                                int.class, Intent.class, IBinder.class));
        
        /**
         * Reads the manager's service object. After an argument or access error the field is set
         * to null, so every later call returns null at once. Every error is reported and logged.
         */
        public static final Object getService(AppWidgetManager manager) {
            Object service = null;
            if (serviceField != null) {
                try {
                    service = serviceField.get(manager);
                } catch (IllegalArgumentException e) {
                    serviceField = null;
                    NovaLauncher.reportError(e);
                    ErrorLogger.log(e);
                } catch (IllegalAccessException e) {
                    serviceField = null;
                    NovaLauncher.reportError(e);
                    ErrorLogger.log(e);
                } catch (Exception e) {
                    NovaLauncher.reportError(e);
                    ErrorLogger.log(e);
                }
            }
            return service;
        }
        
        /**
         * Writes a replacement service into the field. Returns false, without logging, when the
         * field is unavailable or the write throws.
         */
        public static final boolean setService(AppWidgetManager manager, Object service) {
            if (serviceField != null) {
                try {
                    serviceField.set(manager, service);
                    return true;                           
                } catch (Exception e) {
                }
            }
            return false;
        }
    }

    public static class RemoteViewsAccessor {
        /**
         * The list of actions recorded on a RemoteViews; getActions returns it untyped.
         */
        private static final Field mActionsField = 
                ReflectionUtil.findDeclaredField(RemoteViews.class, "mActions");
        
        public static class RemoteViewsActionAccessor {
            /**
             * Base action class. From JELLY_BEAN_MR1 on, the action accessors below look up viewId
             * on this class instead of on their own subclass.
             */
            private static final Class<?> actionClass = ReflectionUtil.findClass("android.widget.RemoteViews$Action");
        }
        
        public static class ReflectionActionAccessor {
            private static final Class<?> actionClass = ReflectionUtil.findClass("android.widget.RemoteViews$ReflectionAction");
            private static final Field valueField = 
                    ReflectionUtil.findDeclaredField(actionClass, "value");
            private static final Field methodNameField = 
                    ReflectionUtil.findDeclaredField(actionClass, "methodName");
            /**
             * The field may come from the base class, while getViewId still checks that the object
             * is an instance of this subclass.
             */
            private static final Field viewIdField = 
                    ReflectionUtil.findDeclaredField(BuildVersionFlags.isJellyBeanMr1 
                            ? RemoteViewsActionAccessor.actionClass : actionClass, "viewId");
            private static final Field typeField = 
                    ReflectionUtil.findDeclaredField(actionClass, "type");

            /**
             * Returns the name of the method stored in a reflection action. Returns null for other
             * action types, on a failed lookup, or when the read throws.
             */
            public static String getMethodName(Object reflectionAction) {
                String methodName = null;
                if (actionClass != null && methodNameField != null) {
                    if (actionClass.isInstance(reflectionAction)) {
                        try {
                            methodName = (String) methodNameField.get(reflectionAction);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
                return methodName;
            }

            public static boolean isReflectionAction(Object reflectionAction) {
                return (actionClass == null) ? false : actionClass.isInstance(reflectionAction);
            }


            /**
             * Returns the id of the view the action targets, or -1 when the object is not this
             * action type, the field is missing or the value is not an Integer.
             */
            public static int getViewId(Object action) {
                int actionViewId = -1;
                if (actionClass != null && viewIdField != null) {
                    if (actionClass.isInstance(action)) {
                        try {
                            Object viewId = viewIdField.get(action);
                            // Field.get boxes an int field as an Integer, and instanceof also
                            // rejects null.
                            if (viewId != null && viewId instanceof Integer) {
                                actionViewId = (Integer) viewId;
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
                return actionViewId;
            }
        }

        /**
         * Same pattern as ReflectionActionAccessor, for actions that carry a Bitmap.
         */
        public static class BitmapReflectionActionAccessor {
            private static final Class<?> actionClass = ReflectionUtil.findClass("android.widget.RemoteViews$BitmapReflectionAction");
            private static final Field viewIdField = 
                    ReflectionUtil.findDeclaredField(BuildVersionFlags.isJellyBeanMr1 
                            ? RemoteViewsActionAccessor.actionClass : actionClass, "viewId");
            private static final Field methodNameField = 
                    ReflectionUtil.findDeclaredField(actionClass, "methodName");
            private static final Field bitmapField = 
                    ReflectionUtil.findDeclaredField(actionClass, "bitmap");

            public static String getMethodName(Object reflectionAction) {
                String methodName = null;
                if (actionClass != null && methodNameField != null) {
                    if (actionClass.isInstance(reflectionAction)) {
                        try {
                            methodName = (String) methodNameField.get(reflectionAction);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
                return methodName;
            }

            public static boolean isBitmapReflectionAction(Object reflectionAction) {
                return (actionClass == null) ? false : actionClass.isInstance(reflectionAction);
            }

            public static int getViewId(Object action) {
                int actionViewId = -1;
                if (actionClass != null && viewIdField != null) {
                    if (actionClass.isInstance(action)) {
                        try {
                            Object viewId = viewIdField.get(action);
                            if (viewId != null && viewId instanceof Integer) {
                                actionViewId = (Integer) viewId;
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
                return actionViewId;
            }

            /**
             * Returns the action's bitmap, or null when the object is another type, the field is
             * missing or the stored value is not a Bitmap.
             */
            public static Bitmap getBitmap(Object action) {
                Bitmap resultBitmap = null;
                if (actionClass != null && bitmapField != null) {
                    if (actionClass.isInstance(action)) {
                        try {
                            Object bitmap = bitmapField.get(action);
                            if (bitmap != null && bitmap instanceof Bitmap) {
                                resultBitmap = (Bitmap) bitmap;
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
                return resultBitmap;
            }
        }

        /**
         * Identifies click-intent actions and reads their target view id, with -1 as the not-found
         * value.
         */
        public static class SetOnClickPendingIntentAccessor {
            private static final Class<?> intentClass = ReflectionUtil.findClass("android.widget.RemoteViews$SetOnClickPendingIntent");
            private static final Field viewIdField = 
                    ReflectionUtil.findDeclaredField(BuildVersionFlags.isJellyBeanMr1 
                            ? RemoteViewsActionAccessor.actionClass : intentClass, "viewId");

            public static int getViewId(Object action) {
                int actionViewId = -1;
                if (intentClass != null && viewIdField != null) {
                    if (intentClass.isInstance(action)) {
                        try {
                            Object viewId = viewIdField.get(action);
                            if (viewId != null && viewId instanceof Integer) {
                                actionViewId = (Integer) viewId;
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
                return actionViewId;
            }

            public static boolean isSetOnClickPendingIntent(Object setRemoteViewsAdapterIntent) {
                return (intentClass == null) ? false : intentClass.isInstance(setRemoteViewsAdapterIntent);
            }
        }

        /**
         * Identifies actions that attach a remote adapter intent, and reads their target view id
         * with -1 as the not-found value.
         */
        public static class SetRemoteViewsAdapterIntentAccessor {
            private static final Class<?> intentClass = ReflectionUtil.findClass("android.widget.RemoteViews$SetRemoteViewsAdapterIntent");
            private static final Field viewIdField = 
                    ReflectionUtil.findDeclaredField(BuildVersionFlags.isJellyBeanMr1 
                            ? RemoteViewsActionAccessor.actionClass : intentClass, "viewId");
            private static final Field intentField = 
                    ReflectionUtil.findDeclaredField(intentClass, "intent");

            public static int getViewId(Object action) {
                int actionViewId = -1;
                if (intentClass != null && viewIdField != null) {
                    if (intentClass.isInstance(action)) {
                        try {
                            Object viewId = viewIdField.get(action);
                            if (viewId != null && viewId instanceof Integer) {
                                actionViewId = (Integer) viewId;
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
                return actionViewId;
            }

            public static boolean isSetRemoteViewsAdapterIntent(Object setRemoteViewsAdapterIntent) {
                return (intentClass == null) ? false : intentClass.isInstance(setRemoteViewsAdapterIntent);
            }
        }

        /**
         * Final but assigned in the static block below, which chooses between two lookups.
         */
        private static final Method estimateMemoryUsageMethod;
        private static final Field mMemoryUsageCounterField = 
                ReflectionUtil.findDeclaredField(RemoteViews.class, "mMemoryUsageCounter");
        private static final Class memoryUsageCounterClass = 
                ReflectionUtil.findClass("android.widget.RemoteViews$MemoryUsageCounter");
        private static final Method clearMethod = 
                ReflectionUtil.findPublicMethod(memoryUsageCounterClass, "clear");
        
        static {
            // From JELLY_BEAN_MR1 on, the public estimateMemoryUsage is tried first. When that is
            // skipped or the lookup returns null, the declared estimateBitmapMemoryUsage is used
            // instead.
            Method method = null;
            if (BuildVersionFlags.isJellyBeanMr1) {
                method = ReflectionUtil.findPublicMethod(RemoteViews.class, "estimateMemoryUsage");
            }
            estimateMemoryUsageMethod = (method == null) 
                    ? ReflectionUtil.findDeclaredMethod(RemoteViews.class, "estimateBitmapMemoryUsage")
                    : method;
        }

        private static final Field portraitField = ReflectionUtil.findDeclaredField(RemoteViews.class, "mPortrait");

        /**
         * Returns the raw mActions value, or null when the field is missing or the read throws.
         */
        public static Object getActions(RemoteViews remoteViews) {
            Object actions = null;
            if (mActionsField != null) {
                try {
                    actions = mActionsField.get(remoteViews);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            return actions;
        }

        /**
         * Reads the RemoteViews' memory counter and calls clear on it. A null RemoteViews is
         * skipped. A null counter or a missing clear method raises an exception that is caught and
         * logged.
         */
        public static final void clearMemoryUsage(RemoteViews remoteViews) {
            if (remoteViews != null && mMemoryUsageCounterField != null) {
                try {
                    Object memoryUsageCounter = mMemoryUsageCounterField.get(remoteViews);
                    clearMethod.invoke(memoryUsageCounter);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }
    
    public static class ViewScrollAccessor {
        /**
         * Not final: the setters set them to null after an argument or access error, so every
         * later call uses scrollTo instead.
         */
        private static Field scrollXField = ReflectionUtil.findDeclaredField(View.class, "mScrollX");
        private static Field scrollYField = ReflectionUtil.findDeclaredField(View.class, "mScrollY");
        
        /**
         * Writes mScrollX directly, so none of the work inside scrollTo, such as invalidation or
         * scroll callbacks, runs on this path.
         */
        public static void setScrollX(View view, int scroll) {
            if (scrollXField != null) {
                try {
                    scrollXField.set(view, scroll);
                } catch (IllegalArgumentException e) {
                    scrollXField = null; /* Fallback to non-optimized */
                    NovaLauncher.reportError(e);
                    ErrorLogger.log(e);
                } catch (IllegalAccessException e) {
                    scrollXField = null; /* Fallback to non-optimized */
                    NovaLauncher.reportError(e);
                    ErrorLogger.log(e);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    NovaLauncher.reportError(e);
                }
            } else {
                // The fallback leaves Y unchanged: with the view at (0, 40), setScrollX(view, 120)
                // calls scrollTo(120, 40), and a call with the current X does nothing.
                if (view.getScrollX() != scroll) {
                    view.scrollTo(scroll, view.getScrollY());
                }
            }
        }

        /**
         * Vertical counterpart of setScrollX: writes mScrollY directly and falls back to scrollTo,
         * leaving X unchanged.
         */
        public static void setScrollY(View view, int scroll) {
            if (scrollYField != null) {
                try {
                    scrollYField.set(view, scroll);
                } catch (IllegalArgumentException e) {
                    scrollYField = null; /* Fallback to non-optimized */
                    NovaLauncher.reportError(e);
                    ErrorLogger.log(e);
                } catch (IllegalAccessException e) {
                    scrollYField = null; /* Fallback to non-optimized */
                    NovaLauncher.reportError(e);
                    ErrorLogger.log(e);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    NovaLauncher.reportError(e);
                }
            } else {
                if (view.getScrollY() != scroll) {
                    view.scrollTo(view.getScrollX(), scroll);
                }
            }
        }
    }

    public static class AssetManagerAccessor {
        /**
         * The hidden three-argument overload that takes an asset cookie, a file name and an access
         * mode.
         */
        private static Method openNonAssetMethod = ReflectionUtil.findPublicMethod(AssetManager.class,
                "openNonAsset", int.class, String.class, int.class);

        /**
         * Tries the hidden openNonAsset first. Every reflective failure, including an IOException
         * thrown inside the target and wrapped, falls through silently to openNonAssetFd. That
         * path ignores accessMode, and its IOException reaches the caller.
         */
        public static InputStream openNonAsset(AssetManager am, int cookie, String fileName,
                int accessMode) throws IOException {
            if (openNonAssetMethod != null) {
                try {
                    return (InputStream)openNonAssetMethod.invoke(am, cookie, fileName,
                            accessMode);
                } catch (IllegalArgumentException ex) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
            AssetFileDescriptor afd = am.openNonAssetFd(cookie, fileName);
            // Returns null instead of a stream when no descriptor comes back.
            return afd == null ? null : afd.createInputStream();
        }
    }
}
