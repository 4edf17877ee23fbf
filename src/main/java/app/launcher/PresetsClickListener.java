/*
 * Preference click handler in the backup settings that opens the presets screen with step skipping
 * allowed.
 */
package app.launcher;

import android.content.Intent;
import android.preference.Preference;

import com.qualemex.launcher.PresetsActivity;
import com.qualemex.launcher.preferences.fragments.BackupPreferences;

public final class PresetsClickListener implements Preference.OnPreferenceClickListener { private final BackupPreferences fragment;
    @Override
    public boolean onPreferenceClick(Preference p) {
      BackupPreferences fragment = this.fragment;
        Intent i = PresetsActivity.createMainIntent();
        i.putExtra("allow_skipping_steps", true);
        fragment.startActivity(i);
        // Returning true marks the click as handled, so the preference's default click handling
        // does not also run.
        return true;
    }
    public PresetsClickListener(BackupPreferences fragment) {
        this.fragment = fragment;
    }
}
