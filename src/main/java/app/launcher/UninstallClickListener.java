package app.launcher;

import android.content.ComponentName;
import android.view.View;

import com.android.launcher3.Launcher;
import com.qualemex.launcher.NovaLauncher;

/**
 * The "Uninstall" entry of an item's popup: closes the popup and asks the system to uninstall
 * the app, in the profile of the item the popup was opened for.
 */
final class UninstallClickListener implements View.OnClickListener {
    private final Launcher launcher;
    private final ComponentName component;
    private final IconCache item;

    UninstallClickListener(final Launcher launcher, final ComponentName component, final IconCache item) {
        this.launcher = launcher;
        this.component = component;
        this.item = item;
    }

    @Override
    public void onClick(final View view) {
        ActivityPopupRegistry.dismissAll(launcher);
        ((NovaLauncher) launcher).startUninstall(component, 0, item.user);
    }
}
