/*
 * Base for model update tasks that report changed and removed shortcut items to the bound
 * callbacks; a callback task is scheduled only when at least one of the two lists is non-empty.
 */
package app.launcher;

import com.android.launcher3.LauncherModel;

import java.util.ArrayList;

public abstract class ModelUpdateTask extends LauncherModel.BaseModelUpdateTask {
    public void enqueue(ArrayList<IconCache> info, ProfileHandle owner) {
        // Reports updates only, with an empty removal list.
        enqueueBoth(info, new ArrayList<>(), owner);
    }

    public void enqueueBoth(final ArrayList<IconCache> updated, final ArrayList<IconCache> deleted, final ProfileHandle owner) {
        if (!updated.isEmpty() || !deleted.isEmpty()) {
            scheduleCallbackTask(new LauncherModel.CallbackTask() {
                @Override
                public void execute(LauncherModel.Callbacks callbacks) {
                    callbacks.bindShortcutsChanged(updated, deleted, owner);
                }
            });
        }
    }
}
