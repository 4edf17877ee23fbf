/*
 * Ties a ColorPickerView, a hex EditText and an "old colour" button into one editor. The button's
 * CircleBadgeDrawable shows the starting colour in its circle and the live colour in its badge.
 * onFinishInflate looks up the child views, wires the listeners and applies the stored colour.
 * After that, picker changes flow through onColorChanged into the badge and hex text, and typed
 * hex flows back into the picker through the TextWatcher.
 */
package com.qualemex.shared.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qualemex.launcher.R;
import app.launcher.CircleBadgeDrawable;
import app.launcher.ColorUtils;

public class ColorPickerLayout extends LinearLayout implements View.OnClickListener,
        ColorPickerView.OnColorChangedListener {

    private ColorPickerView colorPickerView;
    private Button oldColorButton;
    private EditText hexField;
    /**
     * The circle keeps the colour last passed to setColor, as a baseline to return to. The badge
     * follows every change.
     */
    private CircleBadgeDrawable previewDrawable;

    /**
     * Opaque black until setColor runs; onFinishInflate applies whatever value is stored here.
     */
    private int currentColor = 0xFF000000;
    private OnColorChangedListener listener;

    public ColorPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewDrawable = new CircleBadgeDrawable(getResources(), 0xFFFF0000,
                0xFF0000FF);
    }

    /**
     * Relies on colorPickerView having been found in onFinishInflate. Calling onColorChanged
     * directly brings the badge and hex field in line with the new colour.
     */
    public void setColor(int initialColor) {
        currentColor = initialColor;
        if (previewDrawable != null) {
            previewDrawable.setCircleColor(currentColor);
            colorPickerView.setColor(currentColor, true);
            onColorChanged(currentColor);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        colorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
        oldColorButton = (Button) findViewById(R.id.old_color);
        oldColorButton.setBackgroundDrawable(previewDrawable);
        hexField = (EditText) findViewById(R.id.hex);
        // Eight characters is exactly room for AARRGGBB.
        hexField.setFilters(new InputFilter[] {
            new android.text.InputFilter.LengthFilter(8)
        });
        hexField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) {
                int color = ColorUtils.parseColor(s.toString());
                // setText in onColorChanged fires this watcher, so the value is pushed only when
                // it differs. That keeps text written back by the picker from re-setting the
                // picker to the colour it already has.
                if (colorPickerView.getColor() != color) {
                    colorPickerView.setColor(color);
                }
                // The badge takes the picker's resulting colour rather than the parsed value, so
                // the two always agree.
                previewDrawable.setBadgeColor(colorPickerView.getColor());
            }
        });
        colorPickerView.setOnColorChangedListener(this);
        // Runs only now, because the views it touches exist only after the lookups above.
        setColor(currentColor);
        oldColorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the baseline circle colour into the picker.
                colorPickerView.setColor(previewDrawable.getCircleColor(), true);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Each channel is written as two lowercase hex digits, padded with a leading zero. Alpha is
     * included only while the alpha slider shows. For example, 0x80FF0A00 becomes "80ff0a00" with
     * the slider and "ff0a00" without it, and the 10 in green becomes "0a".
     */
    @Override
    public void onColorChanged(int color) {
        previewDrawable.setBadgeColor(color);
        try {
            if (colorPickerView.getAlphaSliderVisible()) {
                String alpha = Integer.toHexString(Color.alpha(color));
                String red = Integer.toHexString(Color.red(color));
                String green = Integer.toHexString(Color.green(color));
                String blue = Integer.toHexString(Color.blue(color));
                hexField.setText((alpha.length() == 1 ? "0" + alpha : alpha) +
                        (red.length() == 1 ? "0" + red : red) +
                        (green.length() == 1 ? "0" + green : green) +
                        (blue.length() == 1 ? "0" + blue : blue));
            } else {
                String red = Integer.toHexString(Color.red(color));
                String green = Integer.toHexString(Color.green(color));
                String blue = Integer.toHexString(Color.blue(color));
                hexField.setText((red.length() == 1 ? "0" + red : red) +
                        (green.length() == 1 ? "0" + green : green) +
                        (blue.length() == 1 ? "0" + blue : blue));
            }
        } catch (Exception e) {
        }
    }

    public void setAlphaSliderVisible(boolean visible) {
        colorPickerView.setAlphaSliderVisible(visible);
    }

    public void setOnColorChangedListener(OnColorChangedListener l) {
        listener = l;
    }

    public int getColor() {
        return colorPickerView.getColor();
    }

    /**
     * The inflated root is cast, so the layout resource's root element must be this class. A null
     * parent means no layout params come from a container.
     */
    public static ColorPickerLayout create(Context ctx) {
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ColorPickerLayout colorPickerLayout = (ColorPickerLayout)inflater.inflate(R.layout.advanced_colorpicker_layout, null);
        return colorPickerLayout;
    }

    public interface OnColorChangedListener {
    }
}
