/*
 * Click handler that flips the activity's draw-behind-navbar switch, so tapping the row works like
 * tapping the switch and fires any checked-change listener on it.
 */
package app.launcher;

import android.view.View;

import com.qualemex.launcher.preferences.DockBackgroundSettingsActivity;

public final class DockBackgroundClickListener implements View.OnClickListener {
    private final DockBackgroundSettingsActivity activity;

    @Override
    public void onClick(View view) {
        activity.drawBehindNavbarSwitch.toggle();
    }

    public DockBackgroundClickListener(DockBackgroundSettingsActivity activity) {
        this.activity = activity;
    }
}
