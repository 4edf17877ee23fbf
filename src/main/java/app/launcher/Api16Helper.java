/*
 * Builds platform notifications at the JELLY_BEAN level and reads a notification's extras on any
 * level. Api16Builder copies the template notification's fields and the given values into one
 * Notification.Builder in its constructor. addAction and style helpers such as addBigTextStyle
 * then add to that same builder, and build() finishes it. The builder's own extras bundle and
 * custom views are held until build(), which hands them over in one of two ways, depending on SDK
 * level. On newer levels they go through the builder before building. On older levels they are
 * written into the built notification afterwards, using getExtras for the extras below 20.
 */
package app.launcher;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * NotificationCompat's JELLY_BEAN level: the platform Notification.Builder with actions, priority
 * and big styles. The builders of later levels extend Api16Builder and add what their level
 * offers; setters of later levels are guarded, since the same code runs on every level.
 */
final class Api16Helper {
    private Api16Helper() {
    }

    /**
     * The notification's extras bundle (the field is there from JELLY_BEAN on, public from
     * KITKAT).
     */
    static Bundle getExtras(final Notification notification) {
        // From API 19 the field is public and read directly; the bundle is returned as is, so
        // writes to it change the notification.
        if (Build.VERSION.SDK_INT >= 19) {
            return notification.extras;
        }
        // Below 19 the field is read by reflection; setAccessible is needed because it is not
        // public on those levels.
        try {
            final Field field = Notification.class.getDeclaredField("extras");
            field.setAccessible(true);
            Bundle extras = (Bundle) field.get(notification);
            // A missing bundle is created and stored back in the notification, so whatever the
            // caller puts into the returned bundle stays with the notification.
            if (extras == null) {
                extras = new Bundle();
                field.set(notification, extras);
            }
            return extras;
        } catch (NoSuchFieldException e) {
            // If the field cannot be found or read, null is returned; build() then drops its
            // extras on these levels.
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Attaches a big-text style to the builder's platform builder: constructing the style with
     * that builder registers it there, so nothing is returned or stored here. The summary text is
     * set only when useSummary is true; otherwise it is left unset.
     */
    static void addBigTextStyle(final NotificationBuilder builder, final CharSequence bigContentTitle,
                                final boolean useSummary, final CharSequence summaryText,
                                final CharSequence bigText) {
        final Notification.BigTextStyle style = new Notification.BigTextStyle(builder.getBuilder())
                .setBigContentTitle(bigContentTitle)
                .bigText(bigText);
        if (useSummary) {
            style.setSummaryText(summaryText);
        }
    }

    /**
     * Holds one platform Notification.Builder for its whole life: the constructor fills it,
     * addAction adds to it, and build() turns it into the notification. The builders of later
     * levels pass everything up and then call more setters on builder.
     */
    static class Api16Builder implements NotificationBuilder, ActionTarget {
        final Notification.Builder builder;
        /**
         * Extras of the builder; they go into the notification when it is built.
         */
        final Bundle extras = new Bundle();
        /**
         * Custom views are held until build(), because how they are applied depends on the SDK
         * level.
         */
        private final RemoteViews contentView;
        private final RemoteViews bigContentView;
        /**
         * Set by the LOLLIPOP builder.
         */
        RemoteViews headsUpContentView;

        /**
         * n serves as a template: its when, icon, content view, ticker, sound, vibration, lights,
         * defaults, delete intent and flag bits are copied, and everything else comes from the
         * arguments.
         */
        Api16Builder(Context context, Notification n, CharSequence contentTitle, CharSequence contentText,
                     CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent,
                     PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax, int progress,
                     boolean progressIndeterminate, boolean usesChronometer, int priority, CharSequence subText,
                     boolean ongoing, Bundle extras, String category, boolean groupSummary, String shortcutId,
                     RemoteViews contentView, RemoteViews bigContentView) {
            // The flag bits are those BaseNotificationBuilder reads: 0x8 only alert once, 0x10 auto
            // cancel, 0x80 high-priority full-screen intent. Ongoing comes from the Builder field.
            this.builder = new Notification.Builder(context)
                    .setWhen(n.when)
                    .setSmallIcon(n.icon, n.iconLevel)
                    .setContent(n.contentView)
                    .setTicker(n.tickerText, tickerView)
                    .setSound(n.sound, n.audioStreamType)
                    .setVibrate(n.vibrate)
                    .setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
                    .setOngoing(ongoing)
                    .setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                    .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                    .setDefaults(n.defaults)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSubText(subText)
                    .setContentInfo(contentInfo)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(n.deleteIntent)
                    .setFullScreenIntent(fullScreenIntent, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                    .setLargeIcon(largeIcon)
                    .setNumber(number)
                    .setUsesChronometer(usesChronometer)
                    .setPriority(priority)
                    .setProgress(progressMax, progress, progressIndeterminate);
            // The given extras are copied into this builder's own bundle, so later additions here
            // leave the caller's bundle unchanged; null adds nothing.
            if (extras != null) {
                this.extras.putAll(extras);
            }
            // Each setter below is guarded by the first level whose Notification.Builder has it:
            // group summary 20, category 21, shortcut id 26. On older levels the value is dropped.
            if (Build.VERSION.SDK_INT >= 20) {
                builder.setGroupSummary(groupSummary);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                builder.setCategory(category);
            }
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setShortcutId(shortcutId);
            }
            this.contentView = contentView;
            this.bigContentView = bigContentView;
        }

        /**
         * addBigTextStyle reaches the platform builder through this method to attach its style.
         */
        @Override
        public Notification.Builder getBuilder() {
            return builder;
        }

        @Override
        public void addAction(final Feedback.ActionBase action) {
            if (Build.VERSION.SDK_INT < 20) {
                // Before KITKAT_WATCH an action is only icon, title and intent.
                builder.addAction(action.getIcon(), action.getTitle(), action.getActionIntent());
                return;
            }
            // From 20 on, the action is built with Notification.Action.Builder so it can carry
            // remote inputs and extras.
            final Notification.Action.Builder actionBuilder = new Notification.Action.Builder(
                    action.getIcon(), action.getTitle(), action.getActionIntent());
            // Ordinary and data-only inputs go through the same conversion and end up on the
            // action in that order, ordinary first.
            addRemoteInputs(actionBuilder, action.getRemoteInputsCompat());
            addRemoteInputs(actionBuilder, action.getDataOnlyRemoteInputsCompat());
            if (action.getExtras() != null) {
                actionBuilder.addExtras(action.getExtras());
            }
            // Generated replies are a NOUGAT setting; below 24 the flag is dropped.
            if (Build.VERSION.SDK_INT >= 24) {
                actionBuilder.setAllowGeneratedReplies(action.getAllowGeneratedReplies());
            }
            builder.addAction(actionBuilder.build());
        }

        /**
         * Converts each compat input into a platform RemoteInput. It copies the result key, label,
         * choices, free-form switch and extras, then adds the input to the action builder in array
         * order.
         */
        private static void addRemoteInputs(final Notification.Action.Builder actionBuilder,
                                            final RemoteInputSupport.Input[] inputs) {
            // A null array means the action has none of these inputs.
            if (inputs == null) {
                return;
            }
            for (RemoteInputSupport.Input input : inputs) {
                final RemoteInput.Builder inputBuilder = new RemoteInput.Builder(input.getResultKey())
                        .setLabel(input.getLabel())
                        .setChoices(input.getChoices())
                        .setAllowFreeFormInput(input.allowsInput());
                if (input.getExtras() != null) {
                    inputBuilder.addExtras(input.getExtras());
                }
                final Set<String> types = input.getAllowedDataTypes();
                // Allowed data types exist only from 26. Each listed type is enabled one by one;
                // below 26 they are dropped.
                if (types != null && Build.VERSION.SDK_INT >= 26) {
                    for (String type : types) {
                        inputBuilder.setAllowDataType(type, true);
                    }
                }
                actionBuilder.addRemoteInput(inputBuilder.build());
            }
        }

        /**
         * Applies the held custom views and extras in the way each level supports, then builds.
         */
        @Override
        public Notification build() {
            if (Build.VERSION.SDK_INT >= 24) {
                // From NOUGAT the builder owns the custom views; setting the fields later is
                // ignored by the platform's own templates.
                if (contentView != null) {
                    builder.setCustomContentView(contentView);
                }
                if (bigContentView != null) {
                    builder.setCustomBigContentView(bigContentView);
                }
                if (headsUpContentView != null) {
                    builder.setCustomHeadsUpContentView(headsUpContentView);
                }
            }
            // From 20 the extras are merged into the builder before build(), so the built
            // notification carries them.
            if (Build.VERSION.SDK_INT >= 20) {
                builder.addExtras(extras);
            }
            final Notification notification = builder.build();
            // Below 20 the builder has no addExtras, so the extras are copied into the built
            // notification's bundle obtained through getExtras; if that gives null, they are lost.
            if (Build.VERSION.SDK_INT < 20) {
                final Bundle notificationExtras = getExtras(notification);
                if (notificationExtras != null) {
                    notificationExtras.putAll(extras);
                }
            }
            // Below 24 the views are written to the notification's fields after build(), so they
            // replace whatever views build() produced.
            if (Build.VERSION.SDK_INT < 24) {
                if (contentView != null) {
                    notification.contentView = contentView;
                }
                if (bigContentView != null) {
                    notification.bigContentView = bigContentView;
                }
                // The heads-up field exists only from 21, hence the extra guard inside the
                // below-24 branch.
                if (headsUpContentView != null && Build.VERSION.SDK_INT >= 21) {
                    notification.headsUpContentView = headsUpContentView;
                }
            }
            return notification;
        }
    }
}
