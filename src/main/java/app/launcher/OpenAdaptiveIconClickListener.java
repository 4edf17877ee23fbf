package app.launcher;

import android.content.Intent;
import android.preference.Preference;

import com.qualemex.launcher.preferences.AdaptiveIconSettingsActivity;
import com.qualemex.launcher.preferences.fragments.LookFeelPreferences;

/**
 * Opens the adaptive icon settings screen from a row on the look-and-feel page.
 */
public final class OpenAdaptiveIconClickListener implements Preference.OnPreferenceClickListener {
    private final LookFeelPreferences fragment;

    public boolean onPreferenceClick  (Preference it) {
        Intent intent = new Intent(fragment.getActivity(), AdaptiveIconSettingsActivity.class);
        fragment.startActivity(intent);
        // Returning true marks the click as handled.
        return true;
    }

    public OpenAdaptiveIconClickListener(LookFeelPreferences fragment) {
        this.fragment = fragment;
    }
}
