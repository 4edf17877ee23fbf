package com.qualemex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import com.qualemex.launcher.preferences.SettingsActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.launcher.DayNightManager;
import app.launcher.LauncherPrefs;

/** The settings screens, opened as the launcher opens them, and what they change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context context;

    @Before
    public void saveHomeScreen() {
        context = RuntimeEnvironment.getApplication();
        SavedHomeScreen.installApps(context);
        SavedHomeScreen.save(context);
    }

    /** Opens the settings as the launcher's settings action does, at the target given. */
    private static ActivityController<SettingsActivity> open(String target) {
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent().setComponent(SettingsActivity.componentName).putExtra("target", target)).setup();
    }

    private static Preference row(SettingsActivity settings, String key) {
        final PreferenceFragment shown = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentByTag("SETTINGS_FRAGMENT");
        return shown.findPreference(key);
    }

    /** Taps the row of the screen shown, as a tap on its list item does. */
    private static void click(SettingsActivity settings, String key) {
        final PreferenceFragment shown = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentByTag("SETTINGS_FRAGMENT");
        shown.findPreference(key).performClick(shown.getPreferenceScreen());
        LauncherDriver.runFor(100);
    }

    /**
     * Job 1: Off, On, Auto and Custom (both times picked in the two time dialogs) each rebuild the
     * settings when the computed mode changes and, on leaving them, the launcher, in the mode DayNightManager computes.
     */
    @Test
    public void nightModeRebuildsSettingsAndLauncher() throws Exception {
        final ActivityController<NovaLauncher> launcher = LauncherDriver.start();
        final NovaLauncher old = launcher.get();
        final ActivityController<SettingsActivity> settings = open("night_mode");
        click(settings.get(), "night_mode_auto_drawer");
        assertTrue(LauncherPrefs.getInstance().nightModeAutoDrawer.get());
        for (String mode : new String[]{"ALWAYS", "NEVER", "AUTO", "CUSTOM"}) {
            final SettingsActivity before = settings.get();
            final boolean wasNight = DayNightManager.getInstance().isNightMode();
            final Preference list = row(before, "_night_mode");
            list.getOnPreferenceChangeListener().onPreferenceChange(list, mode);
            LauncherDriver.runFor(100);
            if ("CUSTOM".equals(mode)) {
                pickTime(before, "21:30");
                pickTime(before, "06:15");
                assertEquals(21 * 60 + 30, (int) LauncherPrefs.getInstance().nightModeCustomSunset.get());
                assertEquals(6 * 60 + 15, (int) LauncherPrefs.getInstance().nightModeCustomSunrise.get());
            }
            assertEquals(mode, PreferenceManager.getDefaultSharedPreferences(context).getString("night_mode", ""));
            final boolean night = DayNightManager.getInstance().isNightMode();
            assertEquals(!"NEVER".equals(mode) && ("ALWAYS".equals(mode) || night), night);
            assertEquals(night != wasNight, before != settings.get());
            assertEquals(night, isNight(settings.get()));
        }
        settings.pause();
        LauncherDriver.runFor(100);
        assertNotSame(old, launcher.get());
        assertEquals(DayNightManager.getInstance().isNightMode(), isNight(launcher.get()));
    }

    private static boolean isNight(android.app.Activity activity) {
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Sets the time on the open time dialog and presses its OK button. */
    private static void pickTime(SettingsActivity settings, String time) {
        final TimePickerDialog dialog = (TimePickerDialog) settings.getFragmentManager()
                .findFragmentByTag("timepickerdialog");
        final String[] parts = time.split(":");
        ((RadialPickerLayout) dialog.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
                .setTime(new Timepoint(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
        dialog.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        LauncherDriver.runFor(100);
    }
}
