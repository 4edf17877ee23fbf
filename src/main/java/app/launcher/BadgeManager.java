package app.launcher;

import android.app.Notification;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.util.ArrayMap;
import android.util.Pair;
import android.util.SparseArray;

import com.qualemex.launcher.notificationlistener.NotificationListener;
import com.qualemex.notifier.widget.ShadowedBadgeArt;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * The notification badges of the apps: how many notifications each app of each profile shows,
 * kept up to date from the notification listener. Icons draw their badge from it, and support
 * reports print it.
 */
public final class BadgeManager {
    private static BadgeManager instance;

    private final ArrayMap<PackageUser, Integer> counts = new ArrayMap<>();
    private final PublishSubject<PackageUser> changes = PublishSubject.create();
    /**
     * The badge art of each count, made once for the style and provider in {@link #artStyle}:
     * drawing a badge on every frame then only copies a prepared bitmap.
     */
    private final SparseArray<BadgeArt> arts = new SparseArray<>();
    private String artStyle;

    private BadgeManager() {
        final Action1<Pair<PackageUser, List<NotificationContent>>> update =
                new Action1<Pair<PackageUser, List<NotificationContent>>>() {
                    @Override
                    public void call(final Pair<PackageUser, List<NotificationContent>> entry) {
                        synchronized (counts) {
                            if (entry.second == null || entry.second.isEmpty()) {
                                counts.remove(entry.first);
                            } else {
                                counts.put(entry.first, entry.second.size());
                            }
                        }
                        changes.onNext(entry.first);
                    }
                };
        // The listener may have been running before this store existed, so it starts from the
        // listener's current notifications and then follows its updates.
        final NotificationListener listener = NotificationListener.getInstance();
        if (listener != null) {
            listener.currentNotifications().subscribe(update);
        }
        NotificationListener.getObservable().subscribe(update);
    }

    public static synchronized BadgeManager getInstance() {
        if (instance == null) {
            instance = new BadgeManager();
        }
        return instance;
    }

    /** The app whose notifications changed, told on the main thread, where icons redraw. */
    public Observable<PackageUser> getChanges() {
        return changes.observeOn(AndroidSchedulers.mainThread());
    }

    /** How many notifications the app's package shows for the profile. */
    public int getCount(final String packageName, final ProfileHandle user) {
        synchronized (counts) {
            final Integer count = counts.get(new PackageUser(packageName, user));
            return count == null ? 0 : count;
        }
    }

    /**
     * The art of a badge of count notifications in the unread count style: a dot with the Dots
     * provider, the number with Counts. Null without notifications, and with the counter app,
     * which draws its own counts.
     */
    public BadgeArt getBadgeArt(final int count) {
        final BadgePrefs.Settings2 prefs = BadgePrefs.DEFAULT;
        if (count <= 0 || prefs.unreadCountProvider == BadgePrefs.SettingsTypes.UnreadProvider.TESLA) {
            return null;
        }
        final boolean dot = prefs.unreadCountProvider == BadgePrefs.SettingsTypes.UnreadProvider.DOTS;
        final String style = prefs.unreadCountBadgeStyle + ":" + dot;
        if (!style.equals(artStyle)) {
            arts.clear();
            artStyle = style;
        }
        final int key = dot ? 1 : count;
        BadgeArt art = arts.get(key);
        if (art == null) {
            art = ShadowedBadgeArt.fromDrawable(countDrawable(dot ? null : String.valueOf(count), prefs.unreadCountBadgeStyle));
            arts.put(key, art);
        }
        return art;
    }

    /**
     * A round badge in the style's background and border colours, with the text in its text
     * colour, or a plain dot when text is null.
     */
    private static ShapeDrawable countDrawable(final String text, final BadgePrefs.SettingsTypes.BadgeStyle style) {
        return new ShapeDrawable(new OvalShape() {
            @Override
            public void draw(final Canvas canvas, final Paint paint) {
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(style.backgroundColor);
                super.draw(canvas, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(getWidth() / 16f);
                paint.setColor(style.borderColor);
                super.draw(canvas, paint);
                if (text != null) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(style.textColor);
                    paint.setTextAlign(Paint.Align.CENTER);
                    // The text takes the style's share of the badge, the padding the rest.
                    paint.setTextSize(getHeight() * style.textSize / (style.textSize + 2f * style.padding));
                    canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
                }
            }
        });
    }

    /**
     * A media player's notification (a MediaStyle notification with its media session) carries
     * no message, so it does not count as unread.
     */
    public static boolean isMusicNotification(final StatusBarNotification sbn) {
        final Notification notification = sbn.getNotification();
        if (Build.VERSION.SDK_INT >= 21 && Notification.CATEGORY_TRANSPORT.equals(notification.category)) {
            return true;
        }
        return notification.extras != null && Build.VERSION.SDK_INT >= 21
                && notification.extras.containsKey(Notification.EXTRA_MEDIA_SESSION);
    }

    /**
     * One "package user: count" line per app with badges.
     */
    public void dump(final Context context, final StringBuilder sb) {
        synchronized (counts) {
            sb.append("Badges: ").append(counts.size()).append('\n');
            for (int i = 0; i < counts.size(); i++) {
                final PackageUser key = counts.keyAt(i);
                sb.append("    ").append(key.packageName).append(' ').append(key.user)
                        .append(": ").append(counts.valueAt(i)).append('\n');
            }
        }
    }
}
