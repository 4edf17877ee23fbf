/*
 * Pushes window insets down to its children. Children implementing CircularReveal receive the
 * inset rectangle itself, while every other child has the enabled sides added to its margins.
 * lastInsets keeps the last applied rectangle, so later calls shift margins only by the change,
 * and views added afterwards start from the current insets.
 */
package com.qualemex.launcher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.launcher.CircularReveal;
import com.qualemex.launcher.R;

/**
 * FrameLayout that passes insets on to its children, either directly or as margins.
 */
public class InsettableFrameLayout extends FrameLayout implements CircularReveal {
    private static final int FLAG_LEFT = 1;
    private static final int FLAG_TOP = 2;
    private static final int FLAG_RIGHT = 4;
    private static final int FLAG_BOTTOM = 8;
    /**
     * Each side is tested by ANDing this mask with its own single-bit FLAG_ constant.
     */
    private int insetFlags = 0;
    private Rect lastInsets = new Rect();

    public InsettableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.InsettableFrameLayout,
                0, 0);
        // Defaults to 15, the OR of all four FLAG_ values, so every side is inset unless the
        // attribute limits it.
        insetFlags = a.getInt(0, 15);
        a.recycle();
    }

    @Override
    public void setInsets(Rect insets) {
        final int N = getChildCount();
        for(int i=0;i<N;i++) {
            final View v = getChildAt(i);
            if (v instanceof CircularReveal) {
                final CircularReveal circularReveal = (CircularReveal) v;
                circularReveal.setInsets(insets);
            } else {
                // Children that are not CircularReveal must carry MarginLayoutParams, otherwise
                // this cast throws.
                final MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();

                if ((insetFlags & FLAG_LEFT) != 0) {
                    // Adding only the difference keeps margins from piling up. A top inset going
                    // from 0 to 24 adds 24, and then going from 24 to 10 subtracts 14.
                    lp.leftMargin += insets.left - lastInsets.left;
                }
                if ((insetFlags & FLAG_TOP) != 0) {
                    lp.topMargin += insets.top - lastInsets.top;
                }
                if ((insetFlags & FLAG_RIGHT) != 0) {
                    lp.rightMargin += insets.right - lastInsets.right;
                }

                if ((insetFlags & FLAG_BOTTOM) != 0) {
                    lp.bottomMargin += insets.bottom - lastInsets.bottom;
                }
            }
        }
        // Must run after the loop, because each child's delta is measured against the previous
        // rectangle.
        lastInsets.set(insets);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // A new child has seen none of the earlier calls, so it receives the full current insets
        // rather than a delta.
        if (child instanceof CircularReveal) {
            final CircularReveal rv = (CircularReveal) child;
            rv.setInsets(lastInsets);
        } else {
            final MarginLayoutParams margins = (MarginLayoutParams) child.getLayoutParams();

            if ((insetFlags & FLAG_LEFT) != 0)
                margins.leftMargin += lastInsets.left;

            if ((insetFlags & FLAG_TOP) != 0)
                margins.topMargin += lastInsets.top;

            if ((insetFlags & FLAG_RIGHT) != 0)
                margins.rightMargin += lastInsets.right;

            if ((insetFlags & FLAG_BOTTOM) != 0)
                margins.bottomMargin += lastInsets.bottom;
        }
    }
}
