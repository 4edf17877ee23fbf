/*
 * On click, passes false and the COUNTLESS provider to setUnreadProvider, then calls update().
 * Unlike the enable listeners, it calls setOptionsExpanded(false, true) every time, with no
 * listener check.
 */
package app.launcher;

import android.view.View;

import com.qualemex.launcher.preferences.fragments.UnreadBadgeStyleViewHelper;

public final class SetCountlessBadgeListener implements View.OnClickListener {
    private final UnreadBadgeStyleViewHelper helper;

    public void onClick(View it) {
        UnreadBadgeStyleViewHelper helper = this.helper;
        helper.setUnreadProvider(false, BadgePrefs.SettingsTypes.UnreadProvider.COUNTLESS);
        this.helper.update();
        this.helper.setOptionsExpanded(false, true);
    }

    public SetCountlessBadgeListener(UnreadBadgeStyleViewHelper helper) {
        this.helper = helper;
    }
}
