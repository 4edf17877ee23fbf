package com.android.launcher3.popup;

import com.qualemex.launcher.notificationlistener.NotificationListener;

/**
 * The launcher's link between its icon popups and the notifications they show: a popup row that
 * is dismissed or opened with auto-cancel removes its notification through it.
 */
public class PopupDataProvider {

    /**
     * Asks the system to remove the notification. Nothing happens while the notification listener
     * is not connected, since only the listener may cancel other apps' notifications.
     */
    public void cancelNotification(final String notificationKey) {
        final NotificationListener listener = NotificationListener.getInstance();
        if (listener != null) {
            listener.cancelNotification(notificationKey);
        }
    }
}
