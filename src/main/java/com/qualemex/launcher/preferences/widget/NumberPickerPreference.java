/*
 * Stores one int chosen with a number picker in a dialog, clamped to a range read from attributes.
 * onSetInitialValue loads the persisted value, updateMessageView shows it in the picker, and
 * setValue saves the new value after a positive close passes the change listeners.
 */
package com.qualemex.launcher.preferences.widget;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import android.widget.NumberPicker;
import com.qualemex.shared.preferences.MaterialDialogPreference;


public class NumberPickerPreference extends MaterialDialogPreference {

    protected NumberPicker numberPicker;

    private int value = 0;
    private int minValue, maxValue;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(true);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PreferenceNumberPicker);
        minValue = a.getInt(1, 0);
        maxValue = a.getInt(2, 10);

        // Index 0 picks the layout: 1, the default, gives the plain picker, and any other value
        // gives the dock grid layout.
        int layoutResourceId = a.getInt(0, 1);

        a.recycle();

        setDialogLayoutId(layoutResourceId == 1 ? R.layout.preferences_numberpicker : R.layout.preferences_dockgridpicker);
    }

    @Override
    public void updateMessageView(View view) {
        super.updateMessageView(view);
        final TextView tv = (TextView) view.findViewById(R.id.dialogMessage);
        if (tv != null) {
            tv.setText(getDialogMessage());
        }

        numberPicker = (NumberPicker) view.findViewById(R.id.numberpicker);
        numberPicker.setMaxValue(maxValue);
        numberPicker.setMinValue(minValue);
        numberPicker.setValue(value);
        numberPicker.setWrapSelectorWheel(false);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // With no default attribute, the fallback is 0.
        value = getPersistedInt(defaultValue == null ? 0 : (Integer) defaultValue);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int newValue = numberPicker.getValue();
            // A listener that returns false keeps the old value.
            if (callChangeListener(newValue)) {
                setValue(newValue);
            }
        }
    }

    public void setValue(int value) {
        // Clamps before persisting, so 15 with a max of 10 stores 10.
        if (value > maxValue) {
            value = maxValue;
        } else if (value < minValue) {
            value = minValue;
        }
        this.value = value;
        persistInt(this.value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        // Lowering the max below the current value saves the new max, so a value of 8 with a new
        // max of 6 stores 6; the range of an open picker is not changed.
        if (value > this.maxValue)
            setValue(this.maxValue);
    }

}
