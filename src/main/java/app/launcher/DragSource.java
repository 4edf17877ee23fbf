package app.launcher;

import android.view.View;

/**
 * Where a drag began: the workspace, a folder or the app drawer. It hears how the drop ended, so
 * it can remove a moved item or put back one that found no place.
 */
public interface DragSource {
    void onDropCompleted(View target, DropTarget.DragObject dragObject, boolean success);
}
