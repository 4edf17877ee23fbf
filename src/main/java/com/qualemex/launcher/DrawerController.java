package com.qualemex.launcher;

import com.android.launcher3.Launcher;

/**
 * The launcher's hold on its app drawer for screens outside it: when the drawer tabs or folders
 * are edited elsewhere (the tab setup screen), the drawer reads its groups again through it.
 */
public class DrawerController {
    private final Launcher launcher;

    public DrawerController(final Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * Loads the drawer groups and apps again and binds them anew, so the drawer shows the new
     * tab order, folders and hidden apps.
     */
    public void reloadDrawerGroups() {
        launcher.getModel().reload(false, true);
    }
}
