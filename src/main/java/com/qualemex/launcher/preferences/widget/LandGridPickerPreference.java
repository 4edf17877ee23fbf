/*
 * Extends the grid picker with a portrait/landscape spinner, so one dialog edits two grids, each
 * stored under its own key. getKey returns the portrait key or the landscape key according to the
 * current spinner choice, so all inherited loading and saving follow the orientation being shown.
 */
package com.qualemex.launcher.preferences.widget;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.launcher.LauncherAppState;

public class LandGridPickerPreference extends GridPickerPreference {
    private Spinner orientationSpinner;
    private View dialogView;
    private boolean portrait = true;

    private String portraitKey;
    private String landscapeKey;

    @Override
    public String getKey() {
        return portrait ? portraitKey : landscapeKey;
    }

    public LandGridPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PreferenceGridPicker);
        // Attribute index 4 holds the landscape key; the portrait key is the preference's ordinary
        // key.
        landscapeKey  = a.getString(4);
        a.recycle();
        portraitKey = super.getKey();
    }

    @Override
    protected float getPreviewAspectRatio() {
        // When the chosen orientation matches the device's, the display ratio is used as is;
        // otherwise it is inverted, so 0.5 on a portrait phone becomes 2 for the landscape grid.
        boolean aspectFlip = (portrait == !LauncherAppState.isLandscape(getContext()));
        if (aspectFlip) {
            return super.getPreviewAspectRatio();
        } else {
            return 1.0f / super.getPreviewAspectRatio();
        }
    }

    @Override
    public void updateMessageView(View view) {
        // Kept so the spinner listener can rebuild the dialog for the other orientation.
        dialogView = view;
        super.updateMessageView(view);

        orientationSpinner = (Spinner) view
                .findViewById(R.id.orientation_spinner);
        // updateMessageView runs again on every spinner change; the adapter check makes sure the
        // spinner is set up only once.
        if (orientationSpinner.getAdapter() == null) {
            String[] entries = { view.getResources().getString(R.string.portrait),
                    view.getResources().getString(R.string.landscape) };
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_spinner_item, entries);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            orientationSpinner.setAdapter(adapter);
            orientationSpinner.setSelection(LauncherAppState.isLandscape(getContext()) ? 1 : 0);
            orientationSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {
                            // Saves the grid being shown under the old key before switching, then
                            // reloads the pickers and preview from the new key.
                            commitSelection();
                            portrait = (position == 0);
                            updateMessageView(dialogView);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
        }
    }

    @Override
    protected int getDialogLayoutResource() {
        return R.layout.preference_landscapegridpicker;
    }
}
