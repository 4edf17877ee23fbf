/*
 * Lets the user pick a rows-by-columns grid with two number pickers and shows it in a preview
 * shaped like the screen. The grid is stored as two ints under the key plus "_rows" and "_cols".
 * onSetInitialValue seeds the current size from those ints or from a default such as "5x4", and
 * updateMessageView loads that size into the pickers. A positive close passes the picks through
 * the change listeners and, if they accept, clamps and saves them.
 */
package com.qualemex.launcher.preferences.widget;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.qualemex.launcher.widget.GridPreviewView;
import android.widget.NumberPicker;
import com.qualemex.shared.preferences.MaterialDialogPreference;

import com.afollestad.materialdialogs.MaterialDialog;
import app.launcher.DimenUtils;
import app.launcher.MathUtil;

public class GridPickerPreference extends MaterialDialogPreference implements
        NumberPicker.OnValueChangeListener {
    protected int minRows;
    protected int maxRows;
    protected int minCols;
    protected int maxCols;
    Resources resources;

    protected int currentRows;
    protected int currentCols;

    protected NumberPicker rowPicker, colPicker;
    protected GridPreviewView previewView;

    public GridPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        resources = context.getResources();

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PreferenceGridPicker);
        // Attribute indices 0 to 3 are min rows, max rows, min columns and max columns; unset
        // bounds default to 0 and 10.
        minRows = a.getInt(0, 0);
        maxRows = a.getInt(1, 10);
        minCols = a.getInt(2, 0);
        maxCols = a.getInt(3, 10);
        a.recycle();

        setPositiveButtonTextRes(R.string.done);
        // This overridable method is called from the constructor, so a subclass override runs
        // before the subclass's own fields are set and must return a constant.
        setDialogLayoutId(getDialogLayoutResource());
    }
    
    protected int getDialogLayoutResource() {
        return R.layout.preference_gridpicker;
    }

    @Override
    public void onPrepareBuilder(MaterialDialog.Builder builder) {
        builder.negativeText(null);
        builder.positiveText(R.string.done);
        dialogResult = DialogInterface.BUTTON_POSITIVE;
    }

    @Override
    public void updateMessageView(View view) {
        super.updateMessageView(view);

        // -1 marks a missing value; only when both values are stored do they replace the size set
        // by onSetInitialValue.
        int _rows = getSharedPreferences().getInt(getKey() + "_rows", -1);
        int _cols = getSharedPreferences().getInt(getKey() + "_cols", -1);
        if (_rows != -1 && _cols != -1) {
            currentRows = _rows;
            currentCols = _cols;
        }

        colPicker = (NumberPicker) view
                .findViewById(R.id.gridpickerpreference_col_picker);
        // The range is set before the value, so the picker keeps setValue within min..max.
        colPicker.setMaxValue(maxCols);
        colPicker.setMinValue(minCols);
        colPicker.setValue(currentCols);
        colPicker.setWrapSelectorWheel(false);
        colPicker.setOnValueChangedListener(this);

        rowPicker = (NumberPicker) view
                .findViewById(R.id.gridpickerpreference_row_picker);
        rowPicker.setMaxValue(maxRows);
        rowPicker.setMinValue(minRows);
        rowPicker.setValue(currentRows);
        rowPicker.setWrapSelectorWheel(false);
        rowPicker.setOnValueChangedListener(this);

        previewView = (GridPreviewView) view.findViewById(R.id.preview);
        previewView.setGridSize(currentRows, currentCols);
        FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams)previewView.getLayoutParams();
        float aspect = getPreviewAspectRatio();
        // The longer side of the preview is fixed at 144 dp and the other side follows the aspect;
        // on a 1080x2160 screen, aspect 0.5 makes the width half of that side.
        int maxSidePx = DimenUtils.dpToPx(144);
        if (aspect > 1) {
            ll.height = MathUtil.round(maxSidePx * 1 / aspect);
            ll.width = maxSidePx;
        } else {
            ll.width = MathUtil.round(aspect * maxSidePx);
            ll.height = maxSidePx;
        }
        previewView.setLayoutParams(ll);
    }

    protected float getPreviewAspectRatio() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        return (float) dm.widthPixels / dm.heightPixels;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Does not call the superclass; a negative close leaves the stored grid untouched.
        if (positiveResult) {
            commitSelection();
        }
    }

    protected void commitSelection() {
        int col = colPicker.getValue();
        int row = rowPicker.getValue();
        // Listeners receive a {rows, cols} array and can stop the save by returning false.
        if (callChangeListener(new int[]{row, col})) {
            persistValues(row, col);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default is a string of the form "rowsxcols", such as "5x4", which onSetInitialValue
        // splits.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String defString = (String) defaultValue;
        // For "5x4" the first part, 5, is the row default and the second, 4, is the column
        // default; stored values take precedence over both.
        String[] defSplit = defString.split("x");
        currentRows = getSharedPreferences().getInt(
                getKey() + "_rows", Integer.parseInt(defSplit[0])
        );
        currentCols = getSharedPreferences().getInt(
                getKey() + "_cols", Integer.parseInt(defSplit[1])
        );
    }

    public void setMaxValues(int maxRows, int maxCols) {
        this.maxRows = maxRows;
        this.maxCols = maxCols;

        // The pickers exist only once the dialog has been shown, so before that only the bounds
        // change; stored values are clamped only on the next save.
        if (rowPicker != null) {
            rowPicker.setMaxValue(this.maxRows);
        }
        if (colPicker != null) {
            colPicker.setMaxValue(this.maxCols);
        }
    }

    public void persistValues(int rows, int cols) {
        putGridValues(getEditor(), rows, cols).apply();
    }

    protected SharedPreferences.Editor putGridValues(SharedPreferences.Editor editor, int rows, int cols) {
        // Clamps into the bounds (rows 12 with maxRows 10 becomes 10), then updates the current
        // size so a reopened dialog shows what was saved.
        if (rows > maxRows) {
            rows = maxRows;
        } else if (rows < minRows) {
            rows = minRows;
        }

        if (cols > maxCols) {
            cols = maxCols;
        } else if (cols < minCols) {
            cols = minCols;
        }

        currentRows = rows;
        currentCols = cols;
        editor.putInt(getKey() + "_rows",
                rows);
        editor.putInt(getKey() + "_cols",
                cols);

        // The editor is returned uncommitted, so a caller can add more changes before applying
        // them.
        return editor;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // A change on either picker redraws the preview with the current values of both.
        previewView.setGridSize(rowPicker.getValue(), colPicker.getValue());
    }
}
