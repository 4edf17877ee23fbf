package app.launcher;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.util.ArrayMap;
import android.util.Pair;

import com.qualemex.launcher.notificationlistener.NotificationListener;

import java.util.List;

import rx.functions.Action1;

/**
 * The notification badges of the apps: how many notifications each app of each profile shows,
 * kept up to date from the notification listener. Support reports print it.
 */
public final class BadgeManager {
    private static BadgeManager instance;

    private final ArrayMap<PackageUser, Integer> counts = new ArrayMap<>();

    private BadgeManager() {
        final Action1<Pair<PackageUser, List<NotificationContent>>> update =
                new Action1<Pair<PackageUser, List<NotificationContent>>>() {
                    @Override
                    public void call(final Pair<PackageUser, List<NotificationContent>> entry) {
                        synchronized (counts) {
                            if (entry.second == null || entry.second.isEmpty()) {
                                counts.remove(entry.first);
                            } else {
                                counts.put(entry.first, entry.second.size());
                            }
                        }
                    }
                };
        // The listener may have been running before this store existed, so it starts from the
        // listener's current notifications and then follows its updates.
        final NotificationListener listener = NotificationListener.getInstance();
        if (listener != null) {
            listener.currentNotifications().subscribe(update);
        }
        NotificationListener.getObservable().subscribe(update);
    }

    public static synchronized BadgeManager getInstance() {
        if (instance == null) {
            instance = new BadgeManager();
        }
        return instance;
    }

    /**
     * A media player's notification (a MediaStyle notification with its media session) carries
     * no message, so it does not count as unread.
     */
    public static boolean isMusicNotification(final StatusBarNotification sbn) {
        final Notification notification = sbn.getNotification();
        if (Build.VERSION.SDK_INT >= 21 && Notification.CATEGORY_TRANSPORT.equals(notification.category)) {
            return true;
        }
        return notification.extras != null && Build.VERSION.SDK_INT >= 21
                && notification.extras.containsKey(Notification.EXTRA_MEDIA_SESSION);
    }

    /**
     * One "package user: count" line per app with badges.
     */
    public void dump(final Context context, final StringBuilder sb) {
        synchronized (counts) {
            sb.append("Badges: ").append(counts.size()).append('\n');
            for (int i = 0; i < counts.size(); i++) {
                final PackageUser key = counts.keyAt(i);
                sb.append("    ").append(key.packageName).append(' ').append(key.user)
                        .append(": ").append(counts.valueAt(i)).append('\n');
            }
        }
    }
}
