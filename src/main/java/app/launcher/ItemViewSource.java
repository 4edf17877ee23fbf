package app.launcher;

import android.view.View;
import android.view.ViewGroup;

/**
 * Section headers for {@link WrappedGridAdapter}: the grid adapter asks its source how many
 * sections there are, where each one starts in the flat item list and which header view to show
 * for it. Kept apart from the item adapter so one adapter can serve both roles.
 */
public interface ItemViewSource {

    int getCategoryCount();

    /**
     * The header view of the section at position, reusing convertView when given.
     */
    View getCategoryView(int position, View convertView, ViewGroup root);

    /**
     * The flat item index where the section at position starts (the picker keeps it in the
     * category's iconRes field).
     */
    int getCategoryIconRes(int position);
}
