/*
 * Settings fragment that inflates the integrations screen and gives its google_now and sesame
 * categories to controllers. onCreate builds the controllers after inflation, because they look up
 * their own preferences, and runs reset on each one once. Each onResume then removes or re-adds
 * each controller's category according to isAvailable.
 */
package com.qualemex.launcher.preferences.fragments

import com.qualemex.launcher.R

import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceCategory

import app.launcher.IntegrationPrefsController
import app.launcher.NowCompanionPreference
import app.launcher.SesameIntegrationPrefs

class IntegrationPreferences : NovaPreferenceFragment() {
  private val controllers = ArrayList<IntegrationPrefsController>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Cleared first, so running onCreate again leaves no controllers bound to the preferences from
    // the earlier run.
    controllers.clear()
    addPreferencesFromResource(R.xml.preferences_integrations)
    val googleNow = findPreference("google_now") as PreferenceCategory
    controllers.add(NowCompanionPreference(this, googleNow))
    val sesame = findPreference("sesame") as PreferenceCategory
    controllers.add(SesameIntegrationPrefs(this, sesame))
    for (i in controllers) {
      i.reset()
    }
  }

  override fun onResume() {
    super.onResume()
    for (i in controllers) {
      if (!i.isAvailable()) {
        preferenceScreen.removePreference(i.preferenceCategory as Preference?)
      } else {
        preferenceScreen.addPreference(i.preferenceCategory as Preference?)
      }
    }
  }
}
