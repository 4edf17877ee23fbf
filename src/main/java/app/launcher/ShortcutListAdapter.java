package app.launcher;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The apps' shortcut makers (contact, direct dial, bookmark, ...) in the action picker. A tap
 * starts the chosen maker for a result with request code 0xe33d; the activity's
 * onActivityResult takes the shortcut it makes.
 */
public class ShortcutListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    /** The request code the picker activity waits for. */
    public static final int REQUEST_CREATE_SHORTCUT = 0xe33d;

    private final Activity activity;
    /** ACTION_CREATE_SHORTCUT; each maker is started with it, aimed at the maker. */
    private final Intent pickIntent;
    private final List<ResolveInfo> makers;

    /** The makers are listed by label. */
    public ShortcutListAdapter(final Activity activity, final Intent pickIntent, final List<ResolveInfo> makers) {
        this.activity = activity;
        this.pickIntent = pickIntent;
        this.makers = new ArrayList<>(makers);
        final PackageManager pm = activity.getPackageManager();
        Collections.sort(this.makers, new Comparator<ResolveInfo>() {
            @Override
            public int compare(final ResolveInfo a, final ResolveInfo b) {
                return String.valueOf(a.loadLabel(pm)).compareToIgnoreCase(String.valueOf(b.loadLabel(pm)));
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final ResolveInfo maker = makers.get(position);
        final PackageManager pm = activity.getPackageManager();
        holder.nameView.setText(maker.loadLabel(pm));
        holder.iconView.setImageDrawable(maker.loadIcon(pm));
        holder.checkBox.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(pickIntent);
                intent.setComponent(new ComponentName(maker.activityInfo.packageName, maker.activityInfo.name));
                try {
                    activity.startActivityForResult(intent, REQUEST_CREATE_SHORTCUT);
                } catch (RuntimeException e) {
                    // A maker that is gone or refuses to start: the picker stays open.
                    ErrorLogger.log(e);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return makers.size();
    }
}
