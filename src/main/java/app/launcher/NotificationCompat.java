/*
 * Builds android.app.Notification objects across platform levels. A Builder collects content,
 * flags, actions and an optional Style. build() hands it to impl, a strategy picked once by SDK
 * level, which copies the fields that level supports into a version-specific notification builder,
 * adds actions and lets the Style configure that builder. A StyleApplier then builds the
 * notification and swaps in any custom views the Style makes. Style and Builder point at each
 * other, and the Style adds its extras after the notification exists.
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

public class NotificationCompat {

    /**
     * Set once in the static block below and shared by every Builder; no other code in this class
     * assigns it.
     */
    static Impl impl;

    static {
        // Levels are checked from newest down and the first match wins: SDK 25 takes Api24Impl,
        // SDK 23 takes Api21Impl, SDK 20 takes Api20Impl, and anything below 16 gets BaseImpl.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            impl = new Api26Impl();
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            impl = new Api24Impl();
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            impl = new Api21Impl();
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            impl = new Api20Impl();
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            impl = new Api19Impl();
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new Api16Impl();
        } else {
            impl = new BaseImpl();
        }
    }

    /**
     * Adds the actions to the target in list order; an empty list adds nothing, and a null list
     * throws NullPointerException from the loop.
     */
    static void addActions(ActionTarget paramActionTarget, ArrayList<Action> paramArrayList) {
        for (Action localAction : paramArrayList) {
            paramActionTarget.addAction(localAction);
        }
    }

    /**
     * Returns the notification's extras Bundle: the public field from KitKat on, Api16Helper on
     * Jelly Bean, and null below that, so callers must handle null.
     */
    public static Bundle getExtras(Notification paramNotification) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return paramNotification.extras;
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return Api16Helper.getExtras(paramNotification);
        }
        return null;
    }

    /**
     * Action data read by the compat layers through the Feedback.ActionBase getters; fields are
     * public or package-level and are set directly, since this class has no setters.
     */
    public static class Action extends Feedback.ActionBase {
        /**
         * Factory with no overrides of its own.
         */
        public static final Feedback.ActionBase.Factory factory = new Feedback.ActionBase.Factory() {
        };
        private boolean allowGeneratedReplies;
        private RemoteInputCompat[] dataOnlyRemoteInputs;
        public PendingIntent actionIntent;
        public int icon;
        Bundle extras;
        private RemoteInputCompat[] remoteInputs;
        public CharSequence title;

        /**
         * The compat getters return the same arrays as getRemoteInputs and
         * getDataOnlyRemoteInputs, so null stays null.
         */
        @Override
        public RemoteInputSupport.Input[] getRemoteInputsCompat() {
            return getRemoteInputs();
        }

        @Override
        public RemoteInputSupport.Input[] getDataOnlyRemoteInputsCompat() {
            return getDataOnlyRemoteInputs();
        }

        @Override
        public int getIcon() {
            return icon;
        }

        @Override
        public CharSequence getTitle() {
            return title;
        }

        @Override
        public PendingIntent getActionIntent() {
            return actionIntent;
        }

        @Override
        public Bundle getExtras() {
            return extras;
        }

        @Override
        public boolean getAllowGeneratedReplies() {
            return allowGeneratedReplies;
        }

        public RemoteInputCompat[] getRemoteInputs() {
            return remoteInputs;
        }

        public RemoteInputCompat[] getDataOnlyRemoteInputs() {
            return dataOnlyRemoteInputs;
        }
    }

    public static class BigTextStyle extends Style {
        private CharSequence bigText;

        /**
         * Cuts text beyond 5120 characters through Builder.limitCharSequence and returns this for
         * chaining.
         */
        public BigTextStyle bigText(CharSequence bigText) {
            this.bigText = Builder.limitCharSequence(bigText);
            return this;
        }

        @Override
        public void apply(NotificationBuilder paramNotificationBuilder) {
            // Only from Jelly Bean on; below that the style adds nothing to the platform builder.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                Api16Helper.addBigTextStyle(paramNotificationBuilder, this.contentTitle, this.showSummary, this.summaryText, this.bigText);
        }
    }

    /**
     * Base for notification styles. Every hook here does nothing or returns null, and a null view
     * tells StyleApplier to keep the default one.
     */
    public static abstract class Style {

        protected Builder builder;
        boolean showSummary;
        CharSequence contentTitle, summaryText;

        public Style() {
            this.showSummary = false;
        }

        /**
         * Links both ways with Builder.setStyle, and the inequality check ends the mutual calls:
         * setStyle(s) stores s and calls s.setBuilder(b), which stores b and calls b.setStyle(s);
         * that finds style already equal to s and returns. Passing null clears only this side.
         */
        public void setBuilder(Builder paramBuilder) {
            if (this.builder != paramBuilder) {
                this.builder = paramBuilder;
                if (this.builder != null)
                    this.builder.setStyle(this);
            }
        }

        /**
         * Every Impl except BaseImpl calls this before the notification is built, so the style can
         * configure the version-specific builder.
         */
        public void apply(NotificationBuilder paramNotificationBuilder) {
        }

        /**
         * A non-null view replaces the content view; StyleApplier prefers it to the Builder's own
         * contentView.
         */
        public RemoteViews makeContentView(NotificationBuilder paramNotificationBuilder) {
            return null;
        }

        /**
         * Asked for only on SDK 16 and up.
         */
        public RemoteViews makeBigContentView(NotificationBuilder paramNotificationBuilder) {
            return null;
        }

        /**
         * Asked for only on SDK 21 and up.
         */
        public RemoteViews makeHeadsUpContentView(NotificationBuilder paramNotificationBuilder) {
            return null;
        }

        /**
         * Called after building, with the built notification's extras; Api16Impl skips the call
         * when those extras are null.
         */
        public void addExtras(Bundle paramBundle) {
        }
    }

    /**
     * Collects notification settings; nothing reaches a platform builder until build().
     */
    public static class Builder {

        public ArrayList<Action> actions;
        /**
         * Passed on only by Api19Impl and later.
         */
        public ArrayList<String> people;
        public CharSequence[] remoteInputHistory;
        public CharSequence contentTitle, contentText, contentInfo, subText;
        public Bitmap largeIcon;
        public Context context;
        /**
         * Holds when, icon, ticker text and flags directly; the version builders read those values
         * from this object.
         */
        public Notification notification;
        public int number;
        public Style style;
        /**
         * Api16Impl and BaseImpl do not pass this on.
         */
        boolean showWhen;
        String category;
        /**
         * Only Api26Impl passes this on.
         */
        String channelId;
        boolean colorized;
        /**
         * contentView is also the fallback StyleApplier uses when the style makes none;
         * bigContentView is passed from Api16Impl on and headsUpContentView from Api21Impl on.
         */
        RemoteViews contentView, bigContentView, headsUpContentView;
        PendingIntent contentIntent, fullScreenIntent;
        Bundle extras;
        String sortKey;
        int priority;
        /**
         * Reaches every builder, BaseNotificationBuilder included, as setProgress(progressMax,
         * progress, progressIndeterminate).
         */
        int progress, progressMax;
        boolean progressIndeterminate;
        String groupKey;
        boolean isSilent;
        boolean groupSummary;
        String shortcutId;
        int groupAlertBehavior;
        Notification publicVersion;
        RemoteViews tickerView;
        int visibility;
        public boolean usesChronometer;
        long timeoutAfter;
        boolean ongoing;
        int badgeIconType;
        /**
         * Passed on from Api20Impl on.
         */
        private int color;
        /**
         * Starts with the current time as when and -1, Notification.STREAM_DEFAULT, as the audio
         * stream; actions and people start empty, so build() sees them null only if a caller
         * replaces them.
         */
        public Builder(Context paramContext, String paramString) {
            this.showWhen = true;
            this.actions = new ArrayList();
            this.ongoing = false;
            this.groupAlertBehavior = 0;
            this.visibility = 0;
            this.badgeIconType = 0;
            this.color = 0;
            this.notification = new Notification();
            this.context = paramContext;
            this.channelId = paramString;
            this.notification.when = System.currentTimeMillis();
            this.notification.audioStreamType = -1;
            this.priority = 0;
            this.people = new ArrayList();
        }

        @Deprecated
        public Builder(Context paramContext) {
            this(paramContext, null);
        }

        /**
         * Overrides the creation time set by the constructor.
         */
        public Builder setWhen2(long paramLong) {
            this.notification.when = paramLong;
            return this;
        }

        /**
         * Stored in the Notification itself, not in a Builder field.
         */
        public Builder setSmallIcon2(int paramInt) {
            this.notification.icon = paramInt;
            return this;
        }

        /**
         * Text setters pass through limitCharSequence, so long text is cut to 5120 characters.
         */
        public Builder setContentTitle2(CharSequence paramCharSequence) {
            this.contentTitle = limitCharSequence(paramCharSequence);
            return this;
        }

        public Builder setContentText2(CharSequence paramCharSequence) {
            this.contentText = limitCharSequence(paramCharSequence);
            return this;
        }

        public Builder setContentIntent2(PendingIntent paramPendingIntent) {
            this.contentIntent = paramPendingIntent;
            return this;
        }

        public Builder setTicker2(CharSequence paramCharSequence) {
            // Written straight into the Notification; BaseNotificationBuilder reads tickerText
            // back from there.
            this.notification.tickerText = limitCharSequence(paramCharSequence);
            return this;
        }

        /**
         * -17 is ~0x10, so the false branch clears only the auto-cancel bit that
         * BaseNotificationBuilder reads with mask 0x10.
         */
        public Builder setAutoCancel2(boolean paramBoolean) {
            if (paramBoolean) {
                Notification localNotification = this.notification;
                localNotification.flags = (0x10 | localNotification.flags);
            } else {
                Notification localNotification = this.notification;
                localNotification.flags &= -17;
            }
            return this;
        }

        public Builder setOngoing2(boolean paramBoolean) {
            // Kept on the builder and in notification.flags. The Api16 and later builders take
            // this field, while BaseNotificationBuilder reads flag bit 0x2.
            this.ongoing = paramBoolean;
            if (paramBoolean) {
                this.notification.flags |= 0x2;
            } else {
                this.notification.flags &= ~0x2;
            }
            return this;
        }

        /**
         * The inequality check ends the mutual call with Style.setBuilder after one round.
         */
        public Builder setStyle(Style paramStyle) {
            if (this.style != paramStyle) {
                this.style = paramStyle;
                if (this.style != null)
                    this.style.setBuilder(this);
            }
            return this;
        }

        /**
         * Delegates to the impl picked for this SDK level, with a fresh StyleApplier for each
         * call.
         */
        public Notification build() {
            return impl.build(this, createNotification());
        }

        /**
         * Protected, so a subclass can supply a different StyleApplier to build().
         */
        protected StyleApplier createNotification() {
            return new StyleApplier();
        }

        /**
         * Null and text of up to 5120 characters come back unchanged; a 6000-character title comes
         * back as its first 5120 characters through subSequence(0, 5120).
         */
        static protected CharSequence limitCharSequence(CharSequence paramCharSequence) {
            return (paramCharSequence == null) || (paramCharSequence.length() <= 5120) ? paramCharSequence : paramCharSequence.subSequence(0, 5120);
        }
    }

    /**
     * Passes everything Api24Impl does, plus channelId, badgeIconType, sortKey, timeoutAfter,
     * colorized and isSilent.
     */
    static class Api26Impl extends Api24Impl {
        @Override
        public Notification build(Builder paramBuilder, StyleApplier paramStyleApplier) {
            Api26Helper.Api26Builder n = new Api26Helper.Api26Builder(paramBuilder.context, paramBuilder.notification, paramBuilder.contentTitle, paramBuilder.contentText, paramBuilder.contentInfo, paramBuilder.tickerView, paramBuilder.number, paramBuilder.contentIntent, paramBuilder.fullScreenIntent, paramBuilder.largeIcon, paramBuilder.progressMax, paramBuilder.progress, paramBuilder.progressIndeterminate, paramBuilder.showWhen, paramBuilder.usesChronometer, paramBuilder.priority, paramBuilder.subText, paramBuilder.ongoing, paramBuilder.groupKey, paramBuilder.people, paramBuilder.extras, paramBuilder.groupAlertBehavior, paramBuilder.visibility, paramBuilder.publicVersion, paramBuilder.category, paramBuilder.groupSummary, paramBuilder.shortcutId, paramBuilder.remoteInputHistory, paramBuilder.contentView, paramBuilder.bigContentView, paramBuilder.headsUpContentView, paramBuilder.channelId, paramBuilder.badgeIconType, paramBuilder.sortKey, paramBuilder.timeoutAfter, paramBuilder.colorized, paramBuilder.isSilent, paramBuilder.color);
            // Order matters: actions and style.apply must reach the version builder before
            // StyleApplier builds from it, and addExtras needs the built notification.
            NotificationCompat.addActions(n, paramBuilder.actions);
            if (paramBuilder.style != null)
                paramBuilder.style.apply(n);
            Notification localNotification = paramStyleApplier.apply(paramBuilder, n);
            if (paramBuilder.style != null)
                paramBuilder.style.addExtras(NotificationCompat.getExtras(localNotification));
            return localNotification;
        }
    }

    /**
     * Like Api21Impl but also passes remoteInputHistory.
     */
    static class Api24Impl extends Api21Impl {
        @Override
        public Notification build(Builder paramBuilder, StyleApplier paramStyleApplier) {
            Api24Helper.Api24Builder n = new Api24Helper.Api24Builder(paramBuilder.context, paramBuilder.notification, paramBuilder.contentTitle, paramBuilder.contentText, paramBuilder.contentInfo, paramBuilder.tickerView, paramBuilder.number, paramBuilder.contentIntent, paramBuilder.fullScreenIntent, paramBuilder.largeIcon, paramBuilder.progressMax, paramBuilder.progress, paramBuilder.progressIndeterminate, paramBuilder.showWhen, paramBuilder.usesChronometer, paramBuilder.priority, paramBuilder.subText, paramBuilder.ongoing, paramBuilder.groupKey, paramBuilder.people, paramBuilder.extras, paramBuilder.groupAlertBehavior, paramBuilder.visibility, paramBuilder.publicVersion, paramBuilder.category, paramBuilder.groupSummary, paramBuilder.shortcutId, paramBuilder.remoteInputHistory, paramBuilder.contentView, paramBuilder.bigContentView, paramBuilder.headsUpContentView, paramBuilder.color);
            NotificationCompat.addActions(n, paramBuilder.actions);
            if (paramBuilder.style != null)
                paramBuilder.style.apply(n);
            Notification localNotification = paramStyleApplier.apply(paramBuilder, n);
            if (paramBuilder.style != null)
                paramBuilder.style.addExtras(NotificationCompat.getExtras(localNotification));
            return localNotification;
        }
    }

    /**
     * Adds groupKey, groupAlertBehavior, visibility, publicVersion and headsUpContentView over
     * Api20Impl.
     */
    static class Api21Impl extends Api20Impl {
        @Override
        public Notification build(Builder paramBuilder, StyleApplier paramStyleApplier) {
            Api21Helper.Api21Builder n = new Api21Helper.Api21Builder(paramBuilder.context, paramBuilder.notification, paramBuilder.contentTitle, paramBuilder.contentText, paramBuilder.contentInfo, paramBuilder.tickerView, paramBuilder.number, paramBuilder.contentIntent, paramBuilder.fullScreenIntent, paramBuilder.largeIcon, paramBuilder.progressMax, paramBuilder.progress, paramBuilder.progressIndeterminate, paramBuilder.showWhen, paramBuilder.usesChronometer, paramBuilder.priority, paramBuilder.subText, paramBuilder.ongoing, paramBuilder.groupKey, paramBuilder.people, paramBuilder.extras, paramBuilder.groupAlertBehavior, paramBuilder.visibility, paramBuilder.publicVersion, paramBuilder.category, paramBuilder.groupSummary, paramBuilder.shortcutId, paramBuilder.contentView, paramBuilder.bigContentView, paramBuilder.headsUpContentView, paramBuilder.color);
            NotificationCompat.addActions(n, paramBuilder.actions);
            if (paramBuilder.style != null)
                paramBuilder.style.apply(n);
            Notification localNotification = paramStyleApplier.apply(paramBuilder, n);
            if (paramBuilder.style != null)
                paramBuilder.style.addExtras(NotificationCompat.getExtras(localNotification));
            return localNotification;
        }
    }

    /**
     * Passes Api19Impl's fields plus color.
     */
    static class Api20Impl extends Api19Impl {
        @Override
        public Notification build(Builder paramBuilder, StyleApplier paramStyleApplier) {
            Api20Helper.Api20Builder n = new Api20Helper.Api20Builder(paramBuilder.context, paramBuilder.notification, paramBuilder.contentTitle, paramBuilder.contentText, paramBuilder.contentInfo, paramBuilder.tickerView, paramBuilder.number, paramBuilder.contentIntent, paramBuilder.fullScreenIntent, paramBuilder.largeIcon, paramBuilder.progressMax, paramBuilder.progress, paramBuilder.progressIndeterminate, paramBuilder.showWhen, paramBuilder.usesChronometer, paramBuilder.priority, paramBuilder.subText, paramBuilder.ongoing, paramBuilder.people, paramBuilder.extras, paramBuilder.category, paramBuilder.groupSummary, paramBuilder.shortcutId, paramBuilder.contentView, paramBuilder.bigContentView, paramBuilder.color);
            NotificationCompat.addActions(n, paramBuilder.actions);
            if (paramBuilder.style != null)
                paramBuilder.style.apply(n);
            Notification localNotification = paramStyleApplier.apply(paramBuilder, n);
            if (paramBuilder.style != null)
                paramBuilder.style.addExtras(NotificationCompat.getExtras(localNotification));
            return localNotification;
        }
    }

    /**
     * Adds showWhen and people over Api16Impl.
     */
    static class Api19Impl extends Api16Impl {
        @Override
        public Notification build(NotificationCompat.Builder paramBuilder, StyleApplier paramStyleApplier) {
            Api19Helper.Api19Builder n = new Api19Helper.Api19Builder(paramBuilder.context, paramBuilder.notification, paramBuilder.contentTitle, paramBuilder.contentText, paramBuilder.contentInfo, paramBuilder.tickerView, paramBuilder.number, paramBuilder.contentIntent, paramBuilder.fullScreenIntent, paramBuilder.largeIcon, paramBuilder.progressMax, paramBuilder.progress, paramBuilder.progressIndeterminate, paramBuilder.showWhen, paramBuilder.usesChronometer, paramBuilder.priority, paramBuilder.subText, paramBuilder.ongoing, paramBuilder.people, paramBuilder.extras, paramBuilder.category, paramBuilder.groupSummary, paramBuilder.shortcutId, paramBuilder.contentView, paramBuilder.bigContentView);
            NotificationCompat.addActions(n, paramBuilder.actions);
            if (paramBuilder.style != null)
                paramBuilder.style.apply(n);
            return paramStyleApplier.apply(paramBuilder, n);
        }
    }

    /**
     * First level to use a version-specific builder: it adds chronometer use, priority, subText,
     * ongoing, extras, category, group summary, shortcut id and the custom views to the basic
     * fields.
     */
    static class Api16Impl extends BaseImpl {
        @Override
        public Notification build(NotificationCompat.Builder paramBuilder, StyleApplier paramStyleApplier) {
            Api16Helper.Api16Builder n = new Api16Helper.Api16Builder(paramBuilder.context, paramBuilder.notification, paramBuilder.contentTitle, paramBuilder.contentText, paramBuilder.contentInfo, paramBuilder.tickerView, paramBuilder.number, paramBuilder.contentIntent, paramBuilder.fullScreenIntent, paramBuilder.largeIcon, paramBuilder.progressMax, paramBuilder.progress, paramBuilder.progressIndeterminate, paramBuilder.usesChronometer, paramBuilder.priority, paramBuilder.subText, paramBuilder.ongoing, paramBuilder.extras, paramBuilder.category, paramBuilder.groupSummary, paramBuilder.shortcutId, paramBuilder.contentView, paramBuilder.bigContentView);
            NotificationCompat.addActions(n, paramBuilder.actions);
            if (paramBuilder.style != null)
                paramBuilder.style.apply(n);
            Notification localNotification = paramStyleApplier.apply(paramBuilder, n);
            if (paramBuilder.style != null) {
                // getExtras can return null, so addExtras runs only with a real Bundle.
                Bundle localBundle = NotificationCompat.getExtras(localNotification);
                if (localBundle != null)
                    paramBuilder.style.addExtras(localBundle);
            }
            return localNotification;
        }
    }

    /**
     * Fallback below SDK 16: only the basic fields reach the platform builder, and neither actions
     * nor style.apply are used; StyleApplier still applies the style's content view.
     */
    static class BaseImpl implements Impl {
        @Override
        public Notification build(Builder paramBuilder, StyleApplier paramStyleApplier) {
            return paramStyleApplier.apply(paramBuilder, new BaseNotificationBuilder(paramBuilder.context, paramBuilder.notification, paramBuilder.contentTitle, paramBuilder.contentText, paramBuilder.contentInfo, paramBuilder.tickerView, paramBuilder.number, paramBuilder.contentIntent, paramBuilder.fullScreenIntent, paramBuilder.largeIcon, paramBuilder.progressMax, paramBuilder.progress, paramBuilder.progressIndeterminate));
        }

        /**
         * Wraps a platform Notification.Builder filled from the Builder's Notification and its
         * basic fields.
         */
        public static class BaseNotificationBuilder implements NotificationBuilder {
            private android.app.Notification.Builder builder;

            BaseNotificationBuilder(Context paramContext, Notification paramNotification, CharSequence paramCharSequence1, CharSequence paramCharSequence2, CharSequence paramCharSequence3, RemoteViews paramRemoteViews, int paramInt1, PendingIntent paramPendingIntent1, PendingIntent paramPendingIntent2, Bitmap paramBitmap, int paramInt2, int paramInt3, boolean paramBoolean) {
                // Flag bits become builder calls: 0x2 ongoing, 0x8 alert once, 0x10 auto-cancel,
                // and 0x80 is the high-priority argument of setFullScreenIntent; flags 0x12, for
                // example, give ongoing and auto-cancel.
                this.builder = new android.app.Notification.Builder(paramContext).setWhen(paramNotification.when).setSmallIcon(paramNotification.icon, paramNotification.iconLevel).setContent(paramNotification.contentView).setTicker(paramNotification.tickerText, paramRemoteViews).setSound(paramNotification.sound, paramNotification.audioStreamType).setVibrate(paramNotification.vibrate).setLights(paramNotification.ledARGB, paramNotification.ledOnMS, paramNotification.ledOffMS).setOngoing((0x2 & paramNotification.flags) != 0).setOnlyAlertOnce((0x8 & paramNotification.flags) != 0).setAutoCancel((0x10 & paramNotification.flags) != 0).setDefaults(paramNotification.defaults).setContentTitle(paramCharSequence1).setContentText(paramCharSequence2).setContentInfo(paramCharSequence3).setContentIntent(paramPendingIntent1).setDeleteIntent(paramNotification.deleteIntent).setFullScreenIntent(paramPendingIntent2, (0x80 & paramNotification.flags) != 0).setLargeIcon(paramBitmap).setNumber(paramInt1).setProgress(paramInt2, paramInt3, paramBoolean);
            }

            @Override
            public android.app.Notification.Builder getBuilder() {
                return this.builder;
            }

            @Override
            public Notification build() {
                // Uses getNotification() because the platform build() method needs API 16.
                return this.builder.getNotification();
            }
        }
    }

    /**
     * Final step shared by all Impls: it builds the notification, then overrides its custom views
     * with those the style makes.
     */
    public static class StyleApplier {
        protected StyleApplier() {
        }

        public Notification apply(Builder paramBuilder, NotificationBuilder paramNotificationBuilder) {
            RemoteViews contentView = null;
            if (paramBuilder.style != null)
                contentView = paramBuilder.style.makeContentView(paramNotificationBuilder);
            Notification localNotification = paramNotificationBuilder.build();
            // Content view priority: the style's view, else the Builder's contentView, else
            // whatever the platform builder set.
            if (contentView != null) {
                localNotification.contentView = contentView;
            } else if (paramBuilder.contentView != null) {
                localNotification.contentView = paramBuilder.contentView;
            }
            // Big and heads-up views come only from the style, and only at SDK 16 and 21 or higher
            // respectively; a null result leaves the built view in place.
            if ((Build.VERSION.SDK_INT >= 16) && (paramBuilder.style != null)) {
                contentView = paramBuilder.style.makeBigContentView(paramNotificationBuilder);
                if (contentView != null)
                    localNotification.bigContentView = contentView;
            }
            if ((Build.VERSION.SDK_INT >= 21) && (paramBuilder.style != null)) {
                contentView = paramBuilder.style.makeHeadsUpContentView(paramNotificationBuilder);
                if (contentView != null)
                    localNotification.headsUpContentView = contentView;
            }
            return localNotification;
        }
    }

    /**
     * Strategy that turns a Builder and a StyleApplier into a Notification, with one
     * implementation per SDK range.
     */
    interface Impl {
        Notification build(Builder paramBuilder, StyleApplier paramStyleApplier);
    }

}
