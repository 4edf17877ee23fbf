package app.launcher;

import android.view.View;

/**
 * Told which item of a picker list was tapped. RecyclerView has no item-click listener of its
 * own, so the launcher's list adapters take one of these.
 */
public interface ItemClickListener<T> {
    void onItemClick(View view, T item);
}
