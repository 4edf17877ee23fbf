/*
 * Runs a quick action when its menu entry is clicked. It dismisses open popups, then calls the
 * action's source.apply with the launcher cast to NovaLauncher and with the item and view captured
 * at construction; the clicked view argument is ignored.
 */
package app.launcher;

import android.view.View;

import com.android.launcher3.Launcher;
import com.qualemex.launcher.NovaLauncher;

final class QuickActionClickListener implements View.OnClickListener {
    @Override
    public void onClick(View item) {
        ActivityPopupRegistry.dismissAll(launcher);
        quickAction.source.apply((NovaLauncher) launcher, this.item, view, null);
    }

    private final ShortcutAction.FromQuickAction quickAction;
    private final Launcher launcher;
    private final IconCache item;
    private final View view;

    QuickActionClickListener(ShortcutAction.FromQuickAction quickAction, Launcher launcher, IconCache item, View view) {
        this.quickAction = quickAction;
        this.launcher = launcher;
        this.item = item;
        this.view = view;
    }
}
