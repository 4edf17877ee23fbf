/*
 * Picks a dock size with the inherited number picker and shows the choice in a one-row grid
 * preview, which is redrawn on every wheel change because this class is the picker's listener.
 */
package com.qualemex.launcher.preferences.widget;

import com.qualemex.launcher.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qualemex.launcher.widget.GridPreviewView;
import android.widget.NumberPicker;

public class DockGridPickerPreference extends NumberPickerPreference implements NumberPicker.OnValueChangeListener {
    protected GridPreviewView previewView;

    public DockGridPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutId(R.layout.preferences_dockgridpicker);
    }

    @Override
    public void updateMessageView(View view) {
        super.updateMessageView(view);
        
        // numberPicker is only set by the parent's updateMessageView, so this must come after the
        // super call.
        numberPicker.setOnValueChangedListener(this);
        previewView = (GridPreviewView)view.findViewById(R.id.preview);
        previewView.setGridSize(1, numberPicker.getValue());
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        previewView.setGridSize(1, numberPicker.getValue());
    }
}
