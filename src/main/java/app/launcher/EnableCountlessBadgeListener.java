/*
 * Click handler that selects the COUNTLESS unread provider through setUnreadProvider(true, …) and
 * then refreshes the helper with update(). It calls setOptionsExpanded(false, true) only while a
 * NotificationListener instance exists; otherwise it just sets the helper's expanded field to
 * false.
 */
package app.launcher;

import android.view.View;

import com.qualemex.launcher.notificationlistener.NotificationListener;
import com.qualemex.launcher.preferences.fragments.UnreadBadgeStyleViewHelper;

public final class EnableCountlessBadgeListener implements View.OnClickListener {
    private final UnreadBadgeStyleViewHelper helper;

    public void onClick(View it) {
        UnreadBadgeStyleViewHelper helper = this.helper;
        helper.setUnreadProvider(true, BadgePrefs.SettingsTypes.UnreadProvider.COUNTLESS);
        this.helper.update();
        if (NotificationListener.getInstance() != null) {
            this.helper.setOptionsExpanded(false, true);
        } else {
            this.helper.expanded = false;
        }

    }

    public EnableCountlessBadgeListener(UnreadBadgeStyleViewHelper helper) {
        this.helper = helper;
    }
}
