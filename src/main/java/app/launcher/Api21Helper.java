/*
 * Extends the KITKAT_WATCH builder with group key, group alert behaviour, lock-screen visibility,
 * public version and a heads-up view. The view is only stored here and is applied by the base
 * build().
 */
package app.launcher;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * NotificationCompat's LOLLIPOP level: adds group, lock-screen visibility, public version and the
 * heads-up view.
 */
final class Api21Helper {
    private Api21Helper() {
    }

    /**
     * Passes all shared arguments, colour included, up to Api20Builder, then sets the LOLLIPOP
     * values on the same builder.
     */
    static class Api21Builder extends Api20Helper.Api20Builder {
        Api21Builder(Context context, Notification n, CharSequence contentTitle, CharSequence contentText,
                     CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent,
                     PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax, int progress,
                     boolean progressIndeterminate, boolean showWhen, boolean usesChronometer, int priority,
                     CharSequence subText, boolean ongoing, String groupKey, ArrayList<String> people,
                     Bundle extras, int groupAlertBehavior, int visibility, Notification publicVersion,
                     String category, boolean groupSummary, String shortcutId, RemoteViews contentView,
                     RemoteViews bigContentView, RemoteViews headsUpContentView, int color) {
            super(context, n, contentTitle, contentText, contentInfo, tickerView, number, contentIntent,
                    fullScreenIntent, largeIcon, progressMax, progress, progressIndeterminate, showWhen,
                    usesChronometer, priority, subText, ongoing, people, extras, category, groupSummary,
                    shortcutId, contentView, bigContentView, color);
            // These setters are not guarded by level, so this builder is for API 21 and later.
            builder.setGroup(groupKey)
                    .setVisibility(visibility)
                    .setPublicVersion(publicVersion);
            // Group alert behaviour is an OREO setting; below 26 the value is dropped.
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setGroupAlertBehavior(groupAlertBehavior);
            }
            // Stored in the inherited field; build() sets it through the builder on 24 and later,
            // or as the notification's field below 24.
            this.headsUpContentView = headsUpContentView;
        }
    }
}
