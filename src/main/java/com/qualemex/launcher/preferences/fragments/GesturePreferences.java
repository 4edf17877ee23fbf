/*
 * Shows the gesture and button action settings, where each key in GESTURE_PREFERENCE_KEYS holds a
 * string that parses to a NamedIntent for one gesture. The fragment binds every gesture row on
 * creation. While it is alive, it rebinds a row whenever that row's shared-preference key changes,
 * with registration in onCreate paired with removal in onDestroy. findGestureEntry works without
 * the fragment, scanning the same keys to report which gesture triggers a given launcher action,
 * with its title and icon.
 */
package com.qualemex.launcher.preferences.fragments;

import com.qualemex.launcher.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.util.List;

import app.launcher.ErrorLogger;
import app.launcher.LauncherAction;
import app.launcher.NamedIntent;
import app.launcher.ReflectionUtil;

public class GesturePreferences extends IntentPickerGroupPreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Order matters: findGestureEntry returns the first key in this order bound to an action, and
	 * each key here needs a matching branch there.
	 */
	private static final String GESTURE_PREFERENCE_KEYS[] = {
			"gesture_swipe_down",
			"gesture_swipe_up",
			"gesture_two_finger_scroll_down",
			"gesture_two_finger_scroll_up",
			"gesture_rotate_cw",
			"gesture_rotate_ccw",
			"gesture_pinch",
			"gesture_pinch_out",
			"gesture_double_tap",
			"gesture_double_tap_swipe_down",
			"gesture_double_tap_swipe_up",
			"home_button_intent",
			"long_menu_intent",
	};
	/**
	 * Read from Settings.System by reflection once when the class loads; it may be null, which the
	 * long-press menu check below treats as absent.
	 */
	private static final String menuLongPressActionKey;

	static
	{
		menuLongPressActionKey = ReflectionUtil.getStringField(Settings.System.class, "KEY_MENU_LONG_PRESS_ACTION", null);
	}

	/**
	 * When set, devices without a permanent menu key keep the long-press menu row.
	 */
	public static boolean forceMenuIntent = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		boolean keepLongMenuPref = false;
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_gestures);

		// Registered here and unregistered in onDestroy, so the fragment stops receiving changes
		// once destroyed.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		Preference okGoogleSearchSetting = findPreference("okgoogle_search_settings");
		okGoogleSearchSetting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Open the Google app's hotword settings, falling back to the system search settings
				Intent i = new Intent("com.google.android.googlequicksearchbox.action.HOTWORD_DETECTION_SETTINGS");
				i.setPackage("com.google.android.googlequicksearchbox");
				// Falls back to the system search settings when no activity handles the hotword
				// intent; a failed start shows a toast, and the click is always consumed.
				List<ResolveInfo> activities = getActivity().getApplicationContext().getPackageManager().queryIntentActivities(i, 0);
				if (activities == null || activities.size() == 0)
					i = new Intent(android.provider.Settings.ACTION_SEARCH_SETTINGS);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				try
				{
					startActivity(i);
				}
				catch (Exception e)
				{
					Toast.makeText(getActivity()
							, getString(R.string.activity_not_found)
							, Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});

		for (String key : GESTURE_PREFERENCE_KEYS)
			bindPreference(key);


		boolean deviceHasPermanentMenu = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();

		// With keepLongMenuPref false: no permanent menu key removes the row unless
		// forceMenuIntent is set, a permanent key with no settings field keeps it, and a permanent
		// key with the settings field present removes it.
		if (!deviceHasPermanentMenu || menuLongPressActionKey == null
				? (forceMenuIntent ? false : !deviceHasPermanentMenu)
				: !keepLongMenuPref)
			((PreferenceCategory) findPreference("category_buttons"))
					.removePreference(findPreference("long_menu_intent"));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Keys are unique, so the loop stops at the first match; keys outside the list are
		// ignored.
		for (String p : GESTURE_PREFERENCE_KEYS)
		{
			if (p.equals(key))
			{
				bindPreference(p);
				break;
			}
		}
	}

	/**
	 * Title and icon resource ids describing one gesture; only this class can create it.
	 */
	public static class GestureEntry
	{
		public int titleResId;
		public int iconResId;

		private GestureEntry(int titleResId, int iconResId)
		{
			this.titleResId = titleResId;
			this.iconResId = iconResId;
		}
	}

	private static final GestureEntry createGestureEntry(int titleRes, int iconRes)
	{
		return new GestureEntry(titleRes, iconRes);
	}

	/**
	 * Returns the first gesture bound to the given action, or null if none is.
	 */
	public static GestureEntry findGestureEntry(Resources res, SharedPreferences prefs, LauncherAction action)
	{
		for (String key : GESTURE_PREFERENCE_KEYS)
		{
			try
			{
				// Empty or missing values are skipped; a value that fails to parse is logged and
				// skipped too, and the scan goes on.
				if (TextUtils.isEmpty(prefs.getString(key, "")))
					continue;
				if (LauncherAction.fromIntent(NamedIntent.fromString(prefs.getString(key, "")).intent) != action)
					continue;

				// Each of the 13 keys has a branch, so the exception below is reached only by a
				// key added to the array without one.
				if ("gesture_swipe_down".equals(key))
					return createGestureEntry(R.string.gesture_swipe_down, R.drawable.ic_gesture_down);

				if ("gesture_swipe_up".equals(key))
					return createGestureEntry(R.string.gesture_swipe_up, R.drawable.ic_gesture_up);

				if ("gesture_two_finger_scroll_down".equals(key))
					return createGestureEntry(R.string.gesture_swipe_down_two, R.drawable.ic_gesture_twodown);

				if ("gesture_two_finger_scroll_up".equals(key))
					return createGestureEntry(R.string.gesture_swipe_up_two, R.drawable.ic_gesture_twoup);

				if ("gesture_rotate_cw".equals(key))
					return createGestureEntry(R.string.gesture_rotate_cw, R.drawable.ic_gesture_clockwise);

				if ("gesture_rotate_ccw".equals(key))
					return createGestureEntry(R.string.gesture_rotate_ccw, R.drawable.ic_gesture_counterclockwise);

				if ("gesture_pinch".equals(key))
					return createGestureEntry(R.string.gesture_pinch_in, R.drawable.ic_gesture_pinchin);

				if ("gesture_pinch_out".equals(key))
					return createGestureEntry(R.string.gesture_pinch_out, R.drawable.ic_gesture_pinchout);

				if ("gesture_double_tap".equals(key))
					return createGestureEntry(R.string.gesture_double_tap, R.drawable.ic_gesture_doubletap);

				if ("home_button_intent".equals(key))
					return createGestureEntry(R.string.preference_home_button, R.drawable.ic_gesture_home);

				if ("long_menu_intent".equals(key))
					return createGestureEntry(R.string.preference_longpress_menu, R.drawable.ic_gesture_menu);

				if ("gesture_double_tap_swipe_down".equals(key))
					return createGestureEntry(R.string.gesture_double_tap_swipe_down, R.drawable.ic_gesture_doubletap_swipe_down);

				if ("gesture_double_tap_swipe_up".equals(key))
					return createGestureEntry(R.string.gesture_double_tap_swipe_up, R.drawable.ic_gesture_doubletap_swipe_up);

				throw new RuntimeException(key + " is not a valid gesture key");
			}
			catch (URISyntaxException e) {ErrorLogger.log(e);}
		}
		// Null when no gesture is bound to the action.
		return null;
	}
}
