/*
 * Lists the locations a backup can be written to as icon-and-title rows for a spinner or list. The
 * locations are fetched once, with write testing, when the adapter is built, so they stay the same
 * until a new adapter is made. indexOfKey maps a saved key back to a row by matching each
 * location's extension and falls back to the first row.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

public class BackupLocationAdapter extends BaseAdapter
{
    private final Context context;
    private final LayoutInflater inflater;
    private final List<BackupTarget> locations;

    public BackupLocationAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        locations = BackupUtils.listLocations(context, true);
    }

    @Override
    public int getCount()
    {
        return locations.size();
    }

    public BackupTarget getLocation(int position)
    {
        return locations.get(position);
    }

    @Override
    public Object getItem(int position)
    {
        return getLocation(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent)
    {
        CheckedTextView ctv = (CheckedTextView) v;
        if (ctv == null)
        {
            ctv = (CheckedTextView) LayoutInflater.from(context).inflate(R.layout.list_item_drawer_group_multiple_choice, parent, false);
            // The layout's check mark is removed, so rows show only an icon and a title.
            ctv.setCheckMarkDrawable(null);
        }

        BackupTarget g = getLocation(position);
        ctv.setCompoundDrawablesWithIntrinsicBounds(g.getTargetId(), 0, 0, 0);
        ctv.setText(g.getTitle(parent.getContext()));

        return ctv;
    }

    @Override
    public View getDropDownView(int position, View v, ViewGroup parent)
    {
        // The drop-down uses the same row view as the closed spinner.
        return getView(position, v, parent);
    }

    public int indexOfKey(String key)
    {
        // A null or unknown key gives 0, the first location, so a caller gets a usable index
        // whenever the list isn't empty.
        if (key == null) return 0;

        for (int i = 0; i < locations.size(); i++)
        {
            if (locations.get(i).getExtension().equals(key))
                return i;
        }

        return 0;
    }
}
