/*
 * Builds the app-drawer settings screen from its XML resource and wires its controls so related
 * settings stay consistent. The card switch, the animation list and the background colour picker
 * drive each other. Picking the card animation turns the card switch on. Toggling the switch swaps
 * which colour pref the picker edits and moves the animation to or away from the card value, and
 * the picker writes to whichever colour pref the switch selects. Tabs and persistent search
 * exclude each other, the dock-swipe switch disables the animation and pull-to-search rows, and
 * most changes end in the inherited preferenceChangeListener.
 */
package com.qualemex.launcher.preferences.fragments;

import com.qualemex.launcher.R;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;

import com.qualemex.launcher.preferences.widget.DrawerAnimationPreference;
import com.qualemex.launcher.preferences.widget.GridPickerPreference;
import com.qualemex.launcher.preferences.widget.PreferenceHint;
import com.qualemex.shared.colorpicker.ColorPickerPreference;
import com.qualemex.shared.preferences.ExpandablePreferenceGroup;
import com.qualemex.shared.preferences.SummaryListPreference;
import com.qualemex.shared.preferences.SwitchCompatPreference;

import app.launcher.ColorUtils;
import app.launcher.LauncherPrefs;
import app.launcher.BadgePrefs;
import app.launcher.Pref;
import app.launcher.BadgePrefs.SettingsTypes;
import app.launcher.BadgePrefs.SettingsTypes.DrawerAnimation;
import app.launcher.BadgePrefs.SettingsTypes.ScrollSpeed;

public class DrawerPreferences extends NovaPreferenceFragment
{
	/**
	 * Shared by the colour listener, the card switch listener and updateBackgroundColorDefaults,
	 * so it must be assigned before any of these runs.
	 */
	private ColorPickerPreference backgroundColorPreference;
	/**
	 * This and pullToSearchPreference are read by applyDockSwipeState, so both must be assigned
	 * before its first call near the end of onCreate.
	 */
	private Preference drawerAnimationPreference;
	private Preference pullToSearchPreference;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_drawer);

		GridPickerPreference appGrid = (GridPickerPreference) findPreference("drawer_app_grid");
		// With the big_grid_size flag set, the grid picker allows up to 16 by 16; otherwise its
		// own limit stays.
		if (BadgePrefs.DEFAULT.prefs.getBoolean("big_grid_size", false)) {
			appGrid.setMaxValues(16, 16);
		}

		ExpandablePreferenceGroup advanced = (ExpandablePreferenceGroup) findPreference("advanced");
		SummaryListPreference scrollEffect = (SummaryListPreference) findPreference("drawer_scroll_effect");

		if (BadgePrefs.DEFAULT.unreadCountActive)
			scrollEffect.setEntriesRes(R.array.pref_scroll_effect_prime);

		bindPreference(findPreference("hide_apps"));
		bindPreference(findPreference("drawer_tabs"));

		final Preference sort = findPreference("drawer_folders_before_apps");

		final SwitchCompatPreference circleCardSwitch =
				(SwitchCompatPreference) findPreference(LauncherPrefs.getInstance().drawerSettings.drawerCards.getKey());

		final DrawerAnimationPreference drawerAnimation = (DrawerAnimationPreference) findPreference("drawer_animation");
		drawerAnimationPreference = drawerAnimation;
		// The listener reads circleCardSwitch, whose change listener is only attached further
		// down; this works because it runs on user changes after onCreate has returned.
		drawerAnimation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if (BadgePrefs.DEFAULT.scrollSpeed == ScrollSpeed.FTL)
					getPreferenceManager().getSharedPreferences().edit()
							.putString("animation_speed", BadgePrefs.SettingsTypes.ScrollSpeed.NOVA.name()).apply();

				boolean doReal = true;
				// Choosing the card animation while cards are off routes through the switch
				// instead: its listener turns cards on, sets this list to CIRCLE_CARD itself and
				// reports the change, so returning false here keeps the list from storing the
				// value a second time.
				if (DrawerAnimation.CIRCLE_CARD.name().equals(newValue))
				{
					if (!circleCardSwitch.isChecked())
					{
						doReal = false;
						// We change the switch to the correct state and then "click it" to update its value.
						circleCardSwitch.setChecked(true);
						circleCardSwitch.getChangeListener().onChanged(circleCardSwitch, true);
					}
				}

				if (doReal)
					return preferenceChangeListener.onPreferenceChange(preference, newValue);

				return false;
			}
		});

		backgroundColorPreference = (ColorPickerPreference) findPreference("drawer_background_helper");
		backgroundColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				final int selectedColor = (Integer) newValue;
				// Compares against the stored label colour forced to full alpha, black if unset;
				// only backgrounds with alpha 0x80 or more are checked, so alpha 0x7F leaves the
				// label alone, and a contrast under 2 switches the label to black on a light
				// background or white on a dark one.
				final int labelColor = ColorUtils.withAlpha(BadgePrefs.DEFAULT.prefs.getInt(SettingsTypes.join("drawer", "label_color"), Color.BLACK), 0xFF);

				// Keep the label readable on an opaque enough background
				if (Color.alpha(selectedColor) >= 0x80 && ColorUtils.contrastRatio(ColorUtils.withAlpha(selectedColor, 0xFF)
						, labelColor) < 2)
					BadgePrefs.DEFAULT.prefs.edit().putInt(SettingsTypes.join("drawer", "label_color"), ColorUtils.isLight(selectedColor) ? Color.BLACK : Color.WHITE).apply();

				// The picker edits the card colour while cards are on and the drawer background
				// otherwise; a fully transparent pick (alpha 0) with cards on is not stored as the
				// card colour but turns the switch off instead.
				if (circleCardSwitch.isChecked())
				{
					if (Color.alpha(selectedColor) > 0)
					{
						LauncherPrefs.getInstance().drawerSettings.drawerCardColor.set(selectedColor);
					}
					else
					{
						circleCardSwitch.setChecked(false);
					}
				}
				else
				{
					LauncherPrefs.getInstance().drawerSettings.drawerBackgroundColor.set(selectedColor);
				}

				// Returning true lets the picker persist its own key as well.
				return true;
			}
		});

		final PreferenceHint nightModePref = (PreferenceHint) findPreference("nightmode");
		// The icon shows whether night mode is automatic, and the row is removed unless
		// nightModeAutoDrawer is set.
		nightModePref.setIcon(LauncherPrefs.getInstance().nightMode.get().isAutomatic() ? R.drawable.ic_night_auto : R.drawable.ic_night_on);
		if (!LauncherPrefs.getInstance().nightModeAutoDrawer.get())
			getPreferenceScreen().removePreference(nightModePref);

		circleCardSwitch.setChangeListener(new SwitchCompatPreference.ChangeListener()
		{
			@Override
			public void onChanged(Preference p, Object newValue)
			{
				final boolean isEnabled = (Boolean) newValue;

				// Swaps the picker to the colour pref of the new state first, so the contrast
				// check below uses the colour the user will now see.
				updateBackgroundColorDefaults(isEnabled);

				final int selectedColor = backgroundColorPreference.getColor();
				final int labelColor = ColorUtils.withAlpha(BadgePrefs.DEFAULT.prefs.getInt(SettingsTypes.join("drawer", "label_color"), Color.BLACK), 0xFF);

				if (Color.alpha(selectedColor) >= 0x80 && ColorUtils.contrastRatio(ColorUtils.withAlpha(selectedColor, 0xFF)
						, labelColor) < 2)
					BadgePrefs.DEFAULT.prefs.edit().putInt(SettingsTypes.join("drawer", "label_color"), ColorUtils.isLight(selectedColor) ? Color.BLACK : Color.WHITE).apply();


				// Keeps the animation list in step: turning cards on selects CIRCLE_CARD, turning
				// them off falls back to SLIDE only if CIRCLE_CARD was selected, leaving any other
				// animation as it was.
				if (isEnabled)
					drawerAnimation.setValue(DrawerAnimation.CIRCLE_CARD.name());
				else if (DrawerAnimation.CIRCLE_CARD.name().equals(drawerAnimation.getValue()))
					drawerAnimation.setValue(DrawerAnimation.SLIDE.name());

				preferenceChangeListener.onPreferenceChange(p, newValue);
			}
		});

		// Initial sync so the picker shows the card or background colour matching the stored
		// switch state.
		updateBackgroundColorDefaults(circleCardSwitch.isChecked());

		// The advanced group opens expanded before setup is done or when forced.
		if (!BadgePrefs.DEFAULT.isSetupDone() || BadgePrefs.DEFAULT.forceAdvanced)
			advanced.setExpanded(true);

		bindPreference(findPreference("drawer_icon_size"));

		final SwitchCompatPreference persistentSearch = (SwitchCompatPreference) findPreference("drawer_persistent_search");
		final SwitchCompatPreference tabs = (SwitchCompatPreference) findPreference("drawer_enable_tabs");

		// Persistent search and tabs exclude each other: turning either on unchecks the other,
		// while turning one off leaves the other as it is.
		persistentSearch.setChangeListener(new SwitchCompatPreference.ChangeListener()
		{
			@Override
			public void onChanged(Preference p, Object newValue)
			{
				if (Boolean.TRUE == newValue)
					tabs.setChecked(false);
				preferenceChangeListener.onPreferenceChange(p, newValue);
			}
		});

		tabs.setChangeListener(new SwitchCompatPreference.ChangeListener()
		{
			@Override
			public void onChanged(Preference p, Object newValue)
			{
				if (Boolean.TRUE == newValue)
					persistentSearch.setChecked(false);
				preferenceChangeListener.onPreferenceChange(p, newValue);
			}
		});

		final SwitchCompatPreference fastscroll = (SwitchCompatPreference) findPreference("drawer_fastscroll");
		// The switch state comes from drawerFastscrollEnd, and each change is also written to
		// drawer_fastscroll_side as END when on or NONE when off.
		fastscroll.setChecked(BadgePrefs.DEFAULT.drawerFastscrollEnd);
		fastscroll.setChangeListener(new SwitchCompatPreference.ChangeListener()
		{
			@Override
			public void onChanged(Preference p, Object newValue)
			{
				BadgePrefs.DEFAULT.prefs.edit()
						.putString("drawer_fastscroll_side", (Boolean) newValue ? "END" : "NONE").apply();
				preferenceChangeListener.onPreferenceChange(p, newValue);
			}
		});

		// This switch is keyed by drawerSwipeFromDock, while pullToSearchPreference is the
		// separate drawer_pull_to_search row that it disables.
		SwitchCompatPreference pullToSearchPref = (SwitchCompatPreference) findPreference(LauncherPrefs.getInstance().drawerSettings.drawerSwipeFromDock.getKey());
		pullToSearchPreference = (SwitchCompatPreference) findPreference("drawer_pull_to_search");
		// Its change listener only updates the dependent rows; the same key also receives
		// preferenceChangeListener through the trigger loop below.
		pullToSearchPref.setChangeListener(new SwitchCompatPreference.ChangeListener()
		{
			@Override
			public void onChanged(Preference p, Object newValue)
			{
				final Boolean enabled = (Boolean) newValue;
				applyDockSwipeState(enabled);
			}
		});

		// Applies the stored dock-swipe state once so the rows start out enabled or disabled
		// correctly.
		applyDockSwipeState(pullToSearchPref.isChecked());

		final String[] triggerPrefs = new String[] {
				"drawer_style", "drawer_folders_before_apps", "drawer_join_tabs", "drawer_tab_style", "drawer_menu_action_set",
				"drawer_enable_tabs", "drawer_icon_size", "drawer_predictive_apps", "drawer_pull_to_search",
				"drawer_fastscroll_color", LauncherPrefs.getInstance().drawerSettings.drawerSwipeFromDock.getKey(),
				LauncherPrefs.getInstance().drawerFolderPref.getKey(),
				"drawer_app_grid",
		};
		// Keys missing from the screen give null and are skipped.
		for (String key : triggerPrefs)
		{
			Preference p = findPreference(key);
			if (p == null) continue;
			p.setOnPreferenceChangeListener(preferenceChangeListener);
		}
		// The switch's tap changes it before any click listener runs, so the licence check comes
		// in front of the change: without the licence it shows the upsell and the switch stays.
		sort.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return !primeClickListener.onPreferenceClick(preference)
						&& preferenceChangeListener.onPreferenceChange(preference, newValue);
			}
		});
	}

	/**
	 * With dock swipe on, both the animation list and the pull-to-search row are disabled and show
	 * the incompatibility text; with it off they are re-enabled, the animation list gets the
	 * percent_s summary and pull-to-search gets none.
	 */
	private void applyDockSwipeState(boolean isEnabled)
	{
		drawerAnimationPreference.setEnabled(!isEnabled);
		drawerAnimationPreference.setSummary(isEnabled ? R.string.incompatible_drawer_dock_swipe : R.string.percent_s);
		pullToSearchPreference.setEnabled(!isEnabled);
		pullToSearchPreference.setSummary(isEnabled ? getString(R.string.incompatible_drawer_dock_swipe) : null);
	}

	private void updateBackgroundColorDefaults(final boolean isEnabled)
	{
		// Picks the card colour pref when cards are on and the drawer background pref otherwise,
		// and makes its default the picker's default.
		final Pref<Integer> colorPref = isEnabled ? LauncherPrefs.getInstance().drawerSettings.drawerCardColor
				: LauncherPrefs.getInstance().drawerSettings.drawerBackgroundColor;
		backgroundColorPreference.setDefaultValue(colorPref.getDefaultValue());

		// Update the shown color without notifying the change listener
		Preference.OnPreferenceChangeListener sav = backgroundColorPreference.getOnPreferenceChangeListener();
		// Detaching first matters: were the colour listener called here, it would write the shown
		// colour back into one of the colour prefs and could run the label contrast rewrite.
		backgroundColorPreference.setOnPreferenceChangeListener(null);
		backgroundColorPreference.setColor(colorPref.get());
		backgroundColorPreference.setOnPreferenceChangeListener(sav);
	}
}
