/*
 * Shows the icons of one theme or icon pack package and returns the one the user picks. onCreate
 * reads the fragment arguments, and onCreateLoader builds a ThemeLoader. That loader resolves the
 * package's Resources, optionally builds a themed preview icon, and produces a ThemeItemList
 * through the theme type. showItems takes the categories, title and preview from that list and the
 * Resources from the loader, then re-decodes the visible cells. loadBitmap and onItemClick both
 * read those Resources, so they rely on showItems having run with a ThemeLoader first. Icon bounds
 * are cached per resource id to choose a sample size without reading each image twice.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.qualemex.launcher.NovaLauncher;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThemePickerFragment
        extends PickerFragment
{
    /**
     * The preview size from the arguments or the theme type; it is also copied into the inherited
     * iconSize.
     */
    private int iconSize2 = 0;
    protected ThemeType themeType;
    protected TitleInfo titleInfo = new TitleInfo();
    protected List<CategoryItem> items = null;
    private Bitmap previewBitmap;

    protected String packageName;
    private ComponentName defaultIconComponent = null;
    /**
     * Supplies the BitmapFactory.Options used by each loadBitmap call.
     */
    private DecodeOptionsLocal optionsPool = new DecodeOptionsLocal();

    /**
     * Decoded width and height per icon resource id. It is locked on access, replaced by each
     * showItems call, and read before every stream decode.
     */
    private SparseArray<Point> sizeCache;
    protected int densityDpi;

    protected ThemePickerFragment2.ThemeInfo themePackageInfo;

    @Override
    public void onLoadFinished(Loader loader, Object o)
    {
        showItems(loader, (List<? extends Item>) o);
    }

    public static ThemePickerFragment newInstance(ThemePickerFragment2.ThemeInfo themePackageInfo, ThemeType themeType)
    {
        ThemePickerFragment f = new ThemePickerFragment();
        Bundle args = new Bundle();
        args.putString("packageName", themePackageInfo.packageName);
        args.putInt("themeType", themeType.ordinal());
        args.putString("title", themePackageInfo.label.toString());
        args.putInt("iconResId", themePackageInfo.iconResId);
        // Only this factory passes the full ThemeInfo, which getBackgroundColor reads.
        args.putParcelable("themePackageInfo", themePackageInfo);
        f.setArguments(args);
        return f;
    }

    private boolean useInBitmap;
    private Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            Intent defaultIconIntent = (Intent)intent.getParcelableExtra("defaultIconIntent");
            if ((defaultIconIntent != null)
                    && (IntentItemInfo.isValidIntent(defaultIconIntent))) {
                defaultIconComponent = defaultIconIntent.getComponent();
            }
        }
        packageName = getArguments().getString("packageName");
        // A missing themeType argument defaults to ICON.
        themeType = ThemeType.values()[getArguments().getInt("themeType", ThemeType.ICON.ordinal())];
        iconSize2 = getArguments().getInt("iconSize", themeType.getPreviewSize(getResources()));
        iconSize = iconSize2;
        // Reusing bitmaps for decoding is enabled only when the build flag allows it and the theme
        // type is customizable.
        useInBitmap = (BuildVersionFlags.isLegacyHtcSafe) && (themeType.isCustomizable());

        titleInfo.title = getArguments().getString("title");
        titleInfo.iconResId = getArguments().getInt("iconResId");

        // The internal picker intent, if given, gets the resolved icon size as an extra below.
        launchIntent = ((Intent)getArguments().getParcelable("internalPicker"));

        // Only icon themes get a decode density, derived from the icon size; other types leave it
        // 0.
        densityDpi = themeType == ThemeType.ICON ? BadgePrefs.SettingsTypes.IconSize.densityForSize(iconSize2) : 0;

        themePackageInfo = (ThemePickerFragment2.ThemeInfo)getArguments().getParcelable("themePackageInfo");

        if (launchIntent != null && iconSize2 != 0) {
            launchIntent.putExtra("iconSize", iconSize2);
        }
    }

    @Override
    public Loader<List<? extends Item>> onCreateLoader(int id, Bundle args)
    {
        return new ThemeLoader(getActivity(),
                                                      packageName,
                                                      themeType,
                                                      titleInfo,
                                                      iconSize2,
                                                      densityDpi,
                                                      defaultIconComponent);
    }

    @Override
    public void showItems(final Loader<List<? extends Item>> loader, final List<? extends Item> items)
    {
        if((items instanceof ThemeItemList)) {
            // Only a ThemeItemList carries categories, title and preview; any other list leaves
            // the previous values untouched.
            this.items = ((ThemeItemList)items).entries;
            titleInfo = ((ThemeItemList)items).titleInfo;
            previewBitmap = ((ThemeItemList)items).previewBitmap;
        }
        super.showItems(loader, items);
        // A fresh size cache for each list, keyed by resource id.
        sizeCache = new SparseArray<Point>(items.size());

        if((loader instanceof ThemeLoader)) {
            // The Resources the loader resolved become the ones every later decode and click uses.
            resources = (((ThemeLoader) loader).getResources2());
            reloadBitmaps();
        }
    }

    /**
     * The icons bound so far were decoded from the previous resources, or not at all; the visible
     * ones are decoded again from the new ones.
     */
    private void reloadBitmaps() {
        if (gridView != null && adapter != null) {
            loadVisibleImages();
        }
    }

    @Override
    protected boolean acceptBitmap(Bitmap bitmap) {
        // Rejects the shared preview bitmap on top of the base class's checks.
        return (super.acceptBitmap(bitmap)) && (bitmap != previewBitmap);
    }

    @Override
    protected List<CategoryItem> getCategories()
    {
        return items;
    }

    @Override
    public CharSequence getTitle()
    {
        return titleInfo.title;
    }

    @Override
    public int getBackgroundColor() {
        return themePackageInfo.accentColor;
    }

    @Override
    public Bitmap loadBitmap(ImageFetcher fetcher, Item item, AtomicBoolean cancelSignal) {
        Bitmap bmp = null;
        if ((item instanceof ResolvedEntry)) {
            ResolvedEntry entry = (ResolvedEntry)item;
            // Resolved entries already hold their bitmap, so nothing is decoded.
            return entry.bitmap;
        }
        IconEntry iconEntry = (IconEntry)item;
        int iconRes = iconEntry.iconRes;

        Point size;
        synchronized (sizeCache) {
            size = (Point)sizeCache.get(iconRes);
        }

        if (ObjectPools.TypedValueFactory.INSTANCE == null) {
            ObjectPools.TypedValueFactory.INSTANCE = new ObjectPools.TypedValueFactory();
        }
        TypedValue v = (TypedValue)ObjectPools.TypedValueFactory.INSTANCE.get();
        
        int targetIconDensity;
        // Icon themes decode at the density that matches the picked icon size; other types use the
        // display density.
        if(themeType == ThemeType.ICON) {
            targetIconDensity = BadgePrefs.SettingsTypes.IconSize.densityForSize(iconSize2);
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            targetIconDensity = dm.densityDpi;
        }
        
        InputStream stream = BitmapUtils.openResourceStream(resources, iconRes, targetIconDensity, v);

        BitmapFactory.Options options = optionsPool.obtainOptions();
        // With no raw stream, the icon is decoded straight from the resource at densityDpi with no
        // target size, and any failure gives null.
        if (stream == null) {
            try {
                return BitmapUtils.decodeResource(resources, iconRes, densityDpi, 0, 0, options);
            } catch (Throwable t) {
                ErrorLogger.log(t);
                return null;
            }
        } else {
            BufferedInput bis = new BufferedInput(stream);
            try {
                if (size == null) {
                    // Read only the bounds first, then rewind the stream for the real decode
                    options.inJustDecodeBounds = true;
                    options.inSampleSize = 1;
                    options.inScaled = false;
                    bis.mark(16384);
                    BufferedInput tbis = new BufferedInput(bis);
                    try {
                        BitmapFactory.decodeResourceStream(resources, v, tbis, null, options);
                    } finally {
                        options.inJustDecodeBounds = false;
                        tbis.attach(null);
                        try {
                            tbis.close();
                        } catch (IOException e) {
                            ErrorLogger.log(e);
                        }
                        // The rewind puts bis back at the first byte so the full decode below
                        // reads the whole image.
                        try {
                            bis.reset();
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }

                    size = new Point(options.outWidth, options.outHeight);
                    synchronized (sizeCache) {
                        sizeCache.put(iconRes, size);
                    }
                }
                if (cancelSignal.get()) {
                    return null;
                }

                // Subsampling happens only when both sides exceed twice the target. With iconSize
                // 48, a 192x192 source gives min(4, 4) = 4, while 90x200 stays at 1 because 90 is
                // not over 96.
                if ((size.x > iconSize * 2) && (size.y > iconSize * 2)) {
                    options.inSampleSize = Math.min(size.x / iconSize, size.y / iconSize);
                } else {
                    options.inSampleSize = 1;
                }
                if (options.inSampleSize != 1) {
                    options.inScaled = false;
                } else {
                    options.inScaled = true;
                }
                // inScaled ends up false whichever branch ran above, so the decoded bitmap keeps
                // the source pixel size after sampling.
                options.inScaled = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inMutable = true;

                // A pooled bitmap is only requested for unsampled decodes, because its size is
                // taken from the full source bounds.
                if ((useInBitmap) && (options.inSampleSize == 1)) {
                    options.inBitmap = fetcher.createBitmap(size.x, size.y);
                } else {
                    options.inBitmap = null;
                }
                // Without a pooled bitmap, the decode waits for the UI to go idle first.
                if (options.inBitmap == null) {
                    try {
                        UiLock.waitForIdle("ThemePicker loadBitmap");
                    } catch (InterruptedException localInterruptedException2) {
                    }
                }
                if (cancelSignal.get()) {
                    if (options.inBitmap != null) {
                        fetcher.recycle(options.inBitmap);
                        options.inBitmap = null;
                    }
                    return null;
                }

                try {
                    bmp = BitmapFactory.decodeResourceStream(resources, v, bis, null, options);
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                    // After a failed decode, the pooled bitmap goes back to the fetcher; a
                    // cancelled load then returns null instead of trying the fallback.
                    if(options.inBitmap != null) {
                        fetcher.recycle(options.inBitmap);
                        options.inBitmap = null;
                    }
                    
                    if(cancelSignal.get()) 
                        return null;
                } finally {
                    // inBitmap is cleared after every decode so the options do not keep a
                    // reference into the fetcher's pool.
                    options.inBitmap = null;
                }
            } finally {
                try {
                    bis.close();
                } catch (Exception localException2) {
                }
            }
        }
        if (bmp == null) {
            if (cancelSignal.get())
                return null;

            IntentLogger.verbose("Nova.Wallpaper", "bmp is null, loading via getBitmap");
            try {
                // If the stream decode produced nothing, one more attempt decodes the resource
                // directly at densityDpi.
                return BitmapUtils.decodeResource(resources, iconRes, densityDpi, 0, 0, options);
            } catch (Throwable t) {
                ErrorLogger.log(t);    
            }
        }

        return bmp;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id)
    {
        Item item = adapter.getItemAt(position);
        if ((item instanceof ResolvedEntry)) {
            Intent intent = new Intent();
            // A resolved bitmap is written to a temporary file, and its Uri is returned as the
            // result data with RESULT_OK.
            intent.setData(PickerFragment.saveTempBitmap(getActivity(), ((ResolvedEntry)item).bitmap));
            getActivity().setResult(-1, intent);
            getActivity().finish();
            return;
        }

        IconEntry iconEntry = (IconEntry)adapter.getItemAt(position);
        // Pack icons are returned by resource id against the Resources loaded for this package,
        // along with the entry's package tag and fit-center flag.
        getPickerActivity().returnIcon(resources, iconEntry.iconRes, iconEntry.iconPackage, iconEntry.isFitCenter());
    }

    @Override
    protected PickerFragment.PickerAdapter createAdapter(List<? extends Item> list)
    {
        // The adapter gets the loader's preview drawable only when the list is a ThemeItemList.
        return list instanceof ThemeItemList ? new PickerFragment.PickerAdapter(list, ((ThemeItemList)list).previewDrawable) : new PickerFragment.PickerAdapter(list, null);
    }

    /**
     * One icon, identified by a resource id in the theme package's Resources. isSelectable doubles
     * as the fit-center flag, and the default scale type is FIT_CENTER.
     */
    public static final class IconEntry extends Item
    {
        @Override
        public CharSequence getLabel()
        {
            return null;
        }

        public int iconRes;
        public IconEntry(int resId) {
            iconRes = resId;
        }

        public boolean isSelectable = false;
        public String iconPackage = null;

        @Override
        public boolean isFitCenter() {
            return isSelectable;
        }

        public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

        @Override
        public ImageView.ScaleType getScaleType() {
            return scaleType;
        }
    }

    /**
     * An icon that is already decoded. When isSelected is true, AppIconPickerFragment returns a
     * request for the default icon instead of the bitmap.
     */
    public static final class ResolvedEntry extends Item
    {
        @Override
        public CharSequence getLabel()
        {
            return null;
        }

        Bitmap bitmap;
        public ResolvedEntry(Bitmap bmp)
        {
            this.bitmap = bmp;
        }

        boolean isSelected = false;
    }

    /**
     * Background loader that resolves a theme package's Resources and asks the theme type for its
     * item list. The Resources stay readable through getResources2 after loading.
     */
    public static class ThemeLoader
            extends ItemLoader
    {
        protected final ThemeType themeType;
        private final int iconSize;
        private final ThemePickerFragment.TitleInfo titleInfo;
        private final String packageName;
        private final int densityDpi;
        private Resources resources;
        private ComponentName defaultIconComponent;

        @Override
        public Object loadInBackground() {
            return loadIconPack();
        }

        public ThemeLoader(Context context,
                                        String packageName,
                                        ThemeType themeType,
                                        ThemePickerFragment.TitleInfo titleInfo,
                                        int iconSize,
                                        int densityDpi,
                                        ComponentName defaultIconComponent) {
            super(context);
            this.packageName = packageName;
            this.themeType = themeType;
            this.titleInfo = titleInfo;
            this.iconSize = iconSize;
            this.densityDpi = densityDpi;
            this.defaultIconComponent = defaultIconComponent;
        }

        public List<Item> loadIconPack() {
            // A package that cannot be found is logged and loading goes on with null Resources.
            resources = null;
            try {
                resources = this.packageManager.getResourcesForApplication(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                ErrorLogger.log(e);
            }

            Bitmap defaultBitmap = null;
            BitmapIconDrawable defaultDrawable = null;

            CharSequence title = this.titleInfo.title;
            if (ThemeParser.hasAppFilter(resources, packageName)) {
                // The icon provider is keyed by the title, ":GO:" and the package name.
                IconProvider iconProvider = new IconProvider(appContext,
                        new IconProvider.FixedIconSource(densityDpi, iconSize,
                        title + ":GO:" + packageName));
                if(iconProvider.getThemeIconPack() != NullIconPack.getInstance()) {
                    // The base preview icon is run through the pack's shader. Only a new bitmap
                    // becomes the preview drawable, drawn at alpha 128 (about half opacity) in the
                    // disabled state.
                    defaultBitmap = BitmapUtils.decodeResource(appContext.getResources(), R.drawable.ic_iconpack_preload_base, densityDpi, iconSize, iconSize, null);

                    Bitmap bmp = iconProvider.getThemeIconPack().applyShader(appContext, NovaLauncher.NOVA_COMPONENT, defaultBitmap);
                    if(bmp != null && bmp != defaultBitmap) {
                        defaultDrawable = new BitmapIconDrawable(bmp);
                        defaultDrawable.setAlpha(128);
                        defaultDrawable.setIconState(BitmapIconDrawable.IconState.DISABLED);
                    } else {
                        defaultDrawable = null;
                    }
                } else {
                    defaultDrawable = null;
                }

                // defaultBitmap is replaced here: it becomes the themed icon of the default
                // component when the pack themes it, and null otherwise.
                if(defaultIconComponent != null && iconProvider.isThemed(defaultIconComponent)) {
                    defaultBitmap = iconProvider.getComponentIcon(defaultIconComponent, ProfileHandle.current());
                } else {
                    defaultBitmap = null;
                }
            } else {
                defaultDrawable = null;
                defaultBitmap = null;
            }

            // The theme type builds the list. The list then gets the same TitleInfo object the
            // fragment passed in, along with both preview values.
            ThemeItemList theme = themeType.loadThemeItems(LauncherAppState.getInstance().getAppContext(), resources, packageName, defaultBitmap);
            theme.titleInfo = titleInfo;
            theme.previewBitmap = defaultBitmap;
            theme.previewDrawable = defaultDrawable;

            try {
                // The result is returned only after the UI is idle; an interrupt makes the load
                // return null.
                UiLock.waitForIdle("ThemePicker loadInBackground");
            } catch (InterruptedException localInterruptedException) {
                return null;
            }

            return theme;
        }

        public Resources getResources2() {
            return resources;
        }
    }

    /**
     * Item list that also records category start positions. Every add goes through addItem, which
     * marks the current section as non-empty.
     */
    public static class ThemeItemList extends ArrayList {
        List<CategoryItem> entries = null;
        ThemePickerFragment.TitleInfo titleInfo = new ThemePickerFragment.TitleInfo();
        Bitmap previewBitmap = null;
        Drawable previewDrawable = null;

        @Override
        public boolean add(Object object)
        {
            return addItem((Item)object);
        }

        // True while the last added section has no items yet
        private boolean inSection = false;

        /**
         * Each section is recorded at the list's current size. If the section before was begun and
         * got no items, it is removed first. For example, beginSection("A") at size 0 followed
         * directly by beginSection("B") leaves only B, starting at 0.
         */
        public void addSection(String name) {
            if (entries == null) {
                entries = new ArrayList<CategoryItem>();
            }
            if (inSection) {
                endSection();
            }
            entries.add(new CategoryItem(name, size()));
        }

        public void beginSection(String name) {
            addSection(name);
            inSection = true;
        }

        public void endSection() {
            inSection = false;
            // Removes the last recorded section regardless of its contents.
            entries.remove(entries.size() - 1);
        }

        public boolean addItem(Item object) {
            inSection = false;
            return super.add(object);
        }
    }

    /**
     * The title and icon resource id shown for the picker; getTitle reads the title.
     */
    static final class TitleInfo
    {
        CharSequence title;
        int iconResId;
    }
}
