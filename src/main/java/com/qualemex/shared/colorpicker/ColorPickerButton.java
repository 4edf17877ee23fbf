/*
 * Shows a colour as the button's background swatch and keeps the label readable by switching the
 * text between black and white according to how light the colour is; the swatch drawable is the
 * only store of the colour.
 */
package com.qualemex.shared.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import app.launcher.ColorSwatchDrawable;

public class ColorPickerButton extends Button {
    private ColorSwatchDrawable swatch;

    public ColorPickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        swatch = new ColorSwatchDrawable(getResources(), 0xFF000000);
        setBackgroundDrawable(swatch);
    }

    public void setColor(int color) {
        swatch.setColor(color);
        // Pick black or white text depending on the swatch's luminance
        float stdY = 0.299f * Color.red(color)
                + 0.587f * Color.green(color) + 0.114f * Color.blue(color);
        // The weighted sum is a luma from 0 to 255, so the test picks black text once luma passes
        // 127.5. For example, yellow 0xFFFFFF00 gives about 225, so 1 − 0.88 = 0.12 and the text
        // is black, while blue 0xFF0000FF gives about 29, so the text is white. Alpha is ignored.
        if ((1 - (stdY / 255f)) < 0.5f) {
            setTextColor(0xFF000000);
        } else {
            setTextColor(0xFFFFFFFF);
        }
        invalidate();
    }

    public int getColor() {
        return swatch.getColor();
    }

}
