/*
 * Reacts to the draw-behind-navbar switch by writing the new state into the shared dock style
 * setting, pushing it to the preview drawable and redrawing it, then marking the activity's
 * preferences as changed.
 */
package app.launcher;

import android.widget.CompoundButton;

import com.qualemex.launcher.preferences.DockBackgroundSettingsActivity;

public final class DockBackgroundSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final DockBackgroundSettingsActivity activity;
    private final BadgePrefs.SettingsTypes.DockStyle setting;

    @Override
    public void onCheckedChanged(CompoundButton button, boolean newState) {
        setting.drawBehindNavBar = newState;
        activity.backgroundDrawable.setDrawBehindNavBar(newState);
        activity.backgroundDrawable.invalidateSelf();
        // Any change to this option also turns the dock-style switch on, so the edited style is
        // the one in effect.
        activity.dockStyledSwitch.setChecked(true);
        activity.prefsChanged = true;
    }

    public DockBackgroundSwitchListener(DockBackgroundSettingsActivity activity, BadgePrefs.SettingsTypes.DockStyle setting) {
        this.activity = activity;
        this.setting = setting;
    }
}
