/*
 * Connects the search bar settings activity's fields to the views under a given root view, and
 * later releases them. The constructor stores the activity and fills each of the nine fields from
 * an optional typed lookup by id, so an id absent from the layout leaves its field null instead of
 * failing. unbind sets all nine fields to null and drops the stored activity; a second call then
 * finds no activity and throws IllegalStateException.
 */
package com.qualemex.launcher.preferences;

import com.qualemex.launcher.R;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.Unbinder;

import com.qualemex.launcher.quicksearchbar.QsbFrameLayout;
import com.qualemex.shared.colorpicker.ColorPickerButton;

import butterknife.internal.Utils;

public class SearchBarSettingsActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null once unbind runs, which is how a repeated unbind is detected.
     */
    private SearchBarSettingsActivity target;

    public SearchBarSettingsActivity_ViewBinding(SearchBarSettingsActivity target, View source) {
        this.target = target;

        // The quoted field text only appears in the error raised when the view found has the wrong
        // type.
        target.mQsb = Utils.findOptionalViewAsType(source, R.id.qsb_base_background, "field 'mQsb'", QsbFrameLayout.class);
        target.mLogo = Utils.findOptionalViewAsType(source, R.id.radiogroup_logo, "field 'mLogo'", RadioGroup.class);
        target.mBgStyle = Utils.findOptionalViewAsType(source, R.id.radiogroup_bg_style, "field 'mBgStyle'", RadioGroup.class);
        target.mBgColorFrame = Utils.findOptionalViewAsType(source, R.id.bg_color_frame, "field 'mBgColorFrame'", View.class);
        target.mBgColor = Utils.findOptionalViewAsType(source, R.id.bg_color, "field 'mBgColor'", ColorPickerButton.class);
        target.mWeather = Utils.findOptionalViewAsType(source, R.id.weather, "field 'mWeather'", CheckBox.class);
        target.mVoice = Utils.findOptionalViewAsType(source, R.id.voice, "field 'mVoice'", CheckBox.class);
        target.mWeatherUnits = Utils.findOptionalViewAsType(source, R.id.weather_units_spinner, "field 'mWeatherUnits'", Spinner.class);
        target.mSearchOverlay = Utils.findOptionalViewAsType(source, R.id.search_as_overlay, "field 'mSearchOverlay'", CheckBox.class);
    }

    @Override
    public void unbind() {
        SearchBarSettingsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mQsb = null;
        target.mLogo = null;
        target.mBgStyle = null;
        target.mBgColorFrame = null;
        target.mBgColor = null;
        target.mWeather = null;
        target.mVoice = null;
        target.mWeatherUnits = null;
        target.mSearchOverlay = null;
    }
}
