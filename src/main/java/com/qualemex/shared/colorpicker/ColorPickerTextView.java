/*
 * Shows text with a square colour swatch drawn above it. The swatch size comes from the swatchSize
 * attribute, defaulting to 32dp, and the swatch drawable holds the colour.
 */
package com.qualemex.shared.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qualemex.launcher.R;
import app.launcher.ColorSwatchDrawable;

public class ColorPickerTextView extends TextView {

    private ColorSwatchDrawable swatch;

    public ColorPickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerTextView);
        // Converts 32dp to pixels, rounded to nearest. At density 2.0 that is 64.5, truncated to
        // 64 px; at 1.5 it is 48 px.
        int defaultSize = (int)(32 * context.getResources().getDisplayMetrics().density+0.5f);
        int swatchSize = a.getDimensionPixelSize(R.styleable.ColorPickerTextView_swatchSize, defaultSize);
        a.recycle();
        swatch = new ColorSwatchDrawable(getResources(), 0xFF000000);
        // setCompoundDrawables draws the drawable with the bounds it already has, so they must be
        // set first.
        swatch.setBounds(0, 0, swatchSize, swatchSize);
        setCompoundDrawables(null, swatch, null, null);
        // The swatch is built black and then set to red, so a fresh view shows opaque red.
        swatch.setColor(0xFFFF0000);
    }

    public void setColor(int color) {
        swatch.setColor(color);
        invalidate();
    }

    public int getColor() {
        return swatch.getColor();
    }
}
