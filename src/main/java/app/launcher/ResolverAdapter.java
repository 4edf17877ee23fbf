package app.launcher;

import com.qualemex.launcher.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The launcher's own "open with" chooser: the platform's chooser cannot leave out this app's
 * activities, which would only hand the file straight back to the launcher.
 */
public final class ResolverAdapter {

    private ResolverAdapter() {
    }

    /**
     * Picks activities to leave out of the chooser.
     */
    public interface ResolveFilter {
        /**
         * True for an activity the chooser does not list.
         */
        boolean accept(ResolveInfo r);
    }

    /**
     * The activities that handle an intent, as rows of icon and label, sorted by label.
     */
    public static final class Adapter extends BaseAdapter {
        private final Context context;
        private final Intent intent;
        private final PackageManager pm;
        private final List<ResolveInfo> list = new ArrayList<>();
        private final List<CharSequence> labels = new ArrayList<>();

        /**
         * @param initialIntents intents listed first, each as the activity it resolves to; may be null
         * @param rList the activities to list instead of querying the intent; may be null
         */
        public Adapter(final Context context, final Intent intent, final ResolveFilter filter,
                final Intent[] initialIntents, final List<ResolveInfo> rList) {
            this.context = context;
            this.intent = new Intent(intent);
            this.intent.setComponent(null);
            this.pm = context.getPackageManager();

            final List<ResolveInfo> initial = new ArrayList<>();
            if (initialIntents != null) {
                for (final Intent ii : initialIntents) {
                    if (ii == null) {
                        continue;
                    }
                    final ActivityInfo ai = ii.resolveActivityInfo(pm, 0);
                    if (ai == null) {
                        continue;
                    }
                    final ResolveInfo ri = new ResolveInfo();
                    ri.activityInfo = ai;
                    initial.add(ri);
                }
            }
            final List<ResolveInfo> resolved = new ArrayList<>(rList != null ? rList
                    : pm.queryIntentActivities(this.intent, PackageManager.MATCH_DEFAULT_ONLY));
            Collections.sort(resolved, new ResolveInfo.DisplayNameComparator(pm));

            for (final List<ResolveInfo> part : java.util.Arrays.asList(initial, resolved)) {
                for (final ResolveInfo ri : part) {
                    if (ri.activityInfo == null || (filter != null && filter.accept(ri))) {
                        continue;
                    }
                    list.add(ri);
                    labels.add(ri.loadLabel(pm));
                }
            }
        }

        /**
         * The intent that starts the activity of the row.
         */
        public Intent createIntent(final int position) {
            final ActivityInfo ai = list.get(position).activityInfo;
            final Intent launch = new Intent(intent);
            launch.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            launch.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
            return launch;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ResolveInfo getItem(final int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.resolve_list_item, parent, false);
            ((TextView) view.findViewById(R.id.name)).setText(labels.get(position));
            view.findViewById(R.id.info).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(list.get(position).loadIcon(pm));
            return view;
        }
    }
}
