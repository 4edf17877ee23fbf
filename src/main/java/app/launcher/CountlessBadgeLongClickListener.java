/*
 * Long-pressing the view hands the COUNTLESS provider to the helper's openProviderSettings.
 * Returning true consumes the long press, so the view's ordinary click handler does not also run.
 */
package app.launcher;

import android.view.View;

import com.qualemex.launcher.preferences.fragments.UnreadBadgeStyleViewHelper;

public final class CountlessBadgeLongClickListener implements View.OnLongClickListener {
    private final UnreadBadgeStyleViewHelper helper;

    public boolean onLongClick(View it) {
        this.helper.openProviderSettings(BadgePrefs.SettingsTypes.UnreadProvider.COUNTLESS);
        return true;
    }

    public CountlessBadgeLongClickListener(UnreadBadgeStyleViewHelper helper) {
        this.helper = helper;
    }
}
