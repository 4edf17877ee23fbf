/*
 * Asks the preset activity to refresh its navigation whenever a watched radio group changes its
 * checked button. The new id itself is ignored.
 */
package app.launcher;

import android.widget.RadioGroup;

import com.qualemex.launcher.PresetsActivity;

public final class PresetRadioListener implements RadioGroup.OnCheckedChangeListener {
  private final PresetsActivity activity;

  @Override
  public void onCheckedChanged(RadioGroup radioGroup, int i) {
    activity.updateNavigation();
  }

  public PresetRadioListener(PresetsActivity activity) {
    super();
    this.activity = activity;
  }
}
