/*
 * Extends the NOUGAT builder with channel, badge icon type, sort key, timeout and colorized. It
 * can also make the notification silent by undoing the alert settings that the base constructor
 * copied from the template notification.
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
 * NotificationCompat's OREO level: adds channel, badge icon type, sort key, timeout, colorized and
 * the silent switch.
 */
final class Api26Helper {
    private Api26Helper() {
    }

    /**
     * Passes everything except the OREO values and isSilent up to Api24Builder, then sets those
     * values on the same builder.
     */
    static class Api26Builder extends Api24Helper.Api24Builder {
        Api26Builder(Context context, Notification n, CharSequence contentTitle, CharSequence contentText,
                     CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent,
                     PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax, int progress,
                     boolean progressIndeterminate, boolean showWhen, boolean usesChronometer, int priority,
                     CharSequence subText, boolean ongoing, String groupKey, ArrayList<String> people,
                     Bundle extras, int groupAlertBehavior, int visibility, Notification publicVersion,
                     String category, boolean groupSummary, String shortcutId, CharSequence[] remoteInputHistory,
                     RemoteViews contentView, RemoteViews bigContentView, RemoteViews headsUpContentView,
                     String channelId, int badgeIconType, String sortKey, long timeoutAfter, boolean colorized,
                     boolean isSilent, int color) {
            super(context, n, contentTitle, contentText, contentInfo, tickerView, number, contentIntent,
                    fullScreenIntent, largeIcon, progressMax, progress, progressIndeterminate, showWhen,
                    usesChronometer, priority, subText, ongoing, groupKey, people, extras, groupAlertBehavior,
                    visibility, publicVersion, category, groupSummary, shortcutId, remoteInputHistory,
                    contentView, bigContentView, headsUpContentView, color);
            // These OREO setters are not guarded by level, so this builder is for API 26 and
            // later.
            builder.setChannelId(channelId)
                    .setBadgeIconType(badgeIconType)
                    .setSortKey(sortKey)
                    .setTimeoutAfter(timeoutAfter)
                    .setColorized(colorized);
            // This must run after the base constructor, because these calls replace the sound,
            // vibration and defaults it copied from n. DEFAULT_SOUND and DEFAULT_VIBRATE are
            // masked out, so defaults of 7 (sound, vibrate, lights) become 4 and only the lights
            // stay. setOnlyAlertOnce(true) also stops updates from alerting again.
            if (isSilent) {
                // A silent notification neither rings nor vibrates, whatever the channel or the
                // notification asked for.
                builder.setSound(null)
                        .setVibrate(null)
                        .setDefaults(n.defaults & ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE))
                        .setOnlyAlertOnce(true);
            }
        }
    }
}
