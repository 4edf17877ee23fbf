/*
 * Frame layout that consumes system window insets, pads the toolbar_background and
 * footer_background views inside its children by the change in insets, and can paint a scrim
 * drawable over the inset strips. The stored insets are the baseline. fitSystemWindows moves each
 * child's views by the new minus the stored insets before storing the new ones. addView applies
 * the full stored insets to a new child by passing an empty old rect. Drawing stays off until
 * insets arrive and a scrim drawable exists.
 */
package com.qualemex.launcher.widget;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.launcher.CircularReveal;
import app.launcher.LayoutUtils;

public class FitWindowableFrameLayout extends FrameLayout {

    private Rect insets = new Rect();
    private Rect scratchRect = new Rect();
    private Drawable scrimDrawable;
    private boolean scrimNavBar;

    public FitWindowableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsView, 0, 0);
        if(a != null) {
            scrimDrawable = a.getDrawable(0);
            scrimNavBar = (a.getBoolean(1, true));
            a.recycle();
            setWillNotDraw(true);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        for(int i = 0; i < getChildCount(); i++) {
            applyInsetsToChild(getChildAt(i), insets, this.insets);
        }
        this.insets.set(insets);
        setWillNotDraw(scrimDrawable == null);
        LayoutUtils.requestApplyInsets(this);
        return true;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        applyInsetsToChild(child, insets, new Rect());
    }

    /**
     * The toolbar takes left, top and right changes and keeps its bottom padding; the footer takes
     * left, right and bottom changes and keeps its top. A CircularReveal footer gets the full new
     * insets through setInsets instead of padding deltas.
     */
    private void applyInsetsToChild(View child, Rect newInsets, Rect oldInsets) {
        View w = child.findViewById(R.id.toolbar_background);
        if(w != null) {
            View toolbar = w;
            toolbar.setPadding(toolbar.getPaddingLeft() + newInsets.left - oldInsets.left, toolbar.getPaddingTop() + newInsets.top - oldInsets.top, toolbar.getPaddingRight() + newInsets.right - oldInsets.right, toolbar.getPaddingBottom());
        }

        w = child.findViewById(R.id.footer_background);
        if(w != null) {
            View footer = w;
            if(footer instanceof CircularReveal) {
                CircularReveal cr = (CircularReveal)footer;
                cr.setInsets(newInsets);
            } else {
                footer.setPadding(footer.getPaddingLeft() + newInsets.left - oldInsets.left, footer.getPaddingTop(), footer.getPaddingRight() + newInsets.right - oldInsets.right, footer.getPaddingBottom() + newInsets.bottom - oldInsets.bottom);
            }
        }

    }

    /**
     * Returns the live rect, not a copy; changing it changes the baseline for the next
     * fitSystemWindows.
     */
    public Rect getInsets() {
        return insets;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if(scrimDrawable != null) {
            int count = canvas.save();
            canvas.translate((float)getScrollX(), (float)getScrollY());
            scratchRect.set(0, 0, width, insets.top);
            scrimDrawable.setBounds(scratchRect);
            scrimDrawable.draw(canvas);
            if(scrimNavBar) {
                scratchRect.set(0, height - insets.bottom, width, height);
                scrimDrawable.setBounds(scratchRect);
                scrimDrawable.draw(canvas);
            }

            scratchRect.set(0, insets.top, insets.left, height - insets.bottom);
            scrimDrawable.setBounds(scratchRect);
            scrimDrawable.draw(canvas);
            scratchRect.set(width - insets.right, insets.top, width, height - insets.bottom);
            scrimDrawable.setBounds(scratchRect);
            scrimDrawable.draw(canvas);
            canvas.restoreToCount(count);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(scrimDrawable != null) {
            scrimDrawable.setCallback(this);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(scrimDrawable != null) {
            scrimDrawable.setCallback(null);
        }

    }

    public void setScrimNavBar(boolean scrimNavBar) {
        this.scrimNavBar = scrimNavBar;
        invalidate();
    }
}
