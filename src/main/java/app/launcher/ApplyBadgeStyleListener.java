/*
 * On click, passes the unread-count provider currently stored in BadgePrefs.DEFAULT to the
 * helper's openProviderSettings.
 */
package app.launcher;

import android.view.View;

import com.qualemex.launcher.preferences.fragments.UnreadBadgeStyleViewHelper;

public final class ApplyBadgeStyleListener implements View.OnClickListener {
    private final UnreadBadgeStyleViewHelper helper;

    public void onClick(View it) {
        this.helper.openProviderSettings(BadgePrefs.DEFAULT.unreadCountProvider);
    }

    public ApplyBadgeStyleListener(UnreadBadgeStyleViewHelper helper) {
        this.helper = helper;
    }
}
