/*
 * Extends the LOLLIPOP builder with the history of replies sent from the notification; all other
 * arguments pass up to Api21Builder unchanged.
 */
package app.launcher;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * NotificationCompat's NOUGAT level: adds the history of replies sent from the notification.
 */
final class Api24Helper {
    private Api24Helper() {
    }

    /**
     * remoteInputHistory is the only new parameter; it sits between shortcutId and the custom
     * views in the argument list. The other arguments keep the order Api21Builder expects.
     */
    static class Api24Builder extends Api21Helper.Api21Builder {
        Api24Builder(Context context, Notification n, CharSequence contentTitle, CharSequence contentText,
                     CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent,
                     PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax, int progress,
                     boolean progressIndeterminate, boolean showWhen, boolean usesChronometer, int priority,
                     CharSequence subText, boolean ongoing, String groupKey, ArrayList<String> people,
                     Bundle extras, int groupAlertBehavior, int visibility, Notification publicVersion,
                     String category, boolean groupSummary, String shortcutId, CharSequence[] remoteInputHistory,
                     RemoteViews contentView, RemoteViews bigContentView, RemoteViews headsUpContentView,
                     int color) {
            super(context, n, contentTitle, contentText, contentInfo, tickerView, number, contentIntent,
                    fullScreenIntent, largeIcon, progressMax, progress, progressIndeterminate, showWhen,
                    usesChronometer, priority, subText, ongoing, groupKey, people, extras, groupAlertBehavior,
                    visibility, publicVersion, category, groupSummary, shortcutId, contentView, bigContentView,
                    headsUpContentView, color);
            // This NOUGAT setter is not guarded by level, so this builder is for API 24 and later.
            // The history array is handed to the platform builder as given, after all base setters
            // have run.
            builder.setRemoteInputHistory(remoteInputHistory);
        }
    }
}
