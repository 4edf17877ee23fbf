/*
 * Stores a colour as an int preference and shows it as a swatch in the row's widget area. A click
 * opens a ColorPickerDialog tagged with the key. Every change, whether from the dialog, setColor
 * or the initial value, goes through onColorSelected. That method asks the change listener,
 * persists the colour, and repaints the swatch. The host context is cast to Activity to reach its
 * FragmentManager.
 */
package com.qualemex.shared.colorpicker;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.android.colorpicker.ColorPickerPalette;

import com.qualemex.launcher.R;
import app.launcher.ColorPickerDialog;
import app.launcher.ColorSwatchDrawable;
import app.launcher.ColorUtils;

public class ColorPickerPreference extends Preference implements Preference.OnPreferenceClickListener,
        ColorPickerPalette.OnColorSelectedListener {

    View widgetView;
    /**
     * Fallback for a missing or unreadable stored value, and the default handed to the dialog.
     */
    int defaultColor;
    private int currentColor = 0xFF000000;
    private ColorSwatchDrawable swatchDrawable;
    /**
     * Read from the alphaSlider attribute; stays false when there are no attributes.
     */
    private boolean alphaSlider = false;

    public ColorPickerPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ColorPickerPreference(Context context) {
        super(context);
        initAttributes(context, null);
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
        FragmentManager fm = ((Activity) getContext()).getFragmentManager();
        // A dialog already showing under this key's tag gets this preference registered again as
        // its listener, so its selection still reaches onColorSelected.
        ColorPickerDialog f = (ColorPickerDialog) fm.findFragmentByTag(getDialogTag());
        if (f != null) {
            attachDialogListener(f);
        }
    }

    private void attachDialogListener(ColorPickerDialog cpd) {
        cpd.setOnColorSelectedListener(this);
    }

    private String getDialogTag() {
        // The tag depends only on the key, so two preferences with the same key would share a
        // dialog tag.
        return "colordialog_" + getKey();
    }

    /**
     * Goes through the same path as a dialog pick, so the change listener can veto it.
     */
    public void setColor(int color) {
        onColorSelected(color);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, getColor reads the stored value. Otherwise the default comes from
        // onGetDefaultValue as an Integer. In both cases it is persisted again.
        if (restoreValue) {
            onColorSelected(getColor());
        } else {
            onColorSelected((Integer) defaultValue);
        }
    }

    /**
     * The default is a "#" colour string, a resource read with getInteger, or a plain integer. A string that
     * fails to parse falls back to opaque black.
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        String fallbackValue = a.getString(index);
        Integer color = null;
        if (fallbackValue != null && fallbackValue.startsWith("#")) {
            try {
                color = ColorUtils.parseColor(fallbackValue);
            } catch (NumberFormatException e) {
                Log.e("ColorPickerPreference", "Wrong color: " + fallbackValue);
                color = 0xFF000000;
            }
        } else {
            // A non-zero resource id means the attribute referenced a resource; otherwise the raw
            // int is read, with black as its default.
            int colorId = a.getResourceId(index, 0);
            if (colorId != 0) {
                color = a.getResources().getInteger(colorId);
            } else {
                color = a.getInt(index, 0xFF000000);
            }
        }
        // Also recorded here so getColor's fallback matches the declared default.
        defaultColor = color;
        return color;
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        super.setDefaultValue(defaultValue);
        defaultColor = (Integer) defaultValue;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setWidgetLayoutResource(R.layout.preference_widget_colorpicker);
        setOnPreferenceClickListener(this);
        // Null when the one-argument constructor is used.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerPreference);
            alphaSlider = a.getBoolean(R.styleable.ColorPickerPreference_alphaSlider, false);
            a.recycle();
        }
    }

    @Override
    protected void onBindView(View view) {
        widgetView = view;
        super.onBindView(view);

        swatchDrawable = new ColorSwatchDrawable(view.getResources(), getColor());
        View widgetFrameView = view.findViewById(R.id.preference_widget_colorpicker);
        widgetFrameView.setBackgroundDrawable(swatchDrawable);

        // Passing false matters here, because notifyChanged makes the list rebind the row and
        // would call onBindView again.
        updateSwatch(false);
    }

    private void updateSwatch(boolean notifyChanged) {
        // Null until the row has been bound once.
        if (swatchDrawable != null) {
            swatchDrawable.setColor(getColor());
            if (notifyChanged) notifyChanged();
        }
    }

    /**
     * For a persistent preference, reads the stored int and caches it in currentColor. A stored
     * value of another type throws ClassCastException and falls back to defaultColor. A
     * non-persistent preference returns the last selected colour.
     */
    public int getColor() {
        try {
            if (isPersistent()) {
                currentColor = getPersistedInt(defaultColor);
            }
        } catch (ClassCastException e) {
            currentColor = defaultColor;
        }
        return currentColor;
    }

    @Override
    public void onColorSelected(int color) {
        OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
        // With no listener, the colour is always accepted. A listener returning false leaves the
        // stored value, currentColor and the swatch unchanged.
        if ((listener == null) || listener.onPreferenceChange(this, Integer.valueOf(color))) {
            if (isPersistent()) {
                persistInt(color);
            }
            currentColor = color;
            updateSwatch(true);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Uses the cached currentColor, which getColor and onColorSelected keep up to date.
        // Returning true marks the click as handled.
        ColorPickerDialog cpd = ColorPickerDialog.newInstance(R.string.dialog_color_picker, currentColor, alphaSlider, defaultColor);
        attachDialogListener(cpd);
        cpd.show(((Activity)getContext()).getFragmentManager(), getDialogTag());
        return true;
    }

}
