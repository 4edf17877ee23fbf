/*
 * Lets the user pick an icon either from an icon pack or from any installed launcher app. For icon
 * pickers, the icon pack list comes from IconAppsLoader, which also appends a trailing category
 * header for apps. Once that list is shown, a second loader (id 100, AllAppsLoader) lists the
 * launcher activities sorted by label, and the two lists are shown together. The categories travel
 * through items4, which IconAppsLoader fills and getCategories returns. loadBitmap decodes app
 * icons from each owning app's resources, and onItemClick hands the chosen icon back through the
 * picker activity or the activity result.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppIconPickerFragment extends ThemePickerFragment
{
    /**
     * One options object is shared by every AppEntry decode in loadBitmap. Its inBitmap decides
     * whether a decode first waits for the UI to go idle, and it is recycled and cleared whenever
     * a decode is cancelled.
     */
    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

    @Override
    public void onLoadFinished(Loader loader, Object o)
    {
        showItems(loader, (List<Item>) o);
    }

    /**
     * Builds the same arguments as ThemePickerFragment.newInstance except the themePackageInfo
     * parcelable, so onCreate leaves themePackageInfo null for fragments made here.
     */
    public static AppIconPickerFragment newInstance2(ThemePickerFragment2.ThemeInfo themePackageInfo, ThemeType themeType)
    {
        AppIconPickerFragment f = new AppIconPickerFragment();
        Bundle args = new Bundle();
        args.putString("packageName", themePackageInfo.packageName);
        args.putInt("themeType", themeType.ordinal());
        args.putString("title", themePackageInfo.label.toString());
        args.putInt("iconResId", themePackageInfo.iconResId);
        f.setArguments(args);
        return f;
    }

    @Override
    public Loader<List<? extends Item>> onCreateLoader(int id, Bundle args)
    {
        final ItemLoader loader;
        // Id -1 gives the icon pack loader whose categories showItems reads, and id 100 gives the
        // all-apps list; any other id throws.
        switch (id)
        {
            case -1:
                loader = new IconAppsLoader(getActivity(),
                                                       packageName,
                                                       themeType,
                                                       titleInfo);
                break;
            case 100:
                loader = new AllAppsLoader(getActivity());
                break;

            default:
                throw new RuntimeException("Invalid loader id " + id);
        }
        return loader;
    }

    /**
     * Categories from the last IconAppsLoader run, ending with the app header it appended.
     * getCategories returns this list, and showCombinedItems collapses its last entry.
     */
    List<CategoryItem> items4 = null;
    @Override
    public void showItems(final Loader<List<? extends Item>> loader, final List<? extends Item> items)
    {
        // The cast requires that the loader passed here is an IconAppsLoader; the merged second
        // pass calls the superclass directly, so it never reaches this cast.
        items4 = ((IconAppsLoader)loader).items;
        super.showItems(loader, items);

        if (items != null) {
            // Only icon pickers get the app list, and the second loader's result is merged with
            // the pack items rather than shown alone.
            if (themeType == ThemeType.ICON) {
                // Append all launcher apps below the icon pack entries once they are loaded
                getLoaderManager().initLoader(100, null, new LoaderManager.LoaderCallbacks() {
                    @Override
                    public void onLoadFinished(Loader loader2, Object o)
                    {
                        showCombinedItems(loader2, (List<Item>) o);
                    }
                    @Override
                    public Loader onCreateLoader(int id, Bundle args)
                    {
                        return new AllAppsLoader(getActivity());
                    }
                    @Override
                    public void onLoaderReset(Loader loader2)
                    {
                    }

                    public void showCombinedItems(Loader<List<? extends Item>> loader2, List<? extends Item> apps)
                    {
                        // The second showItems call is drawn without the item animation.
                        animateItems = false;
                    
                        // The last category is the app header that IconAppsLoader added with
                        // expanded set to true; it is collapsed here once the apps are known.
                        items4.get(items4.size() - 1).expanded = false;
                        int start = items.size();
                        int appsCount = apps != null ? apps.size() : 0;
                        // Pack items come first and apps after them, so the app header's start
                        // index, which is the pack's item count, lines up with the first AppEntry.
                        List<AppIconPickerFragment.Item> items5 = new ArrayList<AppIconPickerFragment.Item>(start + appsCount);
                        items5.addAll(items);
                        if (apps != null)
                            items5.addAll(apps);
                        // This calls ThemePickerFragment.showItems directly so the cast and
                        // initLoader above do not run again. items5 is a plain list and loader2 is
                        // not a ThemeLoader, so the categories, title, preview bitmap and
                        // Resources from the first pass stay in place.
                        AppIconPickerFragment.super.showItems(loader2, items5);
                    }
                });
            }
        }
    }

    @Override
    protected List<CategoryItem> getCategories()
    {
        // This returns items4 because IconAppsLoader returns a plain list, from which the base
        // showItems takes no categories.
        return items4;
    }

    @Override
    public Bitmap loadBitmap(ImageFetcher fetcher, Item item, AtomicBoolean cancelSignal) {
        Bitmap bmp = null;
        if ((item instanceof AppEntry)) {
            AppEntry appEntry = (AppEntry)item;
            try {
                // The target edge is densityDpi times 0.3, rounded; for example, 480 dpi gives 144
                // pixels per side.
                int iconSize2 = MathUtil.round(densityDpi * 0.3f);
                // Without a reusable bitmap, the decode waits for the UI to go idle; an interrupt
                // abandons the icon.
                if(bitmapOptions.inBitmap == null) {
                    try {
                        UiLock.waitForIdle("no in bitmap");
                    } catch (InterruptedException localInterruptedException) {
                        return null;
                    }
                }
                // Cancellation is checked before and after the package lookup, and any reusable
                // bitmap goes back to the fetcher.
                if (cancelSignal.get()) {
                    if (bitmapOptions.inBitmap != null) {
                        fetcher.recycle(bitmapOptions.inBitmap);
                        bitmapOptions.inBitmap = null;
                    }
                    return null;
                }

                Activity activity = getActivity();
                if (activity == null) {
                    return null;
                }
                
                Resources res = activity.getPackageManager().getResourcesForApplication(appEntry.packageName);
                if (cancelSignal.get()) {
                    if (bitmapOptions.inBitmap != null) {
                        fetcher.recycle(bitmapOptions.inBitmap);
                        bitmapOptions.inBitmap = null;
                    }
                    return null;
                }
                bmp = BitmapUtils.decodeResource(res, appEntry.iconResId, densityDpi, iconSize2, iconSize2, bitmapOptions);
            } catch (PackageManager.NameNotFoundException nnfe) {}
            catch (Resources.NotFoundException nnfe2) {}
        }
        else {
            // Pack icons and resolved bitmaps use the theme decoding path.
            return super.loadBitmap(fetcher, item, cancelSignal);
        }
        return bmp;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Item item = adapter.getItemAt(position);
        if (item instanceof IconEntry) {
            super.onItemClick(parent, view, position, id);
            return;
        }
        if ((item instanceof ResolvedEntry)) {
            Activity activity = getActivity();
            Intent intent = new Intent();
            // A selected ResolvedEntry tells the caller to go back to the default icon; otherwise,
            // the bitmap itself is returned as an extra.
            if (((ResolvedEntry)item).isSelected) {
                intent.putExtra("useDefaultIcon", true);
            }
            else {
                intent.putExtra("icon", ((ResolvedEntry)item).bitmap);
            }
            // -1 is Activity.RESULT_OK.
            activity.setResult(-1, intent);
            activity.finish();
            return;
        }

        // Any other item is treated as an AppEntry. Its icon resource is resolved against the
        // owning app's Resources and returned with the "app_icon" tag and no fit-center.
        AppEntry appEntry = (AppEntry)item;
        try {
            Resources res = getActivity().getPackageManager().getResourcesForApplication(appEntry.packageName);
            getPickerActivity().returnIcon(res, appEntry.iconResId, "app_icon", false);
        }
        catch (PackageManager.NameNotFoundException nnfe) {
            ErrorLogger.log(nnfe);
        }
    }

    /**
     * An app's icon as a package name plus a resource id inside that package; it has no label.
     */
    static final class AppEntry extends Item
    {
        String packageName;
        int iconResId;

        AppEntry(String packageName, int iconResId)
        {
            this.packageName = packageName;
            this.iconResId = iconResId;
        }

        @Override
        public CharSequence getLabel()
        {
            return null;
        }
    }

    public static class AllAppsLoader
            extends ItemLoader
    {
        Context context = null;

        /**
         * Waits for UI idle before and after the query; an interrupt is only logged and loading
         * goes on. Returns one AppEntry per MAIN/LAUNCHER activity, ordered by label.
         */
        public List<Item> loadAllApps() {

            try {
                UiLock.waitForIdle("allapps loadInBackground");
            } catch (InterruptedException e) {
                ErrorLogger.log(e);
            }

            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities((new Intent("android.intent.action.MAIN")).addCategory("android.intent.category.LAUNCHER"), 0);
            List<Item> items = new ArrayList<Item>(resolveInfos.size());
            final HashMap<ResolveInfo, String> labels = new HashMap<ResolveInfo, String>();
            // Each ResolveInfo's label is loaded once and cached in labels, so the sort's repeated
            // comparisons reuse it.
            Collections.sort(resolveInfos, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                    return compareLabels(lhs, rhs);
                }

                // Labels are cached since loadLabel is expensive
                public int compareLabels(ResolveInfo lhs, ResolveInfo rhs) {

                    String lbl1 = (String)labels.get(lhs);
                    if (lbl1 == null) {
                        lbl1 = lhs.loadLabel(packageManager).toString();
                        labels.put(lhs, lbl1);
                    }
                    String lbl2 = (String)labels.get(rhs);
                    if (lbl2 == null) {
                        lbl2 = rhs.loadLabel(packageManager).toString();
                        labels.put(rhs, lbl2);
                    }
                    return lbl1.compareTo(lbl2);
                }
            });
            for (ResolveInfo resolveInfo : resolveInfos) {
                items.add(new AppIconPickerFragment.AppEntry(resolveInfo.activityInfo.packageName, resolveInfo.getIconResource()));
            }
            try {
                UiLock.waitForIdle("allapps loadInBackground");
            } catch (InterruptedException e) {
                ErrorLogger.log(e);
            }
            return items;
        }

        public AllAppsLoader(Context context)
        {
            super(context);

            this.context = getContext();
        }

        @Override
        public Object loadInBackground() {
            return loadAllApps();
        }
    }

    /**
     * Wraps ThemeLoader so that, for icon packs, the loader keeps a category list with an extra
     * app header.
     */
    public static class IconAppsLoader
            extends ThemePickerFragment.ThemeLoader
    {
        List<CategoryItem> items = null;

        Context context = null;

        @Override
        public Object loadInBackground() {
            return loadIconPack();
        }

        public IconAppsLoader(Context context, String packageName, ThemeType themeType, ThemePickerFragment.TitleInfo titleInfo)
        {
            // Zero icon size, zero density and no default component are passed to ThemeLoader.
            super(context, packageName, themeType, titleInfo, 0, 0, null);
            this.context = getContext();
        }

        @Override
        public List<Item> loadIconPack() {
            List<Item> items2;
            if (themeType != ThemeType.ICON) {
                return super.loadIconPack();
            }
            // For ICON, the base result is treated as a ThemeItemList so its section entries can
            // be copied.
            ThemeItemList list = (ThemeItemList)super.loadIconPack();
            int size = list.size();
            // The extra 100 slots are only a capacity hint for the apps appended later; this
            // method adds only the pack items.
            items2 = new ArrayList<Item>(size + 100);
            List<CategoryItem> categories = new ArrayList<CategoryItem>();
            for (CategoryItem item : list.entries) {
                item.iconRes += 0;
                categories.add(item);
            }
            items2.addAll(list);

            // The header starts at the pack's item count. For example, with 40 pack icons, the
            // header sits at index 40, where the first app will land after merging.
            CategoryItem category = new CategoryItem(context.getResources().getString(R.string.select_icon_app), size + 0);
            category.expanded = true;
            categories.add(category);
            items = categories;
            // The items are returned as a plain ArrayList, and the categories are exposed
            // separately through the items field.
            return items2;
        }
    }
}
