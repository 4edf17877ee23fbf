package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import app.launcher.BadgeArt;
import app.launcher.BadgeManager;
import app.launcher.BadgePrefs;
import app.launcher.BadgeTarget;
import app.launcher.BadgeUtils;
import app.launcher.BitmapIconDrawable;
import app.launcher.CellIconSpecs;
import app.launcher.IconCache;
import app.launcher.ShortcutItemInfo;
import rx.Subscription;

/**
 * An icon with its label below, as the home screen, dock, folders and drawer show items. The icon
 * is the top compound drawable, sized by the cell icon specs of its container. With unread counts
 * on, a badge over a corner of the icon shows the app's notifications.
 */
public class BubbleTextView extends TextView implements BadgeTarget {
    /** Set while the icon's item is being dragged: the icon stays in place but is not shown. */
    public static final int STATE_DRAG_SOURCE = 1;

    /** Transient visual states (STATE_ bits), cleared by resetState(). */
    protected int stateFlags;
    private Drawable icon;
    private int iconSizePx;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iconSizePx = Math.round(48 * context.getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setIncludeFontPadding(false);
        setFocusable(true);
    }

    /** Shows the item's icon and title, and keeps the item as the tag that clicks act on. */
    public void applyFromShortcutInfo(ShortcutItemInfo info) {
        if (info.iconBitmap != null) {
            setIcon(new BitmapIconDrawable(info.iconBitmap));
        }
        setText(info.title);
        setContentDescription(info.title);
        setTag(info);
    }

    /**
     * Takes the icon size and label look that the container's settings give: size, colour,
     * shadow, font and whether the label shows at all.
     */
    public void applyIconSpecs(CellIconSpecs specs) {
        if (specs.iconSizePx > 0) {
            iconSizePx = specs.iconSizePx;
        }
        if (specs.iconTextSizePx > 0) {
            setTextSizePx(specs.iconTextSizePx);
        }
        setCompoundDrawablePadding(specs.iconDrawablePaddingPx);
        if (!TextUtils.isEmpty(specs.iconFontFamily)) {
            setTypeface(Typeface.create(specs.iconFontFamily, Typeface.NORMAL));
        }
        setSingleLine(specs.iconTextSingleLine);
        if (!specs.iconTextSingleLine) {
            setMaxLines(2);
        }
        setAllCaps(specs.iconTextAllCaps);
        // A hidden label keeps its view, so taps and long presses still reach the icon.
        setTextColor(specs.iconTextVisible ? specs.iconTextColor : Color.TRANSPARENT);
        setShadowLayer(specs.iconTextVisible && specs.iconTextShadow
                ? 2 * getResources().getDisplayMetrics().density : 0, 0, 1, 0xAA000000);
        // The icon shown, whether handed in through setIcon or as the top compound drawable.
        final Drawable shown = getCompoundDrawables()[1];
        if (shown != null) {
            setIcon(shown);
        }
    }

    /** Centres the icon and its label together in the height the cell gives. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            final int content = (icon != null ? iconSizePx + getCompoundDrawablePadding() : 0) + getLineHeight();
            final int top = Math.max(0, (MeasureSpec.getSize(heightMeasureSpec) - content) / 2);
            if (top != getPaddingTop()) {
                setPadding(getPaddingLeft(), top, getPaddingRight(), 0);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTextSizePx(float sizePx) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    /** Shows the drawable as the icon, at the icon size of the container. */
    public void setIcon(Drawable drawable) {
        icon = drawable;
        if (drawable != null) {
            drawable.setBounds(0, 0, iconSizePx, iconSizePx);
        }
        setCompoundDrawables(null, drawable, null, null);
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getIconSize() {
        return iconSizePx;
    }

    /** Hides the icon while its item is dragged, or shows it again. */
    public void setDragSource(boolean dragging) {
        if (dragging) {
            stateFlags |= STATE_DRAG_SOURCE;
        } else {
            stateFlags &= ~STATE_DRAG_SOURCE;
        }
        setVisibility(dragging ? INVISIBLE : VISIBLE);
    }

    /** Drops transient states, as when a recycled view is bound to another item. */
    public void resetState() {
        stateFlags = 0;
        setPressed(false);
        setVisibility(VISIBLE);
        setAlpha(1f);
    }

    // Notification badge

    private Subscription badgeChanges;

    /** Notifications come and go while the icon shows: each change redraws it. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        badgeChanges = BadgeManager.getInstance().getChanges().subscribe(key -> invalidate());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (badgeChanges != null) {
            badgeChanges.unsubscribe();
            badgeChanges = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!BadgePrefs.DEFAULT.unreadCountEnabled || icon == null || (stateFlags & STATE_DRAG_SOURCE) != 0) {
            return;
        }
        final BadgeArt art = BadgeManager.getInstance().getBadgeArt(getBadgeCount());
        if (art != null && art.canDraw(this)) {
            art.draw(this, canvas);
        }
    }

    /** The notifications of the app the item starts, in its profile. */
    protected int getBadgeCount() {
        final Object tag = getTag();
        final ComponentName component = tag instanceof IconCache ? ((IconCache) tag).getComponentName() : null;
        return component == null ? 0
                : BadgeManager.getInstance().getCount(component.getPackageName(), ((IconCache) tag).user);
    }

    @Override
    public int getUnreadCountStyleSizeDp() {
        return BadgeUtils.getSizeDp(BadgePrefs.DEFAULT.unreadCountBadgeStyle);
    }

    /**
     * The badge sits inside the corner of the icon that the unread count position names; the
     * icon is the top drawable, centred across the view below its top padding.
     */
    @Override
    public float[] adjustRadii(float[] out, int radius, int padding, int size) {
        final Rect bounds = icon.getBounds();
        final int left = getScrollX() + getCompoundPaddingLeft()
                + (getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight() - bounds.width()) / 2;
        final int top = getScrollY() + getPaddingTop();
        final BadgePrefs.SettingsTypes.BadgePosition position = BadgePrefs.DEFAULT.unreadCountPosition;
        out[0] = position.isRight() ? left + bounds.width() - radius : left + radius;
        out[1] = position.isTop() ? top + radius : top + bounds.height() - radius;
        return out;
    }
}
