/*
 * Gives access to a folder's info, its view and its folder object.
 */
package app.launcher;

import android.view.View;

import com.android.launcher3.Folder;

public interface FolderReference
{

    FolderInfo getFolderInfo();

    View getView();

    Folder getFolder();

}
