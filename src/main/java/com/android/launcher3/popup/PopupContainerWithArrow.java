package com.android.launcher3.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.DragLayer;
import com.android.launcher3.Launcher;

/**
 * The popup that opens from an icon over the launcher's drag layer (shortcuts and notification
 * rows). At most one is open; a row that launches something closes it.
 */
public class PopupContainerWithArrow extends LinearLayout {
    private static final int CLOSE_DURATION = 150;

    public PopupContainerWithArrow(Context context) {
        super(context);
    }

    public PopupContainerWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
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
