/*
 * On click, calls refreshTeslaUnreadVersion, selects the TESLA provider, and calls update(). Only
 * after those three steps does it read teslaInstalled, which decides between
 * setOptionsExpanded(false, true) and merely setting expanded to false.
 */
package app.launcher;

import android.view.View;

import com.qualemex.launcher.preferences.fragments.UnreadBadgeStyleViewHelper;

public final class EnableTeslaBadgeListener implements View.OnClickListener {
    private final UnreadBadgeStyleViewHelper helper;

    public void onClick(View it) {
        UnreadBadgeStyleViewHelper helper = this.helper;
        helper.refreshTeslaUnreadVersion();
        this.helper.setUnreadProvider(true, BadgePrefs.SettingsTypes.UnreadProvider.TESLA);
        this.helper.update();
        if (this.helper.teslaInstalled) {
            this.helper.setOptionsExpanded(false, true);
        } else {
            this.helper.expanded = false;
        }

    }

    public EnableTeslaBadgeListener(UnreadBadgeStyleViewHelper helper) {
        this.helper = helper;
    }
}
