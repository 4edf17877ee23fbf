package app.launcher;

import com.android.launcher3.LauncherModel;

import java.util.ArrayList;

public abstract class ModelUpdateTask extends LauncherModel.eN {
    public void enqueue(ArrayList<ModelItem> info, ItemOwner owner) {
        // Passes a new empty deleted list.
        enqueueBoth(info, new ArrayList<>(), owner);
    }

    public void enqueueBoth(final ArrayList<ModelItem> updated, final ArrayList<ModelItem> deleted, final ItemOwner owner) {
        // Nothing is posted when both lists are empty; the lists are captured by reference, not
        // copied.
        if (!updated.isEmpty() || !deleted.isEmpty()) {
            eN(new LauncherModel.aB() {
                @Override
                public void eN(LauncherModel.mK callbacks) {
                    callbacks.eN(updated, deleted, owner);
                }
            });
        }
    }
}
