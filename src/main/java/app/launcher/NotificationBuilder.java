package app.launcher;

import android.app.Notification;

/**
 * What NotificationCompat's styles need from a level-specific builder: the platform builder to
 * style, and the final build.
 */
public interface NotificationBuilder {
    Notification.Builder getBuilder();

    Notification build();
}
