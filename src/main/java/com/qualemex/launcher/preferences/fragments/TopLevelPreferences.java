package com.qualemex.launcher.preferences.fragments;

import com.qualemex.launcher.R;

import android.os.Bundle;
import android.preference.Preference;

import com.qualemex.launcher.NovaLauncher;

import app.launcher.BadgePrefs;
import app.launcher.ContactSupportClickListener;

/**
 * First screen of the settings: one row per settings screen (each opened by name through its
 * {@code fragment} attribute), plus contact support and a launcher restart. The labs row shows only
 * in experimental mode, which SettingsActivity turns on and off with a recreate, so reading the flag
 * once here is enough.
 */
public class TopLevelPreferences extends NovaPreferenceFragment {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_toplevel);

        if (!BadgePrefs.DEFAULT.prefs.getBoolean("experimental_mode", false)) {
            getPreferenceScreen().removePreference(findPreference("labs"));
        }
        findPreference("contact_support").setOnPreferenceClickListener(new ContactSupportClickListener(this));
        findPreference("restart").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference) {
                NovaLauncher.restart();
                return true;
            }
        });
    }
}
