/*
 * Extends the JELLY_BEAN builder with the show-when switch and the list of people, then leaves it
 * to the base class to finish the notification.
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
 * NotificationCompat's KITKAT level: adds the show-when switch and the people of the
 * notification to the JELLY_BEAN builder.
 */
final class Api19Helper {
    private Api19Helper() {
    }

    /**
     * Takes the base constructor's arguments plus showWhen and people. All the other arguments go
     * up unchanged, and the additions are set on the same builder afterwards.
     */
    static class Api19Builder extends Api16Helper.Api16Builder {
        Api19Builder(Context context, Notification n, CharSequence contentTitle, CharSequence contentText,
                     CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent,
                     PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax, int progress,
                     boolean progressIndeterminate, boolean showWhen, boolean usesChronometer, int priority,
                     CharSequence subText, boolean ongoing, ArrayList<String> people, Bundle extras,
                     String category, boolean groupSummary, String shortcutId, RemoteViews contentView,
                     RemoteViews bigContentView) {
            super(context, n, contentTitle, contentText, contentInfo, tickerView, number, contentIntent,
                    fullScreenIntent, largeIcon, progressMax, progress, progressIndeterminate, usesChronometer,
                    priority, subText, ongoing, extras, category, groupSummary, shortcutId, contentView,
                    bigContentView);
            builder.setShowWhen(showWhen);
            // A null or empty list adds nothing. From 21 each person is added to the builder in
            // list order. Below 21 the list becomes a string array in the builder's extras, which
            // build() later moves into the notification; for example, two people give an array of
            // length 2.
            if (people != null && !people.isEmpty()) {
                if (Build.VERSION.SDK_INT >= 21) {
                    for (String person : people) {
                        builder.addPerson(person);
                    }
                } else {
                    // Before LOLLIPOP the platform reads the people from the extras.
                    this.extras.putStringArray(Notification.EXTRA_PEOPLE, people.toArray(new String[people.size()]));
                }
            }
        }
    }
}
