/*
 * Lists the activities that answer a base intent and shows them in the picker grid inherited from
 * PickerFragment. Excluded packages are dropped, and an optional secondary intent adds activities
 * only from packages the base intent did not match; the result is sorted by label. ActivityLoader
 * runs the package queries on the loader's worker thread. loadBitmap builds each icon from the
 * owning app's resources, shaped by IconShapeRenderer, and falls back to the launcher's default
 * icon. A tap starts the chosen component with a copy of the base intent under request code 123,
 * which PickerFragment.onActivityResult handles; a long press opens the app's details screen.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import app.launcher.ThemePickerFragment2.ThemeInfo;
import com.android.launcher3.Launcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityPickerFragment extends PickerFragment implements AdapterView.OnItemLongClickListener {
    /**
     * One grid entry per resolved activity; secondary is true only for entries that came from the
     * secondary intent.
     */
    public static class ActivityItem extends Item {
        boolean secondary;
        ComponentName componentName;
        int iconRes;
        int iconResId;
        CharSequence label;

        /**
         * iconRes is left at 0 by both constructors, so loadBitmap's icon path relies on
         * iconResId, the resolver's icon resource id.
         */
        public ActivityItem(CharSequence label, int iconResId, ComponentName componentName) {
            this.iconRes = 0;
            this.iconResId = 0;
            this.secondary = false;
            this.label = label;
            this.iconResId = iconResId;
            this.componentName = componentName;
        }

        /**
         * Takes the label from the package manager and the icon resource from getIconResource,
         * which is 0 when the activity has none. The component is rebuilt from the activity's
         * package and class name, so onItemClick can target it exactly.
         */
        public ActivityItem(PackageManager packageManager, ResolveInfo info) {
            this(info.loadLabel(packageManager), info.getIconResource(), new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }

        @Override
        public CharSequence getLabel() {
            return label;
        }
    }

    public static class ActivityLoader extends ItemLoader {
        Intent baseIntent;
        List<String> excludedPackages;
        Intent secondaryIntent;

        public ActivityLoader(Context context, Intent baseIntent, Intent secondaryIntent, List<String> excludedPackages) {
            super(context);
            this.baseIntent = baseIntent;
            this.secondaryIntent = secondaryIntent;
            this.excludedPackages = excludedPackages;
        }

        /**
         * Waits for UiLock to go idle both before and after the work, so the queries and the
         * hand-off of results hold back while the fragment holds the lock during fast flings. An
         * interrupt is only logged and the query still runs.
         */
        public List<ActivityItem> queryActivities() {
            List<ResolveInfo> activities;
            try {
                UiLock.waitForIdle("loadInBackground");
            } catch (InterruptedException e) {
                ErrorLogger.log(e);
            }
            activities = this.packageManager.queryIntentActivities(this.baseIntent, 0);
            // objectPkgs holds the packages added by the base query, so the secondary pass skips
            // any package that already has an entry. Example: base resolves com.a/.X, secondary
            // resolves com.a/.Y and com.b/.Z; the list gets X plus Z, and Z is marked secondary.
            List<String> objectPkgs = new ArrayList<String>();
            List<ActivityItem> items2 = new ArrayList<ActivityPickerFragment.ActivityItem>(activities.size());
            for (ResolveInfo info : activities) {
                if (excludedPackages == null || !excludedPackages.contains(info.activityInfo.packageName)) {
                    items2.add(new ActivityItem(packageManager, info));
                    objectPkgs.add(info.activityInfo.packageName);
                }
            }
            if (this.secondaryIntent != null) {
                activities = this.packageManager.queryIntentActivities(this.secondaryIntent, 0);
                for (ResolveInfo info : activities) {
                    if ((this.excludedPackages == null || !this.excludedPackages.contains(info.activityInfo.packageName)) && !objectPkgs.contains(info.activityInfo.packageName)) {
                        ActivityItem item = new ActivityItem(packageManager, info);
                        item.secondary = true;
                        items2.add(item);
                    }
                }
            }
            // Sorting uses String.compareTo on the labels, which is case-sensitive, so "Zoo" sorts
            // before "apple". Lists of 0 or 1 items are returned unsorted.
            if (items2.size() > 1) {
                Collections.sort(items2, new Comparator<ActivityItem>() {

                    public int compareLabels(ActivityItem item1, ActivityItem item2) {
                        return item1.label.toString().compareTo(item2.label.toString());
                    }

                    @Override
                    public int compare(ActivityItem item1, ActivityItem item2) {
                        return compareLabels(item1, item2);
                    }
                });
            }
            try {
                UiLock.waitForIdle("loadInBackground");
            } catch (InterruptedException e) {
                ErrorLogger.log(e);
            }
            return items2;
        }

        @Override
        public Object loadInBackground() {
            return queryActivities();
        }
    }

    protected String themeLabel;
    protected Intent baseIntent;
    protected Intent secondaryBaseIntent;
    protected List<String> excludedPackages;
    /**
     * One options object is shared by every decode call in loadBitmap.
     */
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private IconShapeRenderer thumbnailLoader;
    /**
     * Full measured height of one grid cell, icon plus title; getIconSize returns it in place of
     * iconSize.
     */
    private int itemHeight;
    protected boolean returnData;

    /**
     * Stores only the base intent and the package names of the given themes. The secondary intent
     * and "return-data" are left unset, so onCreate reads null and the default true.
     */
    public static ActivityPickerFragment newInstance(Intent baseIntent, List<ThemeInfo> excludedPkgs) {
        ActivityPickerFragment fragment = new ActivityPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable("base-intent", baseIntent);
        ArrayList<String> pkgNames = new ArrayList<String>(excludedPkgs.size());
        for (ThemeInfo info : excludedPkgs) {
            pkgNames.add(info.packageName);
        }
        args.putStringArrayList("excludedPackages", pkgNames);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title shown in the toolbar comes from the label of the ThemeInfo passed under
        // "themePackageInfo".
        themeLabel = ((ThemeInfo) getArguments().getParcelable("themePackageInfo")).label.toString();
        baseIntent = (Intent) getArguments().getParcelable("base-intent");
        secondaryBaseIntent = (Intent) getArguments().getParcelable("secondary-base-intent");
        excludedPackages = getArguments().getStringArrayList("excludedPackages");
        thumbnailLoader = new IconShapeRenderer(getActivity(), 0.25f);
        returnData = getArguments().getBoolean("return-data", true);
        // Inflates a throwaway cell with its icon forced to iconSize and measures it with
        // unspecified size (0, 0), so itemHeight covers the icon plus the title's natural height.
        // PickerAdapter.getView uses it as the cell height.
        View tmpView = LayoutInflater.from(getActivity()).inflate(R.layout.griditem_image_and_title, null, false);
        tmpView.findViewById(R.id.icon).getLayoutParams().width = iconSize;
        tmpView.findViewById(R.id.icon).getLayoutParams().height = iconSize;
        tmpView.measure(0, 0);
        itemHeight = tmpView.getMeasuredHeight();
    }

    @Override
    protected String getSource() {
        return "gallery";
    }

    @Override
    public CharSequence getTitle() {
        return themeLabel;
    }

    @Override
    public Loader<List<? extends PickerFragment.Item>> onCreateLoader(int id, Bundle args) {
        return new ActivityLoader(getActivity(), baseIntent, secondaryBaseIntent, excludedPackages);
    }

    /**
     * Runs off the UI thread through WeakBitmapCallback. Resources are fetched only when the item
     * has an icon id. The documentsui package uses this app's resources and its bundled icon in
     * place of iconResId. canceled is checked between steps, so a cancelled fetch returns early,
     * possibly with null. With no resources, because there is no icon id or the package is not
     * found, the default launcher icon is rendered instead.
     */
    @Override
    public Bitmap loadBitmap(ImageFetcher imageFetcher, PickerFragment.Item itemInfo, AtomicBoolean canceled) {
        Bitmap rv = null;
        ActivityItem item = (ActivityItem) itemInfo;
        final PackageManager pm = getActivity().getPackageManager();
        boolean isDocsUI = item.iconRes == 0 && "com.android.documentsui".equals(item.componentName.getPackageName());
        Resources resources = null;
        if (!(item.iconRes == 0 && item.iconResId == 0)) {
            try {
                if (isDocsUI) {
                    resources = getResources();
                } else {
                    resources = pm.getResourcesForApplication(item.componentName.getPackageName());
                }
            } catch (PackageManager.NameNotFoundException e) {
                ErrorLogger.log(e);
            }
        }
        if (!canceled.get()) {
            if (resources != null && item.iconRes != 0) {
                try {
                    rv = BitmapUtils.decodeResource(resources, item.iconRes, iconSize, iconSize, decodeOptions);
                } catch (Resources.NotFoundException e2) {
                }
            }
            if (!canceled.get()) {
                if (rv == null && resources != null) {
                    // The decoded raw icon is wrapped and passed through thumbnailLoader, so
                    // activity icons get the same shape treatment as the default icon below.
                    rv = BitmapUtils.decodeResource(resources, isDocsUI ? R.mipmap.ic_launcher_documentsui : item.iconResId, iconSize, iconSize, decodeOptions);
                    rv = thumbnailLoader.render(new BitmapIconDrawable(rv), iconSize, iconSize, null);
                }
                if (canceled.get() || rv != null) {
                    return rv;
                }
                rv = thumbnailLoader.render(getResources().getDrawable(R.mipmap.ic_launcher_default), iconSize, iconSize, null);
                return rv;
            }
        }
        return rv;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The copy keeps the base intent's action, categories, data and extras and only pins the
        // component. Request code 123 lets PickerFragment.onActivityResult finish the host with a
        // "gallery" source tag.
        ActivityItem item = (ActivityItem) adapter.getItemAt(position);
        Intent intent = new Intent(baseIntent);
        intent.setComponent(item.componentName);
        startActivityForResult(intent, 123);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns true so the long press is consumed and onItemClick does not also fire.
        Launcher.showAppDetails(getActivity(), ((ActivityItem) adapter.getItemAt(position)).componentName, ProfileHandle.current());
        return true;
    }

    @Override
    protected int getIconSize() {
        return itemHeight;
    }
}
