/*
 * Wraps a drawable and tints it with a PorterDuff color filter whose color follows a
 * ColorStateList as the drawable state changes. setState forwards to the wrapped drawable;
 * updateTintColor then picks the color for the new state and swaps the filter only when that color
 * changes, clearing the filter for 0. getConstantState rebuilds the same wrapper around copies of
 * the wrapped drawable's state.
 */
package app.launcher;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawableWrapper;

public class TintedDrawable extends DrawableWrapper {

    private static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;
    private PorterDuff.Mode tintMode;
    private int currentColor;
    private ColorStateList tintList;

    public TintedDrawable(Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode) {
        super(drawable);
        setTint(tint, tintMode);
    }

    @SuppressWarnings("WeakerAccess") public void setTint(ColorStateList tint, PorterDuff.Mode tintMode) {
        boolean modeChanged = this.tintMode != tintMode;
        tintList = tint;
        this.tintMode = tintMode;
        // If the color stays the same but the mode changes, the current color is filtered again
        // with the new mode; for example, red switched from SRC_IN to MULTIPLY gets red with
        // MULTIPLY.
        if (!updateTintColor(getState()) && modeChanged && tintList != null && currentColor != 0) {
            setColorFilter(PorterDuffFilters.getFilter(currentColor, tintMode));
        }
    }

    @Override
    public ConstantState getConstantState() {
        return new TintedConstantState(getWrappedDrawable(), tintList, tintMode);
    }

    @Override
    public boolean isStateful() {
        return tintList != null && tintList.isStateful() || super.isStateful();
    }

    @Override
    public boolean setState(int[] stateSet) {
        // super runs first so it always runs; the result is true if either the wrapped drawable or
        // the tint changed.
        boolean previousChanged = super.setState(stateSet);
        return updateTintColor(stateSet) || previousChanged;
    }

    private boolean updateTintColor(int[] stateSet) {
        if (tintList != null) {
            // A state with no match falls back to currentColor and so counts as no change.
            int color = tintList.getColorForState(stateSet, currentColor);

            if (color != currentColor) {
                if (color != 0) setColorFilter(PorterDuffFilters.getFilter(color, tintMode));
                else clearColorFilter();

                currentColor = color;
                return true;
            }
        }

        return false;
    }

    public static class TintedConstantState extends ConstantState {

        public ConstantState delegateState;
        public ColorStateList tint;
        public PorterDuff.Mode tintMode;

        TintedConstantState(Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode) {
            // Keeps the wrapped drawable's state; each newDrawable wraps a fresh copy of it with
            // the same tint list and mode.
            delegateState = drawable.getConstantState();
            this.tint = tint;
            this.tintMode = tintMode;
        }

        @Override
        public Drawable newDrawable() {
            return new TintedDrawable(delegateState.newDrawable(), tint, tintMode);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new TintedDrawable(delegateState.newDrawable(res), tint, tintMode);
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
