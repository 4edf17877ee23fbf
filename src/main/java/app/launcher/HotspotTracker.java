/*
 * Creates HotspotDrawables and remembers them in a weak-keyed map, so a drawable nothing else
 * references drops out without explicit removal. updateHotspots is meant to receive touch events.
 * For each tracked drawable whose callback is a View, it subtracts that view's window location
 * from the event coordinates and sets the hotspot. For seek bars it first narrows the hotspot
 * bounds to the thumb, and for compound buttons to a square. The last x coordinate is kept for
 * getLastTouchX.
 */
package app.launcher;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsSeekBar;
import android.widget.CompoundButton;

import java.util.WeakHashMap;

/**
 * Sets the ripple hotspot on view {@link HotspotDrawable}s for touch feedback.
 */
public class HotspotTracker {
    /**
     * Only the keys matter; each value is always true.
     */
    private WeakHashMap<HotspotDrawable, Boolean> hotspotDrawables =
            new WeakHashMap<HotspotDrawable, Boolean>();
    /**
     * Reused for every view's getLocationInWindow call instead of allocating per event.
     */
    private final int[] location = new int[2];
    private float lastTouchX;

    public HotspotDrawable newHotspotDrawable(ColorStateList stateList,
            LayeredStateDrawable.ColorStateEntry[] stateDrawables, Resources res,
            Resources.Theme themes) {
        final HotspotDrawable drawable = HotspotDrawable.create(stateList, stateDrawables, res,
                themes);
        hotspotDrawables.put(drawable, true);
        return drawable;
    }

    public void updateHotspots(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        lastTouchX = x;
        final int[] location = this.location;
        for (HotspotDrawable drawable : hotspotDrawables.keySet()) {
            Drawable.Callback callback = drawable.getCallback();
            // Skips drawables whose callback is not a View, since there is no view position to
            // offset by.
            if (callback == null || !(callback instanceof View)) {
                continue;
            }
            final View view = (View) callback;
            view.getLocationInWindow(location);
            if (view instanceof AbsSeekBar){
                AbsSeekBar seekBar = (AbsSeekBar)view;
                // get the minThumbPos and maxThumbPos
                final int minThumbPos = 0;
                // The track width inside the horizontal padding.
                final int maxThumbPos = seekBar.getWidth() - seekBar.getPaddingLeft() -
                        seekBar.getPaddingRight();
                // get the current progress in [0, 1] range
                final float progressPercent = seekBar.getMax() > 0 ?
                        seekBar.getProgress() / (float) seekBar.getMax() : 0;
                // get the thumb drawable size
                final Drawable thumb = seekBar.getThumb();
                final int thumbW = thumb.getIntrinsicWidth();
                final int thumbH = thumb.getIntrinsicHeight();
                // based on above values (progress, min and max thumb pos) get the new thumb pos
                int thumbPos = (int) (progressPercent *
                        (maxThumbPos - minThumbPos - thumbW + seekBar.getThumbOffset() * 2)
                        + 0.5f);
                int top = thumb.getBounds().top;
                int bottom = thumb.getBounds().bottom;
                thumbPos += view.getPaddingLeft() - seekBar.getThumbOffset();
                top += view.getPaddingTop();
                bottom += view.getPaddingTop();
                // A radius of half the view height rounds the hotspot ends.
                drawable.setCornerRadius(view.getHeight()/2);
                drawable.setHotspotBounds(thumbPos, top, thumbW + thumbPos, bottom);
            } else if (view instanceof CompoundButton) {
                CompoundButton compoundButton = (CompoundButton) view;
                // Bounds form a square at the left edge with side min(width, height); a 120×48
                // button gets (0, 0, 48, 48).
                int min = Math.min(compoundButton.getWidth(), compoundButton.getHeight());
                int left = 0 + 0;
                int right = min + 0;
                drawable.setHotspotBounds(left, 0, right, min + 0);
                drawable.setCornerRadius(view.getHeight()/2);
            }
            // Every view type gets the hotspot set, even when its bounds were left unchanged.
            drawable.setHotspot(x - location[0], y - location[1]);
        }
    }

    public float getLastTouchX() {
        return lastTouchX;
    }
}
