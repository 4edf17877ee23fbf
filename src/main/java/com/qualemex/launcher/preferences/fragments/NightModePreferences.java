/*
 * Night mode settings screen. The mode list mirrors LauncherPrefs.nightMode; choosing CUSTOM opens
 * two chained time pickers and saves only after both are set. The location switch asks for
 * location permission, and the permission result sets the pref and checks the switch. A
 * subscription to the night mode observable keeps the location switch's enabled state and the mode
 * summary in step, and onDestroy unsubscribes it.
 */
package com.qualemex.launcher.preferences.fragments;

import com.qualemex.launcher.R;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import rx.functions.Action1;
import app.launcher.DayNightManager;
import app.launcher.LauncherPrefs;
import app.launcher.BadgePrefs;
import rx.Subscription;

import com.qualemex.launcher.preferences.widget.PreferenceWarning;
import com.qualemex.shared.preferences.SummaryListPreference;
import com.qualemex.shared.preferences.SwitchCompatPreference;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.TimeZone;

import android.support.v4.content.ContextCompat;

public class NightModePreferences extends NovaPreferenceFragment {
    private SummaryListPreference nightModePref;
    private SwitchCompatPreference locationPref;
    private PreferenceWarning warningPref;
    /**
     * It is held only so onDestroy can stop the night mode callbacks.
     */
    private Subscription themeSubscription;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_nightmode);

        this.nightModePref = (SummaryListPreference) findPreference("_night_mode");
        // The list is seeded from the LauncherPrefs enum name rather than from its own stored
        // value.
        nightModePref.setValue(LauncherPrefs.getInstance().nightMode.get().name());
        nightModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning false keeps the list from saving CUSTOM right away. The times and mode
                // are written only in the second picker's callback, so dismissing either picker
                // leaves the previous mode in place.
                if ("CUSTOM".equals(newValue)) {
                    // Times are stored as minutes since midnight; for example 1170 opens the
                    // picker at 1170/60 = 19 and 1170%60 = 30, that is 19:30.
                    final int sunsetMinutes = LauncherPrefs.getInstance().nightModeCustomSunset.get();
                    final int sunriseMinutes = LauncherPrefs.getInstance().nightModeCustomSunrise.get();
                    // The outer picker, titled with the sunset string and opened at the stored
                    // sunset, collects the first time and then opens the inner picker at the
                    // stored sunrise.
                    TimePickerDialog dsunrise = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                            TimePickerDialog dsunset = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog view, int hourOfEnd, int minuteOfEnd, int secondOfEnd) {
                                    // The first picker's time is saved as sunset and the second's
                                    // as sunrise; for example 21:15 is stored as 21*60+15 = 1275.
                                    LauncherPrefs.getInstance().nightModeCustomSunset.set(hourOfDay*60 + minute);
                                    LauncherPrefs.getInstance().nightModeCustomSunrise.set(hourOfEnd * 60 + minuteOfEnd);
                                    LauncherPrefs.getInstance().nightMode.set(BadgePrefs.SettingsTypes.DetectMode.CUSTOM);
                                    NightModePreferences.this.nightModePref.setValue("CUSTOM");
                                }
                            }, sunriseMinutes / 60, sunriseMinutes % 60, DateFormat.is24HourFormat(getActivity()));
                            // The second picker's latest time is one minute before the first
                            // picked time, wrapping past midnight. For example 21:15 gives 21:14,
                            // 7:00 gives 6:59 and 0:00 gives 23:59.
                            if (minute > 0)
                                dsunset.setMaxTime(hourOfDay, minute - 1, 0);
                            else if (hourOfDay == 0)
                                dsunset.setMaxTime(23, 59, 0);
                            else
                                dsunset.setMaxTime(hourOfDay - 1, 59, 0);
                            dsunset.setTitle(getActivity().getString(R.string.nightmode_sunrise_time));
                            dsunset.setThemeDark(false);
                            dsunset.show(getFragmentManager(), "timepickerdialog");
                        }
                    }, sunsetMinutes / 60, sunsetMinutes % 60, DateFormat.is24HourFormat(getActivity()));
                    dsunrise.setTitle(getActivity().getString(R.string.nightmode_sunset_time));
                    dsunrise.setThemeDark(true);
                    dsunrise.show(getFragmentManager(), "timepickerdialog");
                    return false;
                }

                // For other modes the string is written to night_mode directly and then passed to
                // the inherited change listener.
                BadgePrefs.DEFAULT.prefs.edit().putString("night_mode", (String) newValue ).apply();
                preferenceChangeListener.onPreferenceChange(preference, newValue);
                return true;
            }
        });
        // A long press on the title switches DEFAULT to AUTO_DEBUG, and any other mode back to
        // DEFAULT.
        nightModePref.setTitleLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                if (LauncherPrefs.getInstance().nightMode.get() == BadgePrefs.SettingsTypes.DetectMode.DEFAULT) {
                    nightModePref.setValue("AUTO_DEBUG");
                    BadgePrefs.DEFAULT.prefs.edit().putString("night_mode", "AUTO_DEBUG").apply();
                } else {
                    nightModePref.setValue("DEFAULT");
                    BadgePrefs.DEFAULT.prefs.edit().putString("night_mode", "DEFAULT").apply();
                }
                return true;
            }
        });

        this.locationPref = (SwitchCompatPreference) findPreference("night_mode_location");
        locationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Turning location on without coarse location permission requests both location
                // permissions with code 5913 and returns false. The switch is checked later in
                // onRequestPermissionsResult, once permission is granted.
                if ((Boolean) newValue && !hasLocationPermission()) {
                    requestPermissions(new String[] {
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            },
                            5913);
                    return false;
                }
                return true;
            }
        });
        // On SDK 23 and up the switch shows on only when the saved flag is set and coarse
        // permission is still held. Below 23 the switch is removed.
        if (Build.VERSION.SDK_INT >= 23) {
            locationPref.setChecked(
                    LauncherPrefs.getInstance().nightModeLocation.get() && hasLocationPermission());
            locationPref.setChangeListener(new SwitchCompatPreference.ChangeListener() {
                @Override
                public void onChanged(Preference preference, Object value) {
                    // This repeats the subscription's logic. Location can be used only in AUTO
                    // mode, and the time zone ID is added to the summary when location is usable
                    // but switched off.
                    BadgePrefs.SettingsTypes.DetectMode mode =
                            LauncherPrefs.getInstance().nightMode.get();
                    boolean isAuto = mode.isAutomatic();
                    locationPref.setEnabled(mode == BadgePrefs.SettingsTypes.DetectMode.AUTO);
                    DayNightManager.getInstance().forceUpdate();
                    if (isAuto) {
                        String s = DayNightManager.getInstance().getStatusText(getActivity());
                        if (locationPref.isEnabled() && !locationPref.isChecked()) {
                            nightModePref.setSummary("%s [TZ: " + TimeZone.getDefault().getID() +"]\n" + s);
                        } else {
                            nightModePref.setSummary("%s \n" + s);
                        }
                    } else {
                        nightModePref.setSummary("%s");
                    }
                }
            });
        } else {
            getPreferenceScreen().removePreference(locationPref);
        }

        // Each new night mode value re-enables or disables location, forces a day/night update and
        // rebuilds the summary from the manager's status text.
        themeSubscription = LauncherPrefs.getInstance().nightMode.asObservable().subscribe(new Action1<BadgePrefs.SettingsTypes.DetectMode>() {
            @Override
            public void call(BadgePrefs.SettingsTypes.DetectMode dayNightMode) {
                boolean isAuto = dayNightMode.isAutomatic();
                locationPref.setEnabled(dayNightMode == BadgePrefs.SettingsTypes.DetectMode.AUTO);
                DayNightManager.getInstance().forceUpdate();
                if (isAuto) {
                    String s = DayNightManager.getInstance().getStatusText(getActivity());
                    if (locationPref.isEnabled() && !locationPref.isChecked()) {
                        nightModePref.setSummary("%s [TZ: " + TimeZone.getDefault().getID() +"]\n" + s);
                    } else {
                        nightModePref.setSummary("%s \n" + s);
                    }
                } else {
                    nightModePref.setSummary("%s");
                }
            }

        });
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops callbacks that would otherwise touch this fragment's preferences
        // after it is destroyed.
        themeSubscription.unsubscribe();
    }

    /**
     * Only coarse location is checked, although both permissions are requested.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override public void onResume() {
        super.onResume();
        // Any warning added earlier is removed on each resume.
        if (warningPref != null) getPreferenceScreen().removePreference(warningPref);
        // The warning preference is currently never shown
        if (0 != 0) {
            warningPref = null;
            warningPref.setOrder(-1);
            getPreferenceScreen().addPreference(warningPref);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // location permission request
            case 5913: {
                // One granted result is enough to save the flag and check the switch. An empty
                // result array, as when the request is interrupted, falls through to the denied
                // toast.
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        LauncherPrefs.getInstance().nightModeLocation.set(true);
                        if (locationPref != null) {
                            locationPref.setChecked(true);
                        }
                        return;
                    }
                }
                Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                return;
            }
            default:
                // Any other request code goes to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override public String getFragmentTitle() {
        return getString(R.string.pref_night_mode);
    }
}
