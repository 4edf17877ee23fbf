/*
 * Turns a posted status-bar notification into a popup entry and serves as its click handler. The
 * constructor copies the key, intent and flags, then picks an icon: the large icon unless the
 * badge type asks for the small one, else the small icon with the notification's color as tint,
 * else a per-user fallback bitmap. For media notifications without text, it takes the title,
 * artist and artwork from the app's active media session. onClick fires the content intent,
 * cancels auto-cancel notifications and closes the open popup. getIcon re-tints non-large icons to
 * contrast with a background.
 */
package app.launcher;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.InsetDrawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.qualemex.launcher.notificationlistener.NotificationListener;

public class NotificationItem implements View.OnClickListener {

    public final CharSequence title;
    public final CharSequence text;

    private Drawable icon;
    private int tint;
    /**
     * Set only when the large icon was used; getIcon returns such icons without any tint.
     */
    private boolean iconFromNotification;
    private int badgeIconType;

    public final PackageUser source;
    public final String key;
    public final PendingIntent contentIntent;
    public final boolean dismissable;
    public final boolean autoCancel;

    public NotificationItem(
            Context context,
            StatusBarNotification sbn) {
        source = PackageUser.fromNotification(sbn);

        key = sbn.getKey();
        final Notification notification = sbn.getNotification();
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);

        // The badge type cannot be read before API 26, so this default stays in place there.
        int iconType = 2;
        if (Build.VERSION.SDK_INT >= 26) {
            iconType = notification.getBadgeIconType();
        }
        this.badgeIconType = iconType;

        DrawableProvider iconObj = null;
        // The large icon is tried first unless the notification asks for the small one.
        if (badgeIconType != Notification.BADGE_ICON_SMALL) {
            if (Build.VERSION.SDK_INT >= 23) {
                Icon largeIcon = sbn.getNotification().getLargeIcon();
                if (largeIcon != null) {
                    iconObj = new WrappedIcon(largeIcon);
                }
            } else {
                Bitmap largeIcon = sbn.getNotification().largeIcon;
                if (largeIcon != null) {
                    iconObj = BitmapIcon.create(largeIcon);
                }
            }
        }
        // On the small-icon path, the notification's color is kept as the tint, and getIcon
        // adjusts it later.
        if (iconObj == null) {
            if (Build.VERSION.SDK_INT >= 23) {
                Icon smallIcon = sbn.getNotification().getSmallIcon();
                if (smallIcon != null) {
                    iconObj = new WrappedIcon(smallIcon);
                }
            } else {
                if (sbn.getNotification().icon != 0) {
                    iconObj = ResourceIcon.create(sbn.getPackageName(), sbn.getNotification().icon);
                }
            }

            if (iconObj != null) {
                icon = iconObj.getDrawable(context);
                tint = sbn.getNotification().color;
            }
        } else {
            icon = iconObj.getDrawable(context);
            iconFromNotification = true;
        }

        // If no drawable came out of either icon path, the user's fallback bitmap is used, the
        // badge type becomes none, and tint stays at its default of 0.
        if (icon == null) {
            icon = new BitmapDrawable(
                context.getResources(),
                LauncherAppState.getInstance()
                        .getSettingsCache()
                        .getFallbackIcon(ProfileHandle.of(sbn.getUser()))
            );
            badgeIconType = Notification.BADGE_ICON_NONE;
        }

        contentIntent = notification.contentIntent;
        autoCancel = (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0;
        // Ongoing notifications are marked as not dismissable.
        dismissable = (notification.flags & Notification.FLAG_ONGOING_EVENT) == 0;

        if (TextUtils.isEmpty(title)
                && TextUtils.isEmpty(text)
                && BadgeManager.isMusicNotification(sbn)) {
            // Media notification without text: take title, artist and art from the app's media session.
            Bitmap bm = null;
            // Only the first active session from the notification's own package is used. A session
            // without metadata sets both title and text to null.
            MediaSessionManager msm = (MediaSessionManager)
                    context.getSystemService(Context.MEDIA_SESSION_SERVICE);
            for (MediaController mc :
                    msm.getActiveSessions(NotificationListener.listenerComponent)) {
                if (source.getPackageName().equals(mc.getPackageName())) {
                    MediaMetadata mmd = mc.getMetadata();
                    title = mmd == null ? null : mmd.getString(MediaMetadata.METADATA_KEY_TITLE);

                    CharSequence newText = mmd == null ? null : mmd.getString(MediaMetadata.METADATA_KEY_ARTIST);
                    // Artwork falls back from ART to ALBUM_ART to DISPLAY_ICON, whichever is first
                    // non-null.
                    bm = mmd == null ?
                            null
                            : mmd.getBitmap(MediaMetadata.METADATA_KEY_ART);
                    if (bm == null && mmd != null) bm = mmd.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                    if (bm == null && mmd != null) bm = mmd.getBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON);

                    text = newText;

                    break;
                }
            }
            // Session artwork replaces the icon chosen above, but iconFromNotification keeps its
            // earlier value.
            if (bm != null) icon = new BitmapIconDrawable(bm);
        }
        this.title = title;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        Launcher launcher = Launcher.getLauncher(view .getContext());

        try {
            // On API 23 and later, the launch animates as a clip reveal from the clicked view's
            // bounds.
            if (contentIntent != null && Build.VERSION.SDK_INT >= 23) {
                Bundle options = ActivityOptions.makeClipRevealAnimation(
                        view, 0, 0, view.getWidth(), view.getHeight())
                        .toBundle();
                contentIntent.send(null, 0, null, null, null, null, options);
            } else if (contentIntent != null) {
                contentIntent.send(null, 0, null, null, null, null);
            }
        } catch (PendingIntent.CanceledException ex) {
            ErrorLogger.log(ex);
        }

        if (autoCancel) {
            launcher.getPopupDataProvider().cancelNotification(key);
        }

        PopupContainerWithArrow.getOpen(launcher).close(true);
    }

    /**
     * The contrasting color is written back into the tint field, so each call starts from the
     * color the previous call produced.
     */
    public Drawable getIcon(Context context, int color) {
        Drawable icon;
        if (iconFromNotification) {
            return this.icon;
        } else {
            tint = ContrastColorUtils.getContrastingColor(context, tint, color);
        }

        // Non-square icons are inset into a square of the larger side. For example, 24x15 gives
        // size 24, horizontal padding 0, 4 on top and 24-15-4=5 at the bottom, so odd differences
        // put the extra pixel at the bottom or right.
        if (this.icon.getIntrinsicWidth() != this.icon.getIntrinsicHeight()) {
            int size = Math.max(this.icon.getIntrinsicHeight(), this.icon.getIntrinsicWidth());
            final int horizontalPadding =
                    (size - this.icon.getIntrinsicWidth()) / 2;
            final int verticalPadding =
                    (size - this.icon.getIntrinsicHeight()) / 2;
            icon = new InsetDrawable(this.icon.mutate(), horizontalPadding, verticalPadding,
                    size - this.icon.getIntrinsicWidth() - horizontalPadding,
                    size - this.icon.getIntrinsicHeight() - verticalPadding );
        } else {
            // Mutating first keeps the tint from changing other drawables that share this one's
            // state.
            icon = this.icon.mutate();
        }
        // Clearing the tint list lets the single tint color below take effect.
        icon.setTintList(null);
        icon.setTint(tint);
        return icon;
    }
}
