package app.launcher;

import android.view.View;

import com.android.launcher3.Launcher;

/**
 * Shows info for the item captured at creation, passing along its getComponentName() and user
 * to Launcher.showAppDetails.
 */
final class InfoClickListener implements View.OnClickListener {
    private final Launcher launcher;
    private final IconCache item;

    @Override
    public void onClick(View fiThis) {
        ActivityPopupRegistry.dismissAll(launcher);
        Launcher.showAppDetails(this.launcher, item.getComponentName(), item.user);
    }

    InfoClickListener(Launcher launcher, IconCache item) {
        this.launcher = launcher;
        this.item = item;
    }
}
