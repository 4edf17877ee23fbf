/*
 * Draws one app entry in the drawer as an icon bitmap plus title, sized from the current
 * DynamicGrid. The constructor builds a single reusable bitmap drawable and sets text size and
 * icon specs. bindAppInfo refills that drawable and a fixed label buffer from an AppItem while the
 * layoutEnabled flag blocks layout and redraw requests, which requestLayout and invalidate check.
 * reset clears the bitmap and listeners so the view can be bound again.
 */
package com.qualemex.launcher.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.launcher3.BubbleTextView;

import app.launcher.AppIconView;
import app.launcher.AppItem;
import app.launcher.BitmapIconDrawable;
import app.launcher.DynamicGrid;
import app.launcher.ItemDisplay;
import app.launcher.LauncherAppState;

public class PagedViewAppIcon extends BubbleTextView implements AppIconView {
    private BitmapIconDrawable iconDrawable;
    /**
     * Reusable label buffer of 32 chars; longer titles are cut to their first 32 characters.
     */
    private char[] labelChars;
    private int labelLength;
    /**
     * False only while bindAppInfo is changing the view; requestLayout and invalidate are ignored
     * during that window.
     */
    private boolean layoutEnabled;

    public PagedViewAppIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewAppIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.labelChars = new char[32];
        this.labelLength = 0;
        this.layoutEnabled = true;
        DynamicGrid grid = LauncherAppState.getInstance().getGridHolder().getGrid();
        setTextSizePx(grid.iconTextSizePx);
        // One drawable per view, refilled on each bind rather than replaced; its bounds are a
        // square of iconSizePx.
        this.iconDrawable = new BitmapIconDrawable(null);
        this.iconDrawable.setFilterBitmap(true);
        this.iconDrawable.setBounds(0, 0, grid.iconSizePx, grid.iconSizePx);
        setIcon(this.iconDrawable);
        applyIconSpecs(LauncherAppState.getInstance().getGridHolder().getGrid().drawerIconSpecs);
    }

    @Override
    public void bindAppInfo(ItemDisplay info) {
        resetState();
        stateFlags = 0;
        // The cast assumes an AppItem; any other ItemDisplay type throws ClassCastException.
        AppItem item = (AppItem) info;
        // Batches the bitmap, state, text and tag changes, each of which would otherwise request
        // its own layout or redraw; the finally block re-enables them even if a setter throws.
        this.layoutEnabled = false;
        try {
            this.iconDrawable.setBitmap(item.iconBitmap);
            this.iconDrawable.setIconState(item.getIconState());
            CharSequence charSequence = item.title;
            if (charSequence == null) {
                charSequence = "";
            }
            // Example: a 40-character title gives length = min(40, 32) = 32; a null title becomes
            // "", so length is 0 and the copy loop does not run.
            int length = Math.min(charSequence.length(), this.labelChars.length);
            char label[] = this.labelChars;
            for (int i = 0; i < length; i++) {
                label[i] = item.title.charAt(i);
            }
            this.labelLength = length;
            // Passing the length shows only the filled prefix, so leftover characters from a
            // longer earlier title are not displayed.
            setText(label, 0, length);
            setContentDescription(item.contentDescription);
            setTag(item);
        } finally {
            this.layoutEnabled = true;
        }
    }

    public void reset() {
        this.iconDrawable.setBitmap((Bitmap) null);
        resetState();
        setOnClickListener(null);
        setOnLongClickListener(null);
    }

    @Override
    public void requestLayout() {
        if (this.layoutEnabled) {
            super.requestLayout();
        }
    }

    @Override
    public void invalidate() {
        if (this.layoutEnabled) {
            super.invalidate();
        }
    }
}
