package com.android.launcher3.popup;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.DragLayer;
import com.android.launcher3.Launcher;
import com.qualemex.launcher.notificationlistener.NotificationListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.launcher.ActivityPopupRegistry;
import app.launcher.BadgePrefs;
import app.launcher.DataItem;
import app.launcher.ErrorLogger;
import app.launcher.IconCache;
import app.launcher.LauncherPrefs;
import app.launcher.NotificationItem;
import app.launcher.PackageUser;
import app.launcher.QuickMenuItems;
import app.launcher.SesameIntegrationPrefs;
import app.launcher.SesameSearch;
import app.launcher.ShortcutAction;

/**
 * The popup that opens from an icon over the launcher's drag layer (actions, notification
 * rows, Sesame's links into the app). At most one is open; a row that launches something closes
 * it. It is registered with ActivityPopupRegistry, through which the rows' click listeners close
 * it.
 */
public class PopupContainerWithArrow extends LinearLayout implements ActivityPopupRegistry.DismissCallback {
    private static final int CLOSE_DURATION = 150;

    public PopupContainerWithArrow(Context context) {
        super(context);
    }

    public PopupContainerWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens the popup for the long-pressed view (a home-screen or dock item): one row for each
     * action that offers itself for the view's item. Returns null, and opens nothing, when none
     * does.
     */
    public static PopupContainerWithArrow showForIcon(final Launcher launcher, final View icon) {
        if (!(icon.getTag() instanceof IconCache)) {
            return null;
        }
        final IconCache item = (IconCache) icon.getTag();
        final PopupContainerWithArrow popup = new PopupContainerWithArrow(launcher);
        popup.setOrientation(VERTICAL);
        final float density = launcher.getResources().getDisplayMetrics().density;
        final GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        popup.setBackground(background);
        popup.setElevation(8 * density);
        // Entries of the same label stand for one action: the first offered wins.
        final HashSet<String> labels = new HashSet<>();
        for (ShortcutAction action : actions()) {
            final OnClickListener click = action.createClickListener(launcher, icon, item);
            final String label = action.getLabel(launcher);
            if (click == null || !labels.add(label)) {
                continue;
            }
            final TextView row = new TextView(launcher);
            row.setText(label);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.setTextColor(0xDE000000);
            row.setGravity(Gravity.CENTER_VERTICAL);
            final int padding = Math.round(12 * density);
            row.setPadding(padding, padding, 2 * padding, padding);
            final Drawable drawable = action.getIcon(launcher, android.R.attr.textColorSecondaryInverse);
            final int size = Math.round(24 * density);
            drawable.setBounds(0, 0, size, size);
            row.setCompoundDrawablesRelative(drawable, null, null, null);
            row.setCompoundDrawablePadding(padding);
            row.setOnClickListener(click);
            row.setOnLongClickListener(action.createLongClickListener(launcher, icon, item));
            popup.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        popup.addNotifications(launcher, item);
        popup.addSesameLinks(launcher, item);
        if (popup.getChildCount() == 0) {
            return null;
        }
        ActivityPopupRegistry.register(launcher, popup);
        popup.showAbove(launcher.getDragLayer(), icon);
        return popup;
    }

    /**
     * A row for each notification the app of the item has posted, while unread badges are on
     * (the notification listener connected); a tap sends the notification's content intent.
     */
    private void addNotifications(final Launcher launcher, final IconCache item) {
        final NotificationListener listener = NotificationListener.getInstance();
        final ComponentName component = item.getComponentName();
        if (!BadgePrefs.DEFAULT.unreadCountEnabled || listener == null || component == null) {
            return;
        }
        final StatusBarNotification[] active = listener.getActiveNotifications();
        if (active == null) {
            return;
        }
        final PackageUser app = new PackageUser(component.getPackageName(), item.user);
        final float density = launcher.getResources().getDisplayMetrics().density;
        for (StatusBarNotification sbn : active) {
            if (!app.equals(listener.getNotificationKey(sbn))) {
                continue;
            }
            final NotificationItem notification = new NotificationItem(launcher, sbn);
            final TextView row = new TextView(launcher);
            row.setText(TextUtils.isEmpty(notification.text) ? notification.title
                    : TextUtils.concat(notification.title, "\n", notification.text));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.setTextColor(0xDE000000);
            row.setGravity(Gravity.CENTER_VERTICAL);
            final int padding = Math.round(12 * density);
            row.setPadding(padding, padding, 2 * padding, padding);
            final Drawable drawable = notification.getIcon(launcher, Color.WHITE);
            final int size = Math.round(24 * density);
            drawable.setBounds(0, 0, size, size);
            row.setCompoundDrawablesRelative(drawable, null, null, null);
            row.setCompoundDrawablePadding(padding);
            row.setOnClickListener(notification);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * With Sesame shortcuts in icon menus on and Sesame allowing the integration, a row for each
     * of Sesame's links into the item's app, with the link's icon; a tap starts the link and
     * closes the popup.
     */
    private void addSesameLinks(final Launcher launcher, final IconCache item) {
        final ComponentName component = item.getComponentName();
        if (!LauncherPrefs.getInstance().sesameShortcutMenu.get() || component == null
                || !SesameIntegrationPrefs.isIntegrationEnabled(launcher)) {
            return;
        }
        final float density = launcher.getResources().getDisplayMetrics().density;
        for (final DataItem link : SesameSearch.links(launcher, component.getPackageName())) {
            final TextView row = new TextView(launcher);
            row.setText(link.name);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.setTextColor(0xDE000000);
            row.setGravity(Gravity.CENTER_VERTICAL);
            final int padding = Math.round(12 * density);
            row.setPadding(padding, padding, 2 * padding, padding);
            final Drawable icon = loadIcon(launcher, link.uri);
            if (icon != null) {
                final int size = Math.round(24 * density);
                icon.setBounds(0, 0, size, size);
                row.setCompoundDrawablesRelative(icon, null, null, null);
                row.setCompoundDrawablePadding(padding);
            }
            row.setOnClickListener(v -> {
                launcher.startActivity(link.intent);
                ActivityPopupRegistry.dismissAll(launcher);
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** The picture at the link's icon Uri, or null when it can't be read (a web Uri among them). */
    private static Drawable loadIcon(final Context context, final Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return Drawable.createFromStream(in, uri.toString());
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * The actions a popup may list: the ones of ShortcutAction, then each quick-menu action;
     * each decides for itself whether it applies to an item.
     */
    private static List<ShortcutAction> actions() {
        final ArrayList<ShortcutAction> actions = new ArrayList<>();
        actions.add(new ShortcutAction.InfoAction());
        actions.add(new ShortcutAction.WidgetButtonAction());
        actions.add(new ShortcutAction.UninstallAction());
        actions.add(new ShortcutAction.ReplaceAction());
        actions.add(new ShortcutAction.HeightAction());
        actions.add(new ShortcutAction.WidthAction());
        for (QuickMenuItems.QuickMenuAction action : QuickMenuItems.getActions()) {
            actions.add(new ShortcutAction.FromQuickAction(action, action.iconRes));
        }
        return actions;
    }

    /**
     * Puts the popup in the drag layer above the icon, or below it where there is no room above,
     * centred on it and kept inside the layer.
     */
    private void showAbove(final DragLayer dragLayer, final View icon) {
        measure(MeasureSpec.makeMeasureSpec(dragLayer.getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(dragLayer.getHeight(), MeasureSpec.AT_MOST));
        final int[] iconPos = new int[2];
        final int[] layerPos = new int[2];
        icon.getLocationInWindow(iconPos);
        dragLayer.getLocationInWindow(layerPos);
        final int iconLeft = iconPos[0] - layerPos[0];
        final int iconTop = iconPos[1] - layerPos[1];
        final int left = Math.max(0, Math.min(dragLayer.getWidth() - getMeasuredWidth(),
                iconLeft + (icon.getWidth() - getMeasuredWidth()) / 2));
        final int top = iconTop - getMeasuredHeight() >= 0 ? iconTop - getMeasuredHeight()
                : Math.min(iconTop + icon.getHeight(), Math.max(0, dragLayer.getHeight() - getMeasuredHeight()));
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = left;
        lp.topMargin = top;
        dragLayer.addView(this, lp);
    }

    /** A touch that goes down outside the open popup closes it. */
    public static void closeOnTouchOutside(final DragLayer dragLayer, final MotionEvent ev) {
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            final View child = dragLayer.getChildAt(i);
            if (child instanceof PopupContainerWithArrow && (ev.getX() < child.getLeft()
                    || ev.getX() >= child.getRight() || ev.getY() < child.getTop() || ev.getY() >= child.getBottom())) {
                ((PopupContainerWithArrow) child).close(true);
            }
        }
    }

    /** Closed through ActivityPopupRegistry, as when a row's action runs or another popup opens. */
    @Override
    public void onDismiss() {
        close(false);
    }

    /**
     * The popup open over the launcher, or null when none is.
     */
    public static PopupContainerWithArrow getOpen(final Launcher launcher) {
        final DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return null;
        }
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            final View child = dragLayer.getChildAt(i);
            if (child instanceof PopupContainerWithArrow) {
                return (PopupContainerWithArrow) child;
            }
        }
        return null;
    }

    /**
     * Removes the popup from the drag layer, after a short fade when animate is true.
     */
    public void close(final boolean animate) {
        ActivityPopupRegistry.unregister(getContext(), this);
        if (animate && isAttachedToWindow()) {
            animate().alpha(0f).setDuration(CLOSE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    removeFromParent();
                }
            });
        } else {
            removeFromParent();
        }
    }

    private void removeFromParent() {
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
