/*
 * Grid picker whose dialog adds a checkbox, stored as a boolean under the preference key plus
 * "_subgrid" with a default of true. On a positive close, the chosen size is offered to the change
 * listener as an int array, and it is saved together with the checkbox state only if the listener
 * accepts.
 */
package com.qualemex.launcher.preferences.widget;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class SubGridPickerPreference extends GridPickerPreference
{
    public SubGridPickerPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    protected int getDialogLayoutResource()
    {
        return R.layout.preference_subgridpicker;
    }
    
    private Checkable checkBox;
    
    @Override
    public void updateMessageView(View view)
    {
        super.updateMessageView(view);
        checkBox = (Checkable) view.findViewById(R.id.checkbox);
        checkBox.setChecked(getSharedPreferences().getBoolean(getKey() + "_subgrid", true));
    }
    
    @Override
    public void onDialogClosed(boolean positiveResult)
    {
        if (positiveResult)
        {
            int newCol = colPicker.getValue();
            int newRow = rowPicker.getValue();
            // The array is row first, then column, even though the pickers are read column first.
            if (callChangeListener(new int[] { newRow, newCol }))
            {
                saveSelection(newRow, newCol, checkBox.isChecked());
            }
        }
    }
    
    public void saveSelection(int row, int col, boolean subgrid)
    {
        SharedPreferences.Editor editor = getEditor();
        putGridValues(editor, row, col);
        editor.putBoolean(getKey() + "_subgrid", subgrid);
        // apply writes the grid values and the subgrid flag in one asynchronous commit.
        editor.apply();
    }
}
