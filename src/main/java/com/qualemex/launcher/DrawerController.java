package com.qualemex.launcher;

import android.content.ComponentName;

import com.android.launcher3.Launcher;

import java.util.ArrayList;

import app.launcher.DrawerGroup;
import app.launcher.GroupStore;
import app.launcher.IntentItemInfo;

/**
 * The launcher's hold on its app drawer for screens outside it: when the drawer tabs, folders or
 * hidden apps are edited elsewhere (the tab setup and app list screens), the drawer shows the
 * groups anew through it. It hears the group store while the launcher lives.
 */
public class DrawerController implements GroupStore.GroupListener {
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

    /**
     * An app left the group of a drawer folder: it leaves the folder. The launcher does it, so the
     * store does not (false).
     */
    @Override
    public boolean onAppRemoved(final DrawerGroup.FolderGroup folderGroup, final ComponentName componentName) {
        launcher.getModel().removeItemFromFolder(launcher, folderGroup.getFolderId(), IntentItemInfo.fromComponent(componentName));
        return false;
    }

    /**
     * An app joined the group of a drawer folder: it is put last in the folder. The launcher does
     * it, so the store does not (false).
     */
    @Override
    public boolean onShortcutAdded(final DrawerGroup.FolderGroup folderGroup, final IntentItemInfo shortcutItem) {
        launcher.getModel().addItemToFolder(folderGroup.getFolderId(), shortcutItem);
        return false;
    }

    /** A group was saved: the drawer binds the model's apps again with the groups as they are now. */
    @Override
    public void onGroupsChanged() {
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (launcher.appsView != null) {
                    launcher.bindAllApplications(GroupStore.getInstance(), new ArrayList<>(launcher.getModel().getAllApps(true)));
                }
            }
        });
    }
}
