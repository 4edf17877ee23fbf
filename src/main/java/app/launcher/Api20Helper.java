/*
 * Extends the KITKAT builder with one more argument, the accent colour; every other argument goes
 * up to Api19Builder unchanged.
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
 * NotificationCompat's KITKAT_WATCH level: the KITKAT builder with the accent colour, which the
 * platform uses from LOLLIPOP on.
 */
final class Api20Helper {
    private Api20Helper() {
    }

    /**
     * The colour is the last constructor parameter; the LOLLIPOP builder passes its own colour
     * through here.
     */
    static class Api20Builder extends Api19Helper.Api19Builder {
        Api20Builder(Context context, Notification n, CharSequence contentTitle, CharSequence contentText,
                     CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent,
                     PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax, int progress,
                     boolean progressIndeterminate, boolean showWhen, boolean usesChronometer, int priority,
                     CharSequence subText, boolean ongoing, ArrayList<String> people, Bundle extras,
                     String category, boolean groupSummary, String shortcutId, RemoteViews contentView,
                     RemoteViews bigContentView, int color) {
            super(context, n, contentTitle, contentText, contentInfo, tickerView, number, contentIntent,
                    fullScreenIntent, largeIcon, progressMax, progress, progressIndeterminate, showWhen,
                    usesChronometer, priority, subText, ongoing, people, extras, category, groupSummary,
                    shortcutId, contentView, bigContentView);
            // Below 21 the platform builder has no setColor, so the colour is dropped there; on 21
            // and later it is applied after the base setters.
            if (Build.VERSION.SDK_INT >= 21) {
                builder.setColor(color);
            }
        }
    }
}
