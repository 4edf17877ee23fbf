/*
 * Runs the Google Now category of the integration settings screen. reset sets up the now-page and
 * bezel-swipe switches. Their change listeners pass each change to the fragment's preference
 * change listener and then call updateDeclaredEnabled, so the transition option stays enabled only
 * while either switch is on. reset also reads the companion proxy package: it shows that package's
 * version with a suffix when none of its signatures matches the embedded one, and it removes the
 * version rows when no version is found. isAvailable removes the Google version prompt once the
 * Google search app is new enough. The preference fields are lazy, so their keys must exist in the
 * category by the time they are first read.
 */
package app.launcher

import com.qualemex.launcher.R

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.preference.Preference
import android.preference.PreferenceCategory
import android.text.Html
import android.widget.Toast

import com.qualemex.launcher.preferences.fragments.IntegrationPreferences
import com.qualemex.shared.preferences.SwitchCompatPreference

class NowCompanionPreference(preferences: IntegrationPreferences, preferenceCategory: PreferenceCategory) : IntegrationPrefsController(preferences, preferenceCategory) {
  /**
   * Lazy, so the lookup runs after the fragment has inflated its preferences; the !! throws if the
   * key is missing from that layout.
   */
  val nowPage by lazy { findPreference(LauncherPrefs.getInstance().googleNowPage.key)!! as SwitchCompatPreference }
  /**
   * Looked up under the stored key with an underscore in front; the real setting is written by
   * this switch's listener in reset, and its checked state is seeded from useBezelGoogleNow.
   */
  val bezelSwipe by lazy { findPreference("_" + LauncherPrefs.getInstance().googleNowBezelSwipe.key)!! as SwitchCompatPreference }
  val transitionAnimation by lazy { findPreference(LauncherPrefs.getInstance().googleNowTransition.key)!! }
  val googleVersion by lazy { findPreference("google_version")!! }
  val version by lazy { findPreference("version")!! }

  override fun reset() {
    // With infinite desktop scroll on, the now page is locked off. setPersistent(false) comes
    // before setChecked(false), so unchecking the switch does not overwrite the saved value, and
    // the summary tells the user why.
    nowPage.setEnabled(!BadgePrefs.DEFAULT.desktopInfiniteScroll)
    if (BadgePrefs.DEFAULT.desktopInfiniteScroll) {
      nowPage.setPersistent(false)
      nowPage.setChecked(false)
      nowPage.setEnabled(false)
      nowPage.setSummary(R.string.google_now_page_infinite_scroll)
    }
    nowPage.setChangeListener(object : SwitchCompatPreference.ChangeListener {
      override fun onChanged(pref: Preference, value: Any?) {
        // Passing the change on first lets the fragment store or handle it as usual; only then is
        // the transition option refreshed from the new checked state.
        preferences.preferenceChangeListener.onPreferenceChange(pref, value)
        updateDeclaredEnabled()
      }
    })
    bezelSwipe.isChecked = LauncherPrefs.getInstance().useBezelGoogleNow()
    bezelSwipe.setChangeListener(object : SwitchCompatPreference.ChangeListener {
      override fun onChanged(pref: Preference, value: Any?) {
        val checked = value as Boolean
        // While the now-page switch is locked off by infinite scroll, bezel swipe writes the
        // now-page setting as well, so both settings take the same value.
        if (BadgePrefs.DEFAULT.desktopInfiniteScroll) {
          LauncherPrefs.getInstance().googleNowPage.set(checked)
        }
        LauncherPrefs.getInstance().googleNowBezelSwipe.set(checked)
        preferences.preferenceChangeListener.onPreferenceChange(pref, value)
        updateDeclaredEnabled()
      }
    })
    // Sets the transition option for the starting switch values, because the listeners only run on
    // later changes.
    updateDeclaredEnabled()

    val version = preferences.findPreference("version")
    // Any failure, including the package not being installed, gives an empty name, code 0 and not
    // valid; code 0 then makes the block below remove the version rows.
    val (versionName, versionCode, versionValid) = try {
      val packageInfo = packageManager.getPackageInfo("com.qualemex.launcherclientproxy", PackageManager.GET_SIGNATURES)
      // Valid only when at least one signature, as its hex char string, equals the embedded
      // string; a null or empty signature array counts as not valid. The first signature is logged
      // either way.
      fun PackageInfo.verify(): Boolean {
        val sigs = signatures
        if (sigs == null || sigs.isEmpty()) return false
        TaggedLogger.logInfo("sig ${sigs[0].toCharsString()}")
        val goodSignature = "3082035d30820245a003020102020428809937300d06092a864886f70d01010b0500305f310b3009060355040613025553310b300906035504081302494c3110300e060355040713074368696361676f311b3019060355040a13125465736c61436f696c20536f667477617265311430120603550403130b4b6576696e204261727279301e170d3137303631333036323230345a170d3432303630373036323230345a305f310b3009060355040613025553310b300906035504081302494c3110300e060355040713074368696361676f311b3019060355040a13125465736c61436f696c20536f667477617265311430120603550403130b4b6576696e20426172727930820122300d06092a864886f70d01010105000382010f003082010a02820101008399d5657cd6891b6a12c3dcea5b01c1b0fde824715467a21935f6ec1a2995a1ff44b40d15eefcaf8dcf4065eb83390cfc10321147d978d44b4ac42bf53c164eb6ebef0a30f6450b72997585081b32983a49c43872bed85688ae15f6464425ae4ad9c7c75886426d68366870c79edaea3aa598fb55e69fa805346a8ede9a82bda1a2db04acfcb963c72d74876c98ee440cb8331c47117e76e056056edd3b8e73b67d3b489fe1ac1803f29ef05f8242cb1302b6e55ef1ff4be200497939d292555ac09387269619842764a22d2b4faa465ef0117ab5f4a66a3f4683e8842001d48bdcdf9ac6a5c21a8074486a7cfac40d9d16dbb54c9e3d861717cd6de6b25cc10203010001a321301f301d0603551d0e0416041472c6629a0f94790a09ca684976f774a124756c45300d06092a864886f70d01010b05000382010100563cb6445e45e7c4c5aede35865f1cb587809f2d25e35c15612198d4fc9d20e00143d52c311528e2b4dd4d14dc794eeb03fd2b302d73be090378a98d1cfa14d90d223c0595259f39c78a4958c7533644b309ce58032afba60c29afe9775cf0feddf10e54629e82734f15d48d9ef6f9ce53bbd9111e53ffe5ffece384c374ef885dc7257a472894f011b865875f9fad106a42629388d89518d19e5f8823711fcb7cc43de043f5b8fead804d274b7fef572506bc539bbcd63bfcfeef0db0af09694059d593bdfe87117e6ac3c786c65dacdd5c4700f9da9579d4a2b7387252288842c51daba253e68456f81171958ed9907cfc4819551839728e03f23a0673abe3"
        return sigs.any { goodSignature == it.toCharsString() }
      }
      Triple(packageInfo.versionName, packageInfo.versionCode, packageInfo.verify())
    } catch (_: Exception) {
      Triple("", 0, false)
    }

    // Example: a proxy with versionCode 3 and a matching signature shows its version name with no
    // suffix, and a click opens its changelog activity; versionCode 1 opens the web changelog
    // instead.
    if (versionCode > 0) {
      version!!.setTitle(Html.fromHtml("Nova Google Companion <small>$versionName</small>" + if (!versionValid) { " UNOFFICIAL" } else {""} ))
      version.setOnPreferenceClickListener {
        val intent = Intent(Intent.ACTION_VIEW)
        if (versionCode >= 2) {
          intent.setClassName("com.qualemex.launcherclientproxy", "com.qualemex.tesladirect.ChangeLogDialog")
        } else {
          intent.setData(Uri.parse("https://help.companion.example/nowcompanion#changelog"))
        }
        // EXCLUDE_FROM_RECENTS keeps the opened changelog out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        try {
          preferences.activity.startActivity(intent)
        } catch (e: Exception) {
          ErrorLogger.log(e)
          Toast.makeText(preferences.activity, preferences.getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show()
        }
        true
      }
    } else {
      // With no proxy version, both the separator and the version row are dropped from the
      // category.
      preferenceCategory.removePreference(findPreference("version_separator"))
      preferenceCategory.removePreference(version)
    }

    // Starts the Google search app's launch intent with CLEAR_TASK, so it opens in a fresh task.
    googleVersion.setOnPreferenceClickListener {
      val intent = Intents.getLaunchIntent("com.google.android.googlequicksearchbox")
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
      preferences.startActivity(intent)
      true
    }
  }

  override fun isAvailable(): Boolean {
    var versionMeetsRequirements: Boolean
    // The version prompt row is removed once the installed Google search app reaches the version
    // code threshold; if the app is missing, NameNotFoundException leaves the prompt in place.
    try {
      val pi = packageManager.getPackageInfo("com.google.android.googlequicksearchbox", PackageManager.GET_SIGNATURES)
      versionMeetsRequirements = pi.versionCode >= 300722791
    } catch (e: PackageManager.NameNotFoundException) {
      versionMeetsRequirements = false
    }
    if (versionMeetsRequirements) {
      preferenceCategory.removePreference(googleVersion)
    }
    // The result comes from DeviceChecks.isNightOrDark for the activity, separate from the version
    // check above.
    return DeviceChecks.isNightOrDark(preferences.activity)
  }

  /**
   * Example: now page off and bezel swipe on gives an enabled transition option; both off disables
   * it.
   */
  fun updateDeclaredEnabled() {
    transitionAnimation.isEnabled = nowPage.isChecked || bezelSwipe.isChecked
  }
}
