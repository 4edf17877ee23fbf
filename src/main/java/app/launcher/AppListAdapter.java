package app.launcher;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The apps of a picker (pick an app for a gesture, choose the apps of a drawer group, add apps in
 * bulk), one row each with icon and name. A tap goes to the ItemClickListener; in the
 * multi-select pickers each row also shows a check box whose state the AppCheckListener gives.
 */
public class AppListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    /** Says which apps of a multi-select picker are checked. */
    public interface AppCheckListener {
        boolean isItemChecked(ItemDisplay item);
    }

    /** One row of the list. */
    public static final class Entry {
        public final ItemDisplay item;

        Entry(final ItemDisplay item) {
            this.item = item;
        }
    }

    private final Activity activity;
    private final List<ItemDisplay> apps;
    /** The intent the listed apps answer, such as MAIN / LAUNCHER; refresh asks it again. */
    private final Intent appsIntent;
    private final ItemClickListener<ItemDisplay> clickListener;
    /** Null unless the list shows check boxes. */
    private final AppCheckListener checkListener;
    private final List<Entry> entries = new ArrayList<>();

    public AppListAdapter(final Activity activity, final List<ItemDisplay> apps, final Intent appsIntent,
            final ItemClickListener<ItemDisplay> clickListener) {
        this(activity, apps, appsIntent, clickListener, false);
    }

    /**
     * With checkable set, the click listener must also be the AppCheckListener, as the
     * multi-select pickers are both.
     */
    public AppListAdapter(final Activity activity, final List<ItemDisplay> apps, final Intent appsIntent,
            final ItemClickListener<ItemDisplay> clickListener, final boolean checkable) {
        this.activity = activity;
        this.apps = new ArrayList<>(apps);
        this.appsIntent = appsIntent;
        this.clickListener = clickListener;
        this.checkListener = checkable && clickListener instanceof AppCheckListener
                ? (AppCheckListener) clickListener : null;
        for (ItemDisplay app : this.apps) {
            entries.add(new Entry(app));
        }
    }

    public int getEntryCount() {
        return entries.size();
    }

    public Entry getEntry(final int position) {
        return entries.get(position);
    }

    /**
     * Drops the apps that no longer answer the intent (removed while the picker was open) and
     * redraws every row, so check boxes show the listener's current state.
     */
    public void refresh() {
        if (appsIntent != null) {
            final Set<ComponentName> present = new HashSet<>();
            for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(appsIntent, 0)) {
                final ActivityInfo ai = info.activityInfo;
                present.add(new ComponentName(ai.packageName, ai.name));
            }
            entries.clear();
            for (ItemDisplay app : apps) {
                final ComponentName component = app.getComponentName();
                // Items the package manager cannot speak for (no component, other profiles) stay.
                if (component == null || present.isEmpty() || present.contains(component)
                        || app.getIconInfo() != null && !app.getIconInfo().equals(ProfileHandle.current())) {
                    entries.add(new Entry(app));
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_row, parent, false);
        return new ItemViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final ItemDisplay item = entries.get(position).item;
        holder.nameView.setText(item.getTitle());
        holder.iconView.setImageBitmap(iconOf(item));
        if (checkListener != null) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(checkListener.isItemChecked(item));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                clickListener.onItemClick(v, item);
            }
        });
    }

    private Bitmap iconOf(final ItemDisplay item) {
        if (item instanceof AppItem && ((AppItem) item).iconBitmap != null) {
            return ((AppItem) item).iconBitmap;
        }
        return item.loadIcon(activity, LauncherAppState.getInstance().getSettingsCache());
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }
}
