/*
 * Keeps a folder's view and info exactly as they were passed in. The folder object is not stored:
 * each getFolder call asks the launcher for the folder matching the info's id, so the result
 * reflects what the launcher holds at that moment.
 */
package app.launcher;

import android.view.View;

import com.android.launcher3.Folder;
import com.android.launcher3.Launcher;

public class FolderReferenceImpl
        implements FolderReference
{
    private final View view;
    private final FolderInfo folderInfo;
    private final Launcher launcher;

    public FolderReferenceImpl(Launcher launcher,
                               View view, FolderInfo fi) {
        this.view = view;
        this.folderInfo = fi;
        this.launcher = launcher;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public FolderInfo getFolderInfo() {
        return folderInfo;
    }

    @Override
    public Folder getFolder() {
        return launcher.getFolder(folderInfo.id);
    }

}
