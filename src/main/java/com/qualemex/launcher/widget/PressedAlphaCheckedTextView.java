/*
 * Adds two behaviors to a text view. Each non-null compound drawable is wrapped before the
 * superclass stores it. A checked flag is exposed through Checkable and merged into the drawable
 * state as state_checked, so state-list drawables can react to it.
 */
package com.qualemex.launcher.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import app.launcher.PressedAlphaDrawable;

/**
 * A checkable text view whose compound drawables are wrapped in a PressedAlphaDrawable.
 */
public class PressedAlphaCheckedTextView extends TextView implements Checkable {

    public PressedAlphaCheckedTextView(Context context) {
        super(context);
    }

    public PressedAlphaCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedAlphaCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PressedAlphaCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Null sides pass through unwrapped, so clearing a side still works.
        if (left != null) {
            left = new PressedAlphaDrawable(left);
        }
        if (top != null) {
            top = new PressedAlphaDrawable(top);
        }
        if (right != null) {
            right = new PressedAlphaDrawable(right);
        }
        if (bottom != null) {
            bottom = new PressedAlphaDrawable(bottom);
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    private static final int[] CHECKED_STATE = new int[] {
        android.R.attr.state_checked,
    };
    private boolean checked;

    @Override
    public void setChecked(boolean checked) {
        // Calls that repeat the current value skip refreshDrawableState.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so the drawable state is refreshed as well.
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room to append state_checked without
        // overflowing the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false tells the framework it may apply view alpha directly to each draw call
        // instead of rendering to an offscreen buffer first.
        return false;
    }
}
