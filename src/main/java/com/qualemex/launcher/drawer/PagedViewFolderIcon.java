/*
 * Shows a drawer folder entry by binding a FolderInfo to the launcher's Folder with the same id.
 * The constructor takes the launcher from NovaLauncher.getInstance() and text size and icon specs
 * from the current grid. bindAppInfo first detaches any earlier info and folder, then links the
 * new folder and this icon to each other and refreshes the appearance. requestLayout and
 * invalidate check layoutEnabled, which starts true.
 */
package com.qualemex.launcher.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.Folder;
import com.android.launcher3.FolderIcon;
import com.qualemex.launcher.NovaLauncher;

import app.launcher.AppIconView;
import app.launcher.FolderInfo;
import app.launcher.ItemDisplay;
import app.launcher.LauncherAppState;
import app.launcher.ResourceThemes;

public class PagedViewFolderIcon extends FolderIcon implements AppIconView {
    private boolean layoutEnabled = true;

    public PagedViewFolderIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewFolderIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.launcher = NovaLauncher.getInstance();
        setTextSizePx(LauncherAppState.getInstance().getGridHolder().getGrid().iconTextSizePx);
        applyIconSpecs(LauncherAppState.getInstance().getGridHolder().getGrid().drawerIconSpecs);
    }

    @Override
    public void bindAppInfo(ItemDisplay info) {
        // Unbinding first and removing this icon from the old folder keeps a reused view from
        // staying registered with a folder it no longer shows.
        if (this.folderInfo != null) {
            unbindInfo();
        }
        if (this.folder != null) {
            this.folder.removeFolderIcon(this);
        }
        FolderInfo folderInfo = (FolderInfo) info;
        this.folderInfo = folderInfo;
        setTag(folderInfo);
        // A null info still sets a null tag and reaches updateAppearance, leaving the icon with no
        // folder bound.
        if (folderInfo != null) {
            setText(folderInfo.title);
            Folder folder = this.launcher.getFolder(folderInfo.id);
            // The link runs both ways: the folder learns its icon, and the icon keeps the folder
            // so the next bind can detach from it.
            folder.setFolderIcon(this);
            this.folder = folder;
            setupIcon(LauncherAppState.getInstance().getGridHolder().getGrid().drawerIconSpecs);
            // The preview is rebuilt only when ResourceThemes.isOnScreen reports the view as
            // visible.
            if (ResourceThemes.isOnScreen(this)) {
                refreshPreview();
            }
        }
        updateAppearance();
    }

    @Override
    public void requestLayout() {
        if (this.layoutEnabled) {
            super.requestLayout();
        }
    }

    @Override
    public void invalidate() {
        if (this.layoutEnabled) {
            super.invalidate();
        }
    }
}
