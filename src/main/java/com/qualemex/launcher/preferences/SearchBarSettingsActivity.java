/*
 * Lets the user edit the search bar's look and options, and previews each edit live. onCreate
 * binds the views, copies the stored SearchBarStyle into searchBarConfig, and checks the controls
 * that match it before it installs their listeners. The logo, background style and color listeners
 * each build a new SearchBarStyle from the old one with one part changed. Each assigns it to
 * searchBarConfig and calls updateViews, which redraws the preview and enables the controls that
 * depend on it. The style and the overlay checkbox are written back only in onPause, while a
 * weather unit is stored as soon as it is picked.
 */
package com.qualemex.launcher.preferences;

import com.qualemex.launcher.R;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.colorpicker.ColorPickerPalette;
import com.qualemex.launcher.quicksearchbar.QsbFrameLayout;
import com.qualemex.launcher.widget.TouchFeedbackLinearLayout;
import com.qualemex.shared.colorpicker.ColorPickerButton;
import com.qualemex.shared.poisonlollipop.activity.PoisonActionBarActivity;

import android.support.v4.content.ContextCompat;
import app.launcher.ColorPickerDialog;
import app.launcher.BadgePrefs;
import app.launcher.LauncherPrefs;
import app.launcher.SearchBarLocationListener;
import app.launcher.SearchBarCheckListener;
import app.launcher.SearchBarStyle;
import app.launcher.SearchUtils2;
import app.launcher.TemperatureUnit;
import app.launcher.ColorUtils;
import app.launcher.BitFlags;

public class SearchBarSettingsActivity extends PoisonActionBarActivity {

    /**
     * Live preview of the search bar; updateViews applies searchBarConfig to it.
     */
    @BindView(R.id.qsb_base_background) QsbFrameLayout mQsb;
    @BindView(R.id.radiogroup_logo) RadioGroup mLogo;
    @BindView(R.id.radiogroup_bg_style) RadioGroup mBgStyle;
    @BindView(R.id.bg_color_frame) View mBgColorFrame;
    @BindView(R.id.bg_color) ColorPickerButton mBgColor;
    @BindView(R.id.weather) CheckBox mWeather;
    @BindView(R.id.voice) CheckBox mVoice;
    @BindView(R.id.weather_units_spinner) Spinner mWeatherUnits;
    @BindView(R.id.search_as_overlay) CheckBox mSearchOverlay;

    /**
     * Working copy of the style in the preview. Each edit replaces it with a new SearchBarStyle,
     * and onPause persists whatever it holds at that moment.
     */
    public SearchBarStyle searchBarConfig;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Without a launching intent the activity closes before any layout is set, so none of the
        // bound fields are filled.
        if (intent == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_searchbarsettings);
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayOptions(12);
        // The SHOW_BACK_ARROW extra defaults to true. Passing false swaps the up arrow for a done
        // icon, and the button still goes through onBackPressed.
        if (!intent.getBooleanExtra("SHOW_BACK_ARROW", true)) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_done);
        }

        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout. It must also come before updateViews, which uses them.
        ButterKnife.bind(this);

        final LauncherPrefs prefs = LauncherPrefs.getInstance();
        // Edits go to this copy, not to the preference, until onPause writes it back.
        searchBarConfig = prefs.qsbStyle.get();

        updateViews();

        final SearchBarStyle.LogoMode logoMode = searchBarConfig.logo;
        final int logoCheckedId;
        // Maps the stored logo mode to its radio button. A mode with no button throws here, so a
        // new LogoMode value needs a case in this switch and in the listener below.
        switch (logoMode) {

            case M_MONO:
                logoCheckedId = R.id.logo_material_gray;
                break;
            case M_COLOR:
                logoCheckedId = R.id.logo_material;
                break;
            case CLASSIC_COLOR:
                logoCheckedId = R.id.logo_classic_color;
                break;
            case CLASSIC_MONO:
                logoCheckedId = R.id.logo_classic;
                break;
            case M_LETTER_COLOR:
                logoCheckedId = R.id.logo_g;
                break;
            case M_LETTER_MONO:
                logoCheckedId = R.id.logo_g_gray;
                break;
            default:
                throw new IllegalArgumentException("Unknown logo type "+logoMode);
        }
        ((Checkable) findViewById(logoCheckedId)).setChecked(true);
        // The listener is installed only after the stored logo is checked, so restoring the
        // selection does not rebuild the config.
        mLogo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Starts at M_MONO, so an id outside the six handled buttons falls back to that
                // mode.
                SearchBarStyle.LogoMode logoValue = SearchBarStyle.LogoMode.M_MONO;
                switch (checkedId) {
                    case R.id.logo_material_gray:
                        logoValue = SearchBarStyle.LogoMode.M_MONO;
                        break;
                    case R.id.logo_material:
                        logoValue = SearchBarStyle.LogoMode.M_COLOR;
                        break;
                    case R.id.logo_classic:
                        logoValue = SearchBarStyle.LogoMode.CLASSIC_MONO;
                        break;
                    case R.id.logo_classic_color:
                        logoValue = SearchBarStyle.LogoMode.CLASSIC_COLOR;
                        break;
                    case R.id.logo_g:
                        logoValue = SearchBarStyle.LogoMode.M_LETTER_COLOR;
                        break;
                    case R.id.logo_g_gray:
                        logoValue = SearchBarStyle.LogoMode.M_LETTER_MONO;
                        break;
                }
                // Only the logo changes; style, tint and flags carry over from the current config.
                searchBarConfig = new SearchBarStyle(logoValue, searchBarConfig.style, searchBarConfig.tint, searchBarConfig.flags);
                updateViews();
            }
        });

        final int bgStyle = searchBarConfig.style;
        final int bgStyleCheckedId;
        // Stored style numbers 1 to 5 each match one button; for example, a stored 4 checks
        // bg_style_pill.
        switch (bgStyle) {
            case 1:
                bgStyleCheckedId = R.id.bg_style_roundrect;
                break;
            case 2:
                bgStyleCheckedId = R.id.bg_style_wire;
                break;
            case 3:
                bgStyleCheckedId = R.id.bg_style_honeycomb;
                break;
            case 4:
                bgStyleCheckedId = R.id.bg_style_pill;
                break;
            case 5:
                bgStyleCheckedId = R.id.bg_style_pillrect;
                break;
            default:
                bgStyleCheckedId = 0;
        }
        // unknown styles leave every option unchecked
        if (bgStyleCheckedId != 0) {
            ((Checkable) findViewById(bgStyleCheckedId)).setChecked(true);
        }

        mBgStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                final int bgStyleValue;
                // Reverse of the mapping above: roundrect and any unknown id both give style 1.
                switch (checkedId) {
                    case R.id.bg_style_honeycomb:
                        bgStyleValue = 3;
                        break;
                    case R.id.bg_style_wire:
                        bgStyleValue = 2;
                        break;
                    case R.id.bg_style_pill:
                        bgStyleValue = 4;
                        break;
                    case R.id.bg_style_pillrect:
                        bgStyleValue = 5;
                        break;
                    case R.id.bg_style_roundrect:
                    default:
                        bgStyleValue = 1;
                }
                // The color is read from the picker button, not from searchBarConfig.tint. For a
                // style that isRoundStyle rejects, it is passed through withAlpha with 255 before
                // it becomes the new tint.
                int color = mBgColor.getColor();
                if (!SearchBarStyle.isRoundStyle(bgStyleValue)) {
                    color = ColorUtils.withAlpha(color, 255);
                }

                searchBarConfig = new SearchBarStyle(searchBarConfig.logo, bgStyleValue, color, searchBarConfig.flags);
                updateViews();
            }
        });

        // Seeds the picker button with the stored tint.
        mBgColor.setColor(searchBarConfig.tint);
        mBgColorFrame.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                // Resyncs the button with the current tint before opening. A style switch can
                // change the tint without touching the button, and this makes the dialog start
                // from the color last applied.
                mBgColor.setColor(searchBarConfig.tint);
                // The dialog receives the starting color and whether the current style counts as
                // round.
                ColorPickerDialog msgDialogFragment = ColorPickerDialog.newInstance(R.string.dialog_color_picker,
                        mBgColor.getColor(),
                        SearchBarStyle.isRoundStyle(searchBarConfig.style),
                        0);
                msgDialogFragment.setOnColorSelectedListener(new ColorPickerPalette.OnColorSelectedListener() {
                    @Override public void onColorSelected(int color)
                    {
                        mBgColor.setColor(color);
                        // A chosen color updates both the button and the tint; logo, style and
                        // flags stay.
                        searchBarConfig = new SearchBarStyle(searchBarConfig.logo, searchBarConfig.style, color, searchBarConfig.flags);
                        updateViews();
                    }
                });
                msgDialogFragment.show(SearchBarSettingsActivity.this);
            }
        });

        // Item order matters. Both the initial selection and the listener treat position 0 as
        // Celsius and any other position as Fahrenheit.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_textview_14sp);
        adapter.add(getString(R.string.weather_celsius));
        adapter.add(getString(R.string.weather_fahrenheit));
        mWeatherUnits.setAdapter(adapter);
        // Any stored unit other than CELSIUS selects position 1.
        mWeatherUnits.setSelection(LauncherPrefs.getInstance().weatherUnits.get() == TemperatureUnit.CELSIUS ? 0 : 1);
        mWeatherUnits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                TemperatureUnit unitValue;
                if (position == 0) {
                    unitValue = TemperatureUnit.CELSIUS;
                } else {
                    unitValue = TemperatureUnit.FAHRENHEIT;
                }
                // Unlike the style, the unit is written to preferences at once rather than in
                // onPause.
                LauncherPrefs.getInstance().weatherUnits.set(unitValue);
                updateViews();
            }

            @Override public void onNothingSelected(AdapterView<?> parent) { }
        });

        // The weather box starts from whether the config needs location, and its listener is given
        // this activity.
        mWeather.setChecked(searchBarConfig.needsLocation());
        mWeather.setOnCheckedChangeListener(new SearchBarLocationListener(this));
        // Flag bit 1 of the config sets the voice box, again before its listener is attached.
        mVoice.setChecked(BitFlags.isSet(searchBarConfig.flags, 1));
        mVoice.setOnCheckedChangeListener(new SearchBarCheckListener(this));
        // The overlay option is hidden when no search query activity is found. Its checked state
        // is still loaded here and saved in onPause.
        final boolean hasSearchQueryActivity = SearchUtils2.getSearchQueryActivity(this) != null;
        if (!hasSearchQueryActivity)
            mSearchOverlay.setVisibility(View.GONE);
        mSearchOverlay.setChecked(BadgePrefs.DEFAULT.searchOverlay);

        // Unless labs_show_weather is true, the whole weather section is hidden. The controls keep
        // their state and still feed updateViews.
        if (!BadgePrefs.DEFAULT.prefs.getBoolean("labs_show_weather", false)) {
            mWeatherUnits.setVisibility(View.GONE);
            mWeather.setVisibility(View.GONE);
            findViewById(R.id.weather_section).setVisibility(View.GONE);
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After any permission result, the weather box is set to whether fine location is now
        // granted. setChecked can fire the listener installed on it when the state changes.
        mWeather.setChecked(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        // Flag bit 2 is then set or cleared to match the box; a denied request clears it. The
        // preview is then redrawn.
        searchBarConfig = new SearchBarStyle(searchBarConfig.logo, searchBarConfig.style, searchBarConfig.tint, BitFlags.set(searchBarConfig.flags, 2, mWeather.isChecked()));
        updateViews();
    }

    public void updateViews()
    {
        // Redraws the preview from the working config, then adjusts dependent controls. Voice is
        // disabled for style 4 (the pill button), and the unit spinner is enabled only while
        // weather is checked.
        searchBarConfig.applyTo(mQsb);
        mVoice.setEnabled(searchBarConfig.style != 4);
        mWeatherUnits.setEnabled(mWeather.isChecked());
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId()) {
            // The up button acts as back, so it leaves through the same path as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    private void clearFeedback()
    {
        // Looks up the preview's touch-feedback container on each call and clears its feedback.
        final TouchFeedbackLinearLayout view = (TouchFeedbackLinearLayout) findViewById(R.id.qsb_base_touchfeedback);
        view.clearFeedback();
    }

    /**
     * The preview's click handlers only clear that feedback, so tapping the preview starts no
     * action.
     */
    public void onClickSearchButton(View view)
    {
        clearFeedback();
    }

    public void onClickVoiceButton(View view)
    {
        clearFeedback();
    }

    public void onClickAllAppsButton(View view)
    {
        clearFeedback();
    }

    public void onClickDate(View view)
    {
        clearFeedback();
    }

    @Override protected void onPause()
    {
        super.onPause();

        // Persists the working config and the overlay box on every pause, so edits survive however
        // the screen is left. apply writes asynchronously.
        LauncherPrefs.getInstance().qsbStyle.set(searchBarConfig);
        BadgePrefs.DEFAULT.prefs.edit().putBoolean("search_overlay", mSearchOverlay.isChecked()).apply();
    }
}
