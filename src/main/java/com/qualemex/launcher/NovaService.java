/*
 * A background service that keeps launcher data loaded while no NovaLauncher instance exists. In
 * onCreate it prepares the display grid, registers for its own stop broadcast and schedules an
 * hourly default-home check (message 400). With no launcher instance, it either stops via
 * checkDefaultHome or starts the model loader with no-op callbacks. Under low memory, loading is
 * retried a minute later through message 1. Before JB MR2, onStartCommand runs the service in the
 * foreground with a notification filled by reflection. onDestroy clears pending messages and the
 * receiver.
 */
package com.qualemex.launcher;

import com.qualemex.launcher.R;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.LongSparseArray;
import android.view.WindowManager;

import com.android.launcher3.LauncherModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.launcher.AppLaunchKey;
import app.launcher.LauncherAppState;
import app.launcher.BitmapUtils;
import app.launcher.BuildVersionFlags;
import app.launcher.ErrorLogger;
import app.launcher.FolderInfo;
import app.launcher.GroupStore;
import app.launcher.HomeWidgetProvider;
import app.launcher.IconCache;
import app.launcher.IntentLogger;
import app.launcher.ItemDisplay;
import app.launcher.LauncherAppWidgetInfo;
import app.launcher.BadgePrefs;
import app.launcher.PackageUser;
import app.launcher.ProfileHandle;
import app.launcher.ReflectionUtil;
import app.launcher.WeakCallbackHandler;
import app.launcher.WidgetMap;

public class NovaService extends Service implements Handler.Callback {
    /**
     * Read by isRunning; true from onCreate until onDestroy.
     */
    private static boolean running = false;

    /**
     * Resolved against the package manager to find which activity currently handles the home
     * intent.
     */
    private static final Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);


    private static final String[] lockScreenPackages = {
        "android",
        "com.qualemex.widgetlocker",
        "com.eikatou0.appspot.home2shortcut",
        "sg.ruqqq.quickdesk",
        "sg.ruqqq.quickdeskpro",
        "mobi.intuitit.android.p.powerstrip",
        "com.jiubang.goscreenlock",
        "com.mobint.locker",
        "mobi.lockscreen.magiclocker",
    };

    /**
     * A null component gives true, and so does any component whose package is in
     * lockScreenPackages, e.g. one in package "android"; every other component gives false.
     */
    public static final boolean isLauncherPackage(ComponentName cn) {
        if (cn != null) {
            String pkg = cn.getPackageName();
            for (String s : lockScreenPackages) if (s.equals(pkg)) return true;
            return false;
        }
        return true;
    }

    /**
     * Messages reach handleMessage through a WeakCallbackHandler wrapping this service.
     */
    private Handler handler = new Handler (new WeakCallbackHandler(this));

    /**
     * Message 1 retries the workspace load. Message 400 rechecks the default home and reschedules
     * itself; removing pending 400s first keeps at most one queued. The delay 1000*60*60 is
     * 3,600,000 ms, one hour.
     */
    @Override public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                loadWorkspaceIfNeeded();
                break;
            case 400:
                checkDefaultHome(true);
                handler.removeMessages(400);
                handler.sendEmptyMessageDelayed(400, 1000 * 60 * 60);
                break;

        }
        return true;
    }

    Notification notification;
    /**
     * The method is looked up only when isJellyBeanMr2 is false, and onStartCommand checks the
     * same flag before invoking it.
     */
    private static Method setLatestEventInfoMethod = BuildVersionFlags.isJellyBeanMr2 ? null :
            ReflectionUtil.findPublicMethod(Notification.class, "setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);

    @Override public void onCreate() {
        super.onCreate();
        running = true;
        // "window" is the window service name, used to get the default display for the grid.
        LauncherAppState.getInstance().getDynamicGrid(this, ((WindowManager) this.getSystemService("window")).getDefaultDisplay());
        this.density = this.getResources().getDisplayMetrics().density;
        // FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime, such
        // as stopReceiver below.
        this.stopIfNotDefaultIntent = new Intent("com.qualemex.launcher.STOP_IF_NOT_DEFAULT");
        this.stopIfNotDefaultIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        registerReceiver(this.stopReceiver, new IntentFilter("com.qualemex.launcher.STOP_IF_NOT_DEFAULT"));
        handler.sendEmptyMessageDelayed(400, 1000 * 60 * 60);
        // With no launcher instance, the service stops if another home is default; otherwise it
        // starts loading. When checkDefaultHome returns true, the schedule at the end is skipped.
        if (NovaLauncher.getInstance() == null) {
            if (checkDefaultHome(true)) return;
            loadWorkspaceIfNeeded();
        }
        handler.sendEmptyMessageDelayed(400, 1000 * 60 * 60);
    }

    /**
     * A resolve failure leaves defaultHome null, which isLauncherPackage treats as true, so the
     * method returns false. For a component outside that list: if it differs from NOVA_COMPONENT,
     * the service stops and returns true; if it matches, the stop intent is broadcast when
     * broadcastStop is set. The method returns true only after stopSelf.
     */
    private boolean checkDefaultHome(boolean broadcastStop) {
        PackageManager pm = getPackageManager();
        ComponentName defaultHome = null;
        try {
            defaultHome = homeIntent.resolveActivity(pm);
        } catch (Exception ex) {}
        if (!NovaService.isLauncherPackage(defaultHome)) {
            if (!NovaLauncher.NOVA_COMPONENT.equals(defaultHome)) {
                stopSelf();
                return true;
            } else if (broadcastStop) {
                sendBroadcast(this.stopIfNotDefaultIntent);
            }
        }
        return false;
    }

    /**
     * These callbacks bind nothing to views. Only getCurrentWorkspaceScreen gives a real value,
     * the default page from BadgePrefs.DEFAULT, and setLoadOnResume returns false.
     */
    private static LauncherModel.Callbacks callbacks = new LauncherModel.Callbacks() {
        @Override public int getCurrentWorkspaceScreen() {
            return BadgePrefs.DEFAULT.getDefaultPage();
        }

        @Override public boolean setLoadOnResume() { return false; }
        @Override public void bindScreens(List<Long> itemInfos) {}
        @Override public void bindItemsChanged(HashSet<IconCache> hashSet) {}
        @Override public void bindAppWidget(LauncherAppWidgetInfo d) {}
        @Override public void bindAppsAdded(ArrayList<Long> w, ArrayList<IconCache> y, ArrayList<IconCache> x, ArrayList<ItemDisplay> z) {}
        @Override public void bindAllApplications(GroupStore groupStore, ArrayList<ItemDisplay> items) {}
        @Override public void bindDeepShortcutMap(WidgetMap<AppLaunchKey, String> map) {}
        @Override public void bindItems(ArrayList<IconCache> iconCaches, int groupId, int pageCount, boolean forceOverrideDefaultScreen) {}
        @Override public void bindWidgetsRestored(ArrayList<LauncherAppWidgetInfo> it) {}
        @Override public void onPageBoundSynchronously(int pageNumber) {}
        @Override public void bindAppsUpdated(ArrayList<ItemDisplay> ai) {}
        @Override public void startBinding() {}
        @Override public void finishBindingItems() {}
        @Override public void bindAllWidgets(WidgetMap<PackageUser, HomeWidgetProvider> pair) {}
        @Override public void notifyWidgetProvidersChanged() {}
        @Override public void bindFolders(LongSparseArray<FolderInfo> array) {}
        @Override public void bindAppsRemoved(ArrayList<ItemDisplay> statusBarNotifiers) {}
        @Override public void bindInstallSessionUpdated(String name) {}
        @Override public void bindShortcutsChanged(List<IconCache> added, List<IconCache> removed, ProfileHandle user) {}
        @Override public void bindComponentsRemoved(Set<String> packageNames, ArrayList<ItemDisplay> partner, ProfileHandle user, int op) {}
    };

    private void loadWorkspaceIfNeeded() {
        // The threshold scales with density: 10485760 bytes is 10 MiB, so density 2.0 passes
        // 20971520 and 3.0 passes 31457280.
        if (!BitmapUtils.isLowMemory(this, (int) (this.density * 10485760))) {
            // Checked again because the launcher activity may have started while a retry message
            // waited.
            if (NovaLauncher.getInstance() == null) {
                LauncherModel model = LauncherAppState.getInstance().getModel();
                // Callbacks are set before startLoader so the loader's results go to the no-op
                // callbacks object.
                model.setCallbacks(callbacks);
                model.startLoader();
            }
        } else {
            // Try again in a minute
            handler.sendEmptyMessageDelayed(1, 60000L);
        }
    }

    @Override public void onTrimMemory(int level) {
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentLogger.debug("Nova.Service", "onStartCommand " + intent);
        super.onStartCommand(intent, flags, startId);

        // Foreground promotion happens only before JB MR2; on later releases the service runs
        // plain and relies on START_STICKY.
        if (!BuildVersionFlags.isJellyBeanMr2) {
            // The notification is built once and reused across repeated start commands.
            if (notification == null) {
                notification = new Notification(0, null, 0);
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
            }
            Context ctx = getApplicationContext();
            getString(R.string.app_name);

            try {
                // Fills in an empty title and text, with a PendingIntent that opens NovaLauncher
                // carrying from_notification. Reflection errors are reported, and startForeground
                // still runs afterwards.
                NovaService.setLatestEventInfoMethod.invoke(
                        notification,
                        ctx,
                        "",
                        "",
                        PendingIntent.getActivity(
                                this,
                                0,
                                new Intent(this, NovaLauncher.class).putExtra("from_notification", true),
                                0
                        )
                );
            } catch (IllegalAccessException e1) {
                ErrorLogger.reportError(e1);
            } catch (InvocationTargetException e2) {
                ErrorLogger.reportError(e2);
            }
            startForeground(1, notification);
        }
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    private Intent stopIfNotDefaultIntent;
    /**
     * Handles the stop broadcast, including the one this service sends. It passes false so
     * handling never broadcasts again, which keeps the broadcast from looping.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.qualemex.launcher.STOP_IF_NOT_DEFAULT".equals(intent.getAction())) {
                checkDefaultHome(false);
            }
        }
    };

    /**
     * Cached in onCreate for the memory threshold in loadWorkspaceIfNeeded.
     */
    private float density;

    public void onDestroy() {
        IntentLogger.debug("Nova.Service", "onDestroy");
        running = false;
        super.onDestroy();
        // Pending retries and hourly checks are dropped so none run on a destroyed service;
        // unregisterReceiver balances the registration in onCreate.
        handler.removeMessages(1);
        handler.removeMessages(400);
        unregisterReceiver(stopReceiver);
        LauncherAppState.getInstance().getLaunchState().onServiceDestroyed(this);
    }

    public static boolean isRunning() {
        return running;
    }

    public void onLowMemory() {
        IntentLogger.debug("Nova.Service", "onLowMemory");
        super.onLowMemory();
    }

    /**
     * Binding is not supported; the service is only started.
     */
    public IBinder onBind(Intent i) {
        return null;
    }
}
