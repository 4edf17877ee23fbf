/*
 * Binds a list of drawer groups to rows inflated from the drawergroup_row layout, each showing a
 * title and an edit button. Row views are recycled through a ViewHolder kept in the view's tag.
 * Every edit button shares the one click listener passed to the constructor, and that listener
 * tells rows apart by the group set as the button's tag.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.launcher.DrawerGroup.FolderGroup;

/**
 * E lets callers pass a list of a narrower group type while the rows still read only the
 * DrawerGroup fields.
 */
public class DrawerGroupAdapter<E extends DrawerGroup> extends ArrayAdapter<E> {
    LayoutInflater inflater;
    View.OnClickListener clickListener;

    public DrawerGroupAdapter(Context context, ArrayList<E> items, View.OnClickListener clickListener) {
        super(context, R.layout.drawergroup_row, items);
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The group is read before the recycle check because a freshly inflated row needs it to
        // decide on its drawables.
        final DrawerGroup group = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawergroup_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.textView);
            viewHolder.editButton = (ImageView) convertView.findViewById(R.id.edit);
            // The listener is attached only when the row is first inflated; recycled rows keep the
            // one already set.
            viewHolder.editButton.setOnClickListener(this.clickListener);
            convertView.setTag(viewHolder);
            // A row inflated for a folder group has all compound drawables removed from its title.
            if (group instanceof FolderGroup) {
                viewHolder.title.setCompoundDrawables(null, null, null, null);
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(group.title);
        // The edit button carries its group so the shared click listener knows which row was used.
        viewHolder.editButton.setTag(group);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    static class ViewHolder {
        ImageView editButton;
        TextView title;

        public ViewHolder() {
        }
    }
}
