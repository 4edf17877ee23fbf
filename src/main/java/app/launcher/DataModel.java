package app.launcher;

import java.util.ArrayList;

/**
 * The home-screen items a model update task scans, handed to it by the model. Tasks hold this
 * object's lock while they read the items, so two tasks never walk the same list at once.
 */
public final class DataModel {
    public final ArrayList<IconCache> items;

    public DataModel(final ArrayList<IconCache> items) {
        this.items = items;
    }
}
