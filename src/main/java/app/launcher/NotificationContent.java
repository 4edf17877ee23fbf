package app.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

/**
 * What the notification listener keeps of one posted notification: the values it sorts by and
 * the ones its dump prints. The StatusBarNotification itself is not held, so a stored list does
 * not keep the notification's bitmaps and intents alive.
 */
public final class NotificationContent {
    /**
     * The package the notification is counted for, which differs from sourcePackage when the
     * listener moves it (phone notifications go to the default dialer, for example).
     */
    public final String packageName;
    public final String sourcePackage;
    public final long postTime;
    public final int importance;
    public final int priority;
    public final int flags;
    public final String category;
    public final int color;
    public final String group;
    public final String template;
    private final String key;

    public NotificationContent(final StatusBarNotification sbn, final String packageName) {
        final Notification notification = sbn.getNotification();
        this.packageName = packageName;
        this.sourcePackage = sbn.getPackageName();
        this.key = sbn.getKey();
        this.postTime = sbn.getPostTime();
        this.priority = notification.priority;
        this.importance = importanceOf(notification);
        this.flags = notification.flags;
        this.category = notification.category;
        this.color = notification.color;
        this.group = notification.getGroup();
        this.template = notification.extras != null
                ? notification.extras.getString(Notification.EXTRA_TEMPLATE) : null;
    }

    /**
     * The listener sees no channel, so importance follows the framework's mapping for a
     * notification without one: from its priority, and high for a full-screen intent (calls,
     * alarms) whatever the priority says.
     */
    private static int importanceOf(final Notification notification) {
        if (notification.fullScreenIntent != null) {
            return NotificationManager.IMPORTANCE_HIGH;
        }
        switch (notification.priority) {
            case Notification.PRIORITY_MIN:
                return NotificationManager.IMPORTANCE_MIN;
            case Notification.PRIORITY_LOW:
                return NotificationManager.IMPORTANCE_LOW;
            case Notification.PRIORITY_HIGH:
            case Notification.PRIORITY_MAX:
                return NotificationManager.IMPORTANCE_HIGH;
            default:
                return NotificationManager.IMPORTANCE_DEFAULT;
        }
    }

    /**
     * The system key of the notification, as used to look it up among the active ones.
     */
    public String getKey() {
        return key;
    }

    /**
     * True when sbn is this notification, reposted or being removed: the system gives both the
     * same key.
     */
    public boolean matches(final StatusBarNotification sbn) {
        return key.equals(sbn.getKey());
    }
}
