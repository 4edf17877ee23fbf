/*
 * Mirrors the system's active notifications into a map keyed by package and profile, and publishes
 * each changed entry as a pair of key and full list on a static relay that observers subscribe to.
 * Before keying, some notifications from Play Services, an updater, telephony and the system are
 * credited to another package, such as settings or the default dialer. The posted and removed
 * callbacks merge one notification into its key's sorted, unmodifiable list under a lock, while
 * refreshNotifications rebuilds the whole map from the system. getObservable replays the current
 * map before live updates, but only while onCreate has set the static instance and onDestroy has
 * not yet cleared it.
 */
package com.qualemex.launcher.notificationlistener;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.Pair;

import com.qualemex.launcher.homereset.HomeReset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.launcher.LauncherAppState;
import app.launcher.ErrorLogger;
import rx.Observable;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import app.launcher.NotificationContent;
import app.launcher.NotificationExtras;
import app.launcher.NotificationKeyData;
import app.launcher.PackageUser;
import com.jakewharton.rxrelay.PublishRelay;
import app.launcher.ProfileHandle;
import app.launcher.UserProfileManager;
import app.launcher.VendorFeatures;

@TargetApi(18)
public class NotificationListener extends NotificationListenerService
{
    public static final ComponentName listenerComponent = new ComponentName("com.qualemex.launcher", NotificationListener.class.getName());
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while the service is
     * not running and callers must handle that.
     */
    private static NotificationListener instance = null;
    /**
     * Started once by the next onCreate and then cleared; it is public and static so it can be set
     * before the service exists.
     */
    public static Intent pendingIntent = null;
    /**
     * Static, so subscribers keep the same relay across service restarts; each emission carries
     * the key's complete current list, and an empty list means the key has nothing left.
     */
    private static PublishRelay<Pair<PackageUser, List<NotificationContent>>> updates = PublishRelay.create();
    /**
     * Guards notifications and listenerConnected; the callbacks, the refresh and the readers all
     * synchronize on it.
     */
    private final Object lock = new Object();
    /**
     * Values are unmodifiable lists ordered by notificationComparator and are replaced whole,
     * never edited in place.
     */
    private ArrayMap<PackageUser, List<NotificationContent>> notifications = new ArrayMap<>();
    private Handler handler = new Handler();
    /**
     * Becomes true on the first refresh and is never reset here; refreshIfConnected uses it to
     * skip refreshes before then.
     */
    private boolean listenerConnected = false;

    public static NotificationListener getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Published first so getInstance and getObservable see the service even while the rest of
        // onCreate runs.
        instance = this;
        if (pendingIntent != null)
        {
            startActivity(pendingIntent);
            pendingIntent = null;
        }
        // onListenerConnected only exists from API 21, so older releases fall back to a refresh
        // two seconds after creation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            handler.postDelayed(this::refreshNotifications, 2000);
        }
    }

    @Override
    public void onListenerConnected()
    {
        super.onListenerConnected();
        refreshNotifications();
    }

    /**
     * Returns -1, 0 or 1 like Long.compare; the int fields in the comparator are widened to long.
     */
    public static int compareLong(long lhs, long rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    /**
     * Orders newest first, then higher importance, then higher priority. Example: equal postTime
     * with lhs importance 3 and rhs importance 2 gives compareLong(2, 3) = -1, so lhs comes first.
     */
    private Comparator<NotificationContent> notificationComparator = (lhs, rhs) -> {
        int result = compareLong(rhs.postTime, lhs.postTime);
        if (result == 0) result = compareLong(rhs.importance, lhs.importance);
        if (result == 0) result = compareLong(rhs.priority, lhs.priority);
        return result;
    };

    /**
     * Rebuilds the map from scratch and republishes every key, so observers end up matching the
     * system even if callbacks were missed.
     */
    public void refreshNotifications()
    {
        synchronized (lock)
        {
            listenerConnected = true;
            // The map is rebuilt from the system's active set. Keys that disappeared get an empty
            // list published, so observers can clear them.
            List<PackageUser> previousKeys = new ArrayList<>(notifications.keySet());
            notifications.clear();
            // Null here means access was refused; the map then stays empty and nothing is
            // published, not even empty lists for the old keys.
            if (getActiveNotifications() != null)
            {
                for (StatusBarNotification statusBarNotification : getActiveNotifications())
                {
                    PackageUser key = getNotificationKey(statusBarNotification);
                    NotificationContent content = new NotificationContent(statusBarNotification, key.getPackageName());
                    // Several notifications can share one key, so each is merged into the list
                    // built so far rather than replacing it.
                    notifications.put(key, mergeNotification(notifications.get(key), statusBarNotification, content));
                }

                // Every surviving key is published with its full list, including keys whose
                // contents did not change.
                for (int i = 0; i < notifications.size(); i++)
                {
                    updates.call(Pair.create(notifications.keyAt(i), notifications.valueAt(i)));
                }
                for (PackageUser previousKey : previousKeys)
                {
                    if (!notifications.containsKey(previousKey))
                    {
                        updates.call(Pair.create(previousKey, Collections.<NotificationContent>emptyList()));
                    }
                }
            }
        }
    }

    /**
     * Drops every entry that matches the given notification, appends content when it is non-null,
     * sorts and wraps the result unmodifiable. Example: existing [A at t=5, B at t=3] with an
     * update A' at t=7 gives [A' at 7, B at 3]; with content null it gives [B]. A null list yields
     * a singleton or an empty list without sorting.
     */
    private List<NotificationContent> mergeNotification(List<NotificationContent> notificationContents, StatusBarNotification statusBarNotification, NotificationContent content)
    {
        if (notificationContents == null)
        {
            return content == null ? Collections.emptyList() : Collections.singletonList(content);
        }
        // Sized for the worst case where nothing matches and content is appended.
        List<NotificationContent> newList = new ArrayList<>(notificationContents.size() + (content != null ? 1 : 0));
        for (int i = 0; i < notificationContents.size(); i++)
        {
            NotificationContent notificationContent = notificationContents.get(i);
            if (!notificationContent.matches(statusBarNotification))
            {
                newList.add(notificationContent);
            }
        }
        if (content != null)
        {
            newList.add(content);
        }

        Collections.sort(newList, notificationComparator);
        return Collections.unmodifiableList(newList);
    }

    /**
     * Any SecurityException from the framework is logged and turned into null, so every caller of
     * this no-argument overload must check for null.
     */
    @Override
    public StatusBarNotification[] getActiveNotifications()
    {
        try
        {
            return super.getActiveNotifications();
        }
        catch (SecurityException e)
        {
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * Tests bit 0x200, the group summary flag per its comment, and always answers false below
     * Lollipop.
     */
    public static boolean hasFlag(int flags)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        return (flags & 0x200 /*Notification.FLAG_GROUP_SUMMARY*/) != 0;
    }


    // Play Services notification icon ids mapped to the package they are shown for
    private SparseArray<String> iconPackageMap = null;

    /**
     * Works out the package and profile a notification is shown under. Profiles come from the
     * notification from Lollipop on and are the current profile before it.
     */
    public PackageUser getNotificationKey(StatusBarNotification sbn)
    {
        String pkg = sbn.getPackageName();
        ProfileHandle user;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            user = ProfileHandle.current();
        }
        else
        {
            user = ProfileHandle.of(sbn.getUser());
        }
        String npkg;

        if ("com.google.android.gms".equals(pkg))
        {
            // Built lazily on the first Play Services notification and then reused; if the package
            // cannot be found the map stays empty but non-null, so the lookup is not retried.
            if (iconPackageMap == null)
            {
                iconPackageMap = new SparseArray<String>(2);

                PackageManager pm = LauncherAppState.getInstance().getAppContext().getPackageManager();
                try
                {
                    Resources r = pm.getResourcesForApplication(pkg);
                    int resId;

                    resId = r.getIdentifier("tp_notification_android_pay_white_24dp", "drawable", pkg);
                    // getIdentifier returns 0 when a drawable does not exist, so missing icons are
                    // simply left out of the map.
                    if (resId != 0) iconPackageMap.put(resId, "com.google.android.apps.walletnfcrel");

                    resId = r.getIdentifier("quantum_ic_system_update_white_24", "drawable", pkg);
                    if (resId != 0) iconPackageMap.put(resId, "com.android.settings");
                    resId = r.getIdentifier("notification_system_update_available", "drawable", pkg);
                    if (resId != 0) iconPackageMap.put(resId, "com.android.settings");
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    ErrorLogger.log(e);
                }
            }

            // Matches the notification's small icon id; an unmatched icon leaves it under the
            // posting package.
            npkg = iconPackageMap.get(sbn.getNotification().icon);
            if (TextUtils.isEmpty(npkg))
            {
                npkg = pkg;
            }

        }
        else if ("com.htc.updater".equals(pkg))
        {
            npkg = "com.android.settings";
        }
        else if ("com.android.phone".equals(pkg) && NotificationExtras.getExtras(sbn.getNotification()).containsKey("com.htc.features"))
        {
            // Telephony notifications carrying this extras key are credited to the contacts
            // package instead of the dialer.
            npkg = "com.htc.contacts";
        }
        else if ("com.android.phone".equals(sbn.getPackageName()) || "com.google.android.dialer".equals(sbn.getPackageName())
                || ("com.android.server.telecom".equals(sbn.getPackageName()) && sbn.getNotification().icon != android.R.drawable.stat_sys_headset)
                || ("android".equals(sbn.getPackageName()) && (sbn.getNotification().icon == android.R.drawable.stat_notify_voicemail ||
                (NotificationExtras.getExtras(sbn.getNotification()).getParcelable("android.rebuild.applicationInfo") instanceof ApplicationInfo
                        && "com.android.phone".equals(((ApplicationInfo) NotificationExtras.getExtras(sbn.getNotification()).getParcelable("android.rebuild.applicationInfo")).packageName)))))
        {
            // Phone notifications are shown on the default dialer
            if (defaultDialer == null)
            {

                // The dialer is resolved once and cached in defaultDialer; from API 23 the telecom
                // service's default dialer package is tried first.
                PackageManager pm = getApplicationContext().getPackageManager();
                if (Build.VERSION.SDK_INT >= 23)
                {
                    String dialerPackage = getApplicationContext().getSystemService(TelecomManager.class).getDefaultDialerPackage();
                    if (!TextUtils.isEmpty(dialerPackage) && !"android".equals(dialerPackage))
                    {

                        // unique becomes true only when the package has more than one launcher
                        // activity and its dial activity is one of them; only then is the exact
                        // class kept, otherwise the class is "*".
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        i.setPackage(dialerPackage);
                        ResolveInfo ri = pm.resolveActivity(i, 0);
                        boolean unique = false;
                        if (ri != null)
                        {
                            i.setAction(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_LAUNCHER);
                            List<ResolveInfo> l = pm.queryIntentActivities(i, 0);
                            if (l != null && l.size() > 1)
                            {
                                for (int j = 0; j < l.size(); ++j)
                                {
                                    ResolveInfo rj = l.get(j);
                                    // Compares two resolve results by package and class name,
                                    // treating null only as equal to null at each level.
                                    if (ri == null ? rj == null : rj == null ?
                                            false : ri.activityInfo == null ? rj.activityInfo == null : rj.activityInfo == null ?
                                            false : (ri.activityInfo.packageName.equals(rj.activityInfo.packageName) && ri.activityInfo.name.equals(rj.activityInfo.name)))
                                    {
                                        unique = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // On devices with the HW theme manager and the contacts package as dialer,
                        // a fixed activity class is used instead of the resolved one.
                        if (VendorFeatures.hasHwThemeManager && "com.android.contacts".equals(dialerPackage))
                        {
                            defaultDialer = new ComponentName(dialerPackage, "com.android.contacts.activities.DialtactsActivity");
                        }
                        else
                        {
                            defaultDialer = new ComponentName(dialerPackage, unique ? ri.activityInfo.name : "*");
                        }
                    }
                }
                // Fallback for releases below 23 or when the telecom service named no usable
                // package.
                if (defaultDialer == null)
                {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    ResolveInfo ri = pm.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
                    // When the dial intent only resolves to the chooser, the first system or
                    // updated system app among the candidates wins; with none, the loop leaves ri
                    // on the last candidate.
                    if (ri != null && HomeReset.isResolverActivity(ri))
                    {
                        for (ResolveInfo r : getApplicationContext().getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY))
                        {
                            if ((r.activityInfo.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0)
                            {
                                ri = r;
                                break;
                            }
                            ri = r;
                        }
                    }
                    // The same class resolved as a launcher entry is preferred, and the dial
                    // activity itself is used when that does not resolve.
                    if (ri != null)
                    {
                        i.setAction(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        i.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                        ResolveInfo mainRI = pm.resolveActivity(i, 0);
                        if (mainRI != null)
                        {
                            defaultDialer = new ComponentName(mainRI.activityInfo.packageName, mainRI.activityInfo.name);
                        }
                        else
                        {
                            defaultDialer = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                        }
                    }

                }
            }
            // With no dialer found, phone notifications stay under the package that posted them.
            if (defaultDialer != null)
            {
                npkg = defaultDialer.getPackageName();
            }
            else
            {
                npkg = pkg;
            }
        }
        else
        {
            npkg = pkg;
        }

        // A reattributed key is moved to the current profile when UserProfileManager reports -1
        // for the notification's profile.
        if (!npkg.equals(pkg) && -1L == UserProfileManager.getInstance(LauncherAppState.getInstance().getAppContext()).getLastModified(user))
        {
            user = ProfileHandle.current();
        }

        return new PackageUser(npkg, user);
    }

    /**
     * Cached by getNotificationKey on the first phone notification and never cleared here, so
     * getDefaultDialer returns null until then.
     */
    private ComponentName defaultDialer = null;

    public ComponentName getDefaultDialer()
    {
        return defaultDialer;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cleared so getObservable stops replaying a snapshot from a destroyed service.
        instance = null;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn)
    {
        // The key is computed before taking the lock; the merge, store and publish then happen
        // together so observers see lists in the order they were stored.
        PackageUser key = getNotificationKey(sbn);
        synchronized (lock)
        {
            NotificationContent content = new NotificationContent(sbn, key.getPackageName());
            List<NotificationContent> result = mergeNotification(notifications.get(key), sbn, content);
            notifications.put(key, result);
            updates.call(Pair.create(key, result));
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification)
    {
        // Null notifications are ignored, leaving the map and the observers untouched.
        if (statusBarNotification == null)
        {
            return;
        }
        PackageUser key = getNotificationKey(statusBarNotification);
        synchronized (lock)
        {
            List<NotificationContent> result = mergeNotification(notifications.get(key), statusBarNotification, null);
            // The key leaves the map when its last notification goes, but the empty list is still
            // published so observers clear it.
            if (result.size() <= 0)
            {
                notifications.remove(key);
            }
            else
            {
                notifications.put(key, result);
            }
            updates.call(Pair.create(key, result));
        }
    }

    public static Observable<Pair<PackageUser, List<NotificationContent>>> getObservable()
    {
        NotificationListener listener = getInstance();
        // The snapshot is taken now, when getObservable is called, not when a subscriber attaches;
        // with no instance, subscribers get only later changes.
        return (listener != null) ? updates.startWith(listener.currentNotifications()) : updates;
    }

    public Observable<Pair<PackageUser, List<NotificationContent>>> currentNotifications()
    {
        // Copied under the lock so the returned Observable iterates a private list without holding
        // it.
        List<Pair<PackageUser, List<NotificationContent>>> values = new ArrayList<>();
        synchronized (lock)
        {
            for (int i = 0; i < notifications.size(); i++)
            {
                values.add(Pair.create(notifications.keyAt(i), notifications.valueAt(i)));
            }
        }
        return Observable.from(values);
    }

    /**
     * Writes one line per key as package#lastModified, then one indented line per notification
     * with its fields and, from API 21, its small icon ids and resource names.
     */
    public void dump(Context context, StringBuilder b)
    {
        synchronized (lock)
        {
            for (int i = 0; i < notifications.size(); i++)
            {
                PackageUser user = notifications.keyAt(i);
                List<NotificationContent> contents = notifications.valueAt(i);
                b.append(user.packageName + "#" + UserProfileManager.getInstance(context).getLastModified(user.user)).append('\n');
                for (int j = 0; j < contents.size(); j++)
                {
                    NotificationContent content = contents.get(j);
                    b.append("    ");
                    // The content's package is printed only when it differs from the source
                    // package, that is when the notification was credited elsewhere.
                    if (!content.packageName.equals(content.sourcePackage)) {
                        b.append(content.packageName).append(' ');
                    }
                    b.append(content.flags).append(' ');
                    b.append(content.category).append(' ');
                    b.append(Integer.toHexString(content.color)).append(' ');
                    b.append(content.group).append(' ');
                    b.append(content.template).append(' ');
                    if (Build.VERSION.SDK_INT >= 21)
                    {
                        StatusBarNotification[] sbns = getActiveNotifications(new String[]{content.getKey()});
                        if (sbns != null && sbns.length > 0)
                        {
                            Resources r = null;
                            Parcelable parcelable = sbns[0].getNotification().extras.getParcelable("android.rebuild.applicationInfo");
                            ApplicationInfo appInfo = parcelable != null && parcelable instanceof ApplicationInfo ? (ApplicationInfo) parcelable : null;
                            try
                            {
                                // Resources come from the application info in the extras when
                                // present, otherwise from the content's package; a lookup failure
                                // leaves r null and only numeric icon ids are printed.
                                if (appInfo != null)
                                {
                                    r = context.getApplicationContext().getPackageManager().getResourcesForApplication(appInfo);
                                }
                                else
                                {
                                    r = context.getApplicationContext().getPackageManager().getResourcesForApplication(content.packageName);
                                }
                            }
                            catch (PackageManager.NameNotFoundException e)
                            {
                            }
                            b.append("Small Icon: ");
                            for (int k = 0; k < sbns.length; k++)
                            {
                                b.append(sbns[k].getNotification().icon).append(' ');
                                if (r != null)
                                {
                                    try
                                    {
                                        b.append(r.getResourceName(sbns[k].getNotification().icon)).append(' ');
                                    }
                                    catch (Exception e)
                                    {
                                        // An icon id with no resource name is printed as x and the
                                        // error is logged, so one bad id does not stop the dump.
                                        b.append('x').append(' ');
                                        ErrorLogger.log(e);
                                    }
                                }
                            }
                        }
                    }
                    b.append('\n');
                }
            }
        }
    }

    public void refreshIfConnected()
    {
        synchronized (lock)
        {
            // refreshNotifications takes the same lock again, which is allowed because Java
            // monitors are reentrant.
            if (listenerConnected) refreshNotifications();
        }
    }

    public List<StatusBarNotification> getActiveNotificationsForKeys(List<NotificationKeyData> keys)
    {
        // A null result is turned into an empty list; otherwise Arrays.asList returns a fixed-size
        // view over the array.
        StatusBarNotification[] active = getActiveNotifications(NotificationKeyData.keysOf(keys).toArray(new String[keys.size()]));
        if (active == null) return Collections.emptyList();
        return Arrays.asList(active);
    }
}
