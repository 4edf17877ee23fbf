/*
 * Base fragment for picker screens that show items in a grid of icon-and-title cells. A subclass
 * supplies its items through an ItemLoader created in onCreateLoader, and a bitmap for each item
 * through loadBitmap. onLoadFinished hands the list to showItems, which replaces the
 * PickerAdapter, wraps it in WrappedGridAdapter and animates the first cells in. The adapter's
 * ImageFetcher asks for bitmaps through WeakBitmapCallback. Fling speed, measured in onScroll,
 * toggles UiLock and a cached-only image mode. A successful result from an activity started with
 * request code 123 finishes the host activity with that result.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualemex.launcher.theme.PickerActivity;
import com.qualemex.launcher.widget.FixedSizeImageView;
import com.qualemex.launcher.widget.IsMeasuringGridView;
import app.launcher.AutoGridView.RowLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PickerFragment extends Fragment 
implements LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PickerActivity.PickerListener 
{

    /**
     * Holds the fragment weakly, so queued image fetches do not keep a destroyed fragment alive.
     * It maps a position to an item through the fragment's current adapter and returns null once
     * the fragment or its adapter is gone. The two-argument overload always returns null.
     */
    static final class WeakBitmapCallback implements ImageFetcher.BitmapSource {
        final WeakReference<PickerFragment> t;
        private BitmapFactory.Options decodeOptions;
        
        public WeakBitmapCallback(PickerFragment fragment) {
            t = new WeakReference<>(fragment);
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = true;
        }

        @Override
        public Bitmap loadBitmap(ImageFetcher fetcher, int position, AtomicBoolean canceled) {
            if (t.get() == null) {
                return null;
            }
            // Read again into a local, since the reference can be cleared between two get calls.
            final PickerFragment parent = t.get();
            if (parent == null) {
                return null;
            }
            if (parent.adapter == null) {
                return null;
            }
            final Item item = parent.adapter.getItemAt(position);
            return parent.loadBitmap(fetcher, item, canceled);
        }

        @Override
        public Bitmap loadBitmap(ImageFetcher fetcher, int position) {
            return null;
        }
    }
    
    /**
     * Keeps the last delivered list in cachedItems, so a restarted loader hands the same list back
     * without querying again. releaseItems is a no-op hook, called on lists that are replaced,
     * cancelled or dropped at reset.
     */
    public abstract static class ItemLoader extends AsyncTaskLoader {
        protected final Context appContext;
        protected final PackageManager packageManager;
        
        private List<? extends Item> cachedItems = null;
        
        public ItemLoader(Context context) {
            super(context);
            // Keeps the application context, not the passed activity, so a long-lived loader does
            // not hold the activity.
            appContext = context.getApplicationContext();
            packageManager = context.getApplicationContext().getPackageManager();
        }

        @Override
        public void onStartLoading() {
            if (cachedItems != null) {
                deliverItems(cachedItems);
            } else {
                forceLoad();
            }
        }

        @Override
        public void onStopLoading() {
            cancelLoad();
        }

        @Override
        public void onCanceled(Object data) {
            deliverCancelled((List<? extends Item>) data);
        }

        public void deliverCancelled(List<? extends Item> items) {
            super.onCanceled(items);
            releaseItems(items);
        }

        @Override
        public void deliverResult(Object data) {
            deliverItems((List<? extends Item>) data);
        }

        /**
         * The new list is cached before delivery, and the old one is released only after delivery
         * and only if it is a different instance. Results arriving while the loader is stopped are
         * cached but not delivered until the next start. When the loader is reset, the incoming
         * list is released at once.
         */
        public void deliverItems(List<? extends Item> items) {
            if (isReset() && items != null) {
                releaseItems(items);
            }
            List<? extends Item> oldItems = cachedItems;
            cachedItems = items;
            if (isStarted()) {
                super.deliverResult(items);
            }
            if (oldItems != null && oldItems != items) {
                releaseItems(oldItems);
            }
        }

        protected void releaseItems(List<? extends Item> items) {

        }

        @Override
        protected void onReset() {
            super.onReset();
            onStopLoading();
            if (cachedItems != null) {
                releaseItems(cachedItems);
                cachedItems = null;
            }
        }
    }
    
    /**
     * Binds items to grid cells and owns an ImageFetcher whose bitmap source is
     * WeakBitmapCallback. After release the fetcher is null, so this adapter must not bind views
     * again; showItems replaces it first.
     */
    class PickerAdapter extends BaseAdapter implements AbsListView.RecyclerListener, ItemViewSource {
        protected ImageFetcher imageLoader;
        protected List<? extends Item> items;
        private LayoutInflater inflater = LayoutInflater.from(getActivity());
        private ImageFetcher.BitmapSource bitmapSource;
        private Drawable placeholder;

        private List<CategoryItem> categories;
        
        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public PickerAdapter(List<? extends Item> items, Drawable placeholder) {
            this.items = items;
            this.bitmapSource = new WeakBitmapCallback(PickerFragment.this);
            imageLoader = new ImageFetcher(1, true, bitmapSource);
            if (placeholder == null) {
                // A larger preload drawable is used when cells are wider than 48dp.
                if (iconSize > DimenUtils.dpToPx(48)) {
                    this.placeholder = getResources().getDrawable(R.drawable.ic_preload_large);
                } else {
                    this.placeholder = getResources().getDrawable(R.drawable.ic_iconpack_preload);
                }
            } else {
                this.placeholder = placeholder;
            }
            imageLoader.setPlaceholder(this.placeholder);
            // Categories are read once at construction; the base getCategories returns null, which
            // gives a count of 0.
            categories = getCategories();
        }

        public void release() {
            imageLoader.quit();
            imageLoader = null;
        }

        public void setStableIds(boolean stableIds) {

        }

        @Override
        public int getCount() {
            return items.size();
        }

        public Item getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * When a cell leaves the screen, its bitmap is detached and handed back to the fetcher for
         * reuse unless it is the placeholder or acceptBitmap rejects it. Clearing the view first
         * stops it drawing a bitmap that may be reused.
         */
        @Override
        public void onMovedToScrapHeap(View view) {
            ImageView icon = (ImageView) view.getTag(R.id.icon);
            if (icon != null) {
                Drawable drawable = icon.getDrawable();
                if (drawable != null && drawable != this.placeholder) {
                    Bitmap b = BitmapIconDrawable.toBitmap(drawable);
                    icon.setImageDrawable(null);
                    if (b != null && PickerFragment.this.acceptBitmap(b)) {
                        imageLoader.recycle(b);
                    }
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rv;
            // A new cell caches its icon and title views as tags keyed by their ids, so bindView
            // avoids findViewById. Its height is fixed to getIconSize, which subclasses may
            // change.
            if (convertView == null) {
                rv = inflater.inflate(R.layout.griditem_image_and_title, parent, false);
                rv.setTag(R.id.icon, (ImageView)rv.findViewById(R.id.icon));
                rv.setTag(R.id.title, rv.findViewById(R.id.title));
                ViewGroup.LayoutParams params = rv.getLayoutParams();
                params.height = getIconSize();
                rv.setLayoutParams(params);
            } else {
                rv = convertView;
            }
            bindView(position, rv);
            return rv;
        }

        /**
         * Scale type and visibility are set only when they differ, to avoid needless invalidation.
         * The colour filter is cleared unless the item is fit-center, and a null label hides the
         * title. No image is requested while the grid is measuring. During a fast fling only
         * cached bitmaps are shown, and loadVisibleImages rebinds once the fling slows.
         */
        protected void bindView(int position, View rv) {
            FixedSizeImageView icon = (FixedSizeImageView) rv.getTag(R.id.icon);
            TextView title = (TextView) rv.getTag(R.id.title);
            Item itemInfo = items.get(position);
            CharSequence label = itemInfo.getLabel();
            
            if (icon.getScaleType() != itemInfo.getScaleType()) {
                icon.setScaleType(itemInfo.getScaleType());
            }
            
            if (!itemInfo.isFitCenter() && icon.getColorFilterCompat() != null) {
                icon.setColorFilter(null);
            }
            if (label == null) {
                title.setText(null);
                if (title.getVisibility() != View.GONE) {
                    title.setVisibility(View.GONE);
                }
            } else {
                title.setText(label);
                if (title.getVisibility() != View.VISIBLE) {
                    title.setVisibility(View.VISIBLE);
                }
            }
            if (!gridView.isMeasuring()) {
                if (scrollingFast) {
                    imageLoader.loadCached(position, icon);
                } else {
                    imageLoader.loadAsync(position, icon);
                }
            }
        }

        @Override
        public int getCategoryCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public View getCategoryView(int position, View convertView, ViewGroup root) {
            // Returns null when there are no categories. An empty title hides the name, and the
            // progress bar shows only for expanded categories.
            View rv;
            if (categories != null) {
                TextView textview;
                if (convertView == null) {
                    rv = inflater.inflate(R.layout.theme_picker_category, root, false);
                    textview = (TextView) rv.findViewById(R.id.name);
                    rv.setTag(textview);
                } else {
                    rv = convertView;
                    textview = (TextView) convertView.getTag();
                }
                CategoryItem item = categories.get(position);
                CharSequence title = item.title;
                textview.setText(title);
                if (TextUtils.isEmpty(title)) {
                    textview.setVisibility(View.GONE);
                } else {
                    textview.setVisibility(View.VISIBLE);
                }
                
                ((ProgressBar)rv.findViewById(R.id.progress_bar)).setVisibility(item.expanded ? View.VISIBLE : View.GONE);
            } else {
                rv = null;
            }
            return rv;
        }

        @Override
        public int getCategoryIconRes(int position) {
            // No null check here, so this is valid only for positions below getCategoryCount.
            return categories.get(position).iconRes;
        }
    }

    public static class CategoryItem {
        public boolean expanded = false;
        CharSequence title;
        int iconRes;

        protected CategoryItem(CharSequence title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }
    }
    
    /**
     * By default items use FIT_CENTER scaling yet report isFitCenter false, so bindView clears any
     * colour filter on their icons.
     */
    public static abstract class Item {
        public abstract CharSequence getLabel();

        public ImageView.ScaleType getScaleType() {
            return ImageView.ScaleType.FIT_CENTER;
        }

        public boolean isFitCenter() {
            return false;
        }
    }

    protected PickerAdapter adapter;
    protected int iconSize;
    protected String title;
    protected IsMeasuringGridView gridView;
    protected Intent launchIntent = null;
    private Toolbar toolbar;
    private ImageView launchButton = null;
    protected boolean animateItems = true;
    /**
     * scrollState is the last state from onScrollStateChanged; 2 is the fling state that onScroll
     * samples.
     */
    private int scrollStateValue = 0;
    private int scrollState = 0;
    /**
     * First visible position at the last velocity sample, counted in items, not pixels.
     */
    private int lastScrollY = Integer.MIN_VALUE;
    private long lastScrollTime = SystemClock.uptimeMillis();
    /**
     * fastScrolling tracks whether this fragment holds UiLock; scrollingFast tracks whether
     * bindView shows only cached images.
     */
    private boolean fastScrolling = false;
    protected boolean scrollingFast = false;

    protected PickerFragment() {
    }

    public abstract Bitmap loadBitmap(ImageFetcher imageFetcher, Item itemInfo, AtomicBoolean canceled);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wallpaper preview size becomes the grid column width and the placeholder size
        // threshold.
        iconSize = ThemeType.WALLPAPER.getPreviewSize(getResources());
        title = getArguments().getString("title");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses loader id -1 with this fragment as the callbacks; initLoader reuses an existing
        // loader with that id, so its cached list survives recreation.
        getLoaderManager().initLoader(-1, null, this);
    }

    protected PickerActivity getPickerActivity() {
        return (PickerActivity) getActivity();
    }
    
    /**
     * Releasing the adapter quits its fetcher's work; gridView and adapter are then cleared, so
     * later callbacks see null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
        gridView = null;
        adapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        IsMeasuringGridView gridView;
        int iconSize = this.iconSize;
        View rv = inflater.inflate(R.layout.activity_toolbar_with_stub, root, false);
        ViewStub stub = (ViewStub) rv.findViewById(R.id.stub);
        stub.setLayoutResource(R.layout.fragment_themedrawable_gridview);
        gridView = (IsMeasuringGridView) stub.inflate();
        // -1 is GridView.AUTO_FIT and stretch mode 2 is STRETCH_COLUMN_WIDTH, so as many iconSize
        // columns as fit are laid out and widened to fill the row.
        gridView.setNumColumns(-1);
        gridView.setColumnWidth(iconSize);
        gridView.setStretchMode(2);
        int padding = getResources().getDimensionPixelSize(R.dimen.theme_gridview_padding);
        gridView.setHorizontalSpacing(padding);
        // 0x2000000 is View.SCROLLBARS_OUTSIDE_OVERLAY; together with setClipToPadding(false) the
        // content scrolls through the padding.
        gridView.setScrollBarStyle(0x2000000);
        gridView.setClipToPadding(false);
        gridView.setVerticalSpacing(padding);
        gridView.setOnItemClickListener(this);
        // Long clicks are wired only for subclasses that implement the listener, as
        // ActivityPickerFragment does.
        if (this instanceof AdapterView.OnItemLongClickListener) {
            gridView.setOnItemLongClickListener((AdapterView.OnItemLongClickListener) this);
        }
        gridView.setOnScrollListener(this);
        toolbar = (Toolbar) rv.findViewById(R.id.toolbar);
        toolbar.setBackground(null);
        setupToolbar();
        // The field is set last; showItems checks gridView for null because a load can finish
        // before the view exists.
        this.gridView = gridView;
        return rv;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((PickerActivity) getActivity()).animateToToolbar(this, view, getBackgroundColor());
    }

    /**
     * The launch button exists only while launchIntent is set. It is rebuilt when missing or
     * attached to another toolbar, such as after the view is recreated, and removed once
     * launchIntent is null. 8388629 is Gravity.END | CENTER_VERTICAL, and the height of -1 is
     * MATCH_PARENT.
     */
    public void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setTitle(getTitle());
        ((ViewGroup) toolbar.getParent()).setBackgroundColor(getBackgroundColor());
        if (launchIntent != null) {
            if (launchButton == null || launchButton.getParent() != toolbar) {
                launchButton = new ImageView(toolbar.getContext());
                Toolbar.LayoutParams lp = new Toolbar.LayoutParams(DimenUtils.dpToPx(48), -1);
                lp.gravity = 8388629;
                launchButton.setLayoutParams(lp);
                toolbar.addView(launchButton);
                TypedValue value = new TypedValue();
                launchButton.getContext().getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, value, true);
                launchButton.setBackgroundResource(value.resourceId);
                launchButton.setImageResource(R.drawable.ic_action_launch);
                launchButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                launchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = launchIntent;
                        try {
                            // Any exception from starting the launch intent is swallowed, so a
                            // missing handler leaves the picker open.
                            startActivityForResult(intent, 123);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } else if (launchButton != null) {
            toolbar.removeView(launchButton);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showItems(loader, (List<? extends Item>)data);
    }

    protected String getSource() {
        return "picker";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 123:
                // -1 is Activity.RESULT_OK. The returned intent, or an empty one, gets a "source"
                // extra from getSource and becomes the host's result before it finishes. A
                // cancelled request 123 leaves the picker open.
                if (resultCode == -1) {
                    Intent res = data;
                    if (res == null) {
                        res = new Intent();
                    }
                    res.putExtra("source", getSource());
                    getActivity().setResult(-1, res);
                    getActivity().finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public CharSequence getTitle() {
        return title;
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Used both for the toolbar parent's background and for the host's animateToToolbar
     * transition.
     */
    public int getBackgroundColor() {
        return -14606047;
    }

    /**
     * Remembers the first visible position before the old adapter's fetcher is released, so a
     * reload keeps the scroll position. The new adapter replaces the old one even when there is no
     * grid yet.
     */
    public void showItems(Loader<List<? extends Item>> loader, List<? extends Item> items) {
        int firstIndex = -1;
        PickerActivity act = getPickerActivity();
        if (adapter != null && act != null) {
            if (gridView != null) {
                firstIndex = gridView.getFirstVisiblePosition();
            }
            adapter.release();
        }
        adapter = createAdapter(items);
        adapter.setStableIds(scrollStateValue == 0);
        // Each cell starts three icon sizes lower and transparent, then slides up over 400 ms.
        // Starts are spaced at least 60 ms apart: cells bound at t=1000, 1010 and 1100 get delays
        // 0, 50 and 20, starting at 1000, 1060 and 1120. animateItems turns false on scrolling, so
        // only the first fill animates.
        ListAdapter wrappedAdapter = new WrappedGridAdapter(gridView, adapter, adapter) {
            private long lastAnimatedTime = 0;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (animateItems) {
                    view.setTranslationY(iconSize * 3);
                    view.setAlpha(0.0f);
                    long t = SystemClock.uptimeMillis();
                    long delay = 0;
                    if (lastAnimatedTime != 0) {
                        delay = Math.max(0, 60 - (t - lastAnimatedTime));
                    }
                    lastAnimatedTime = t + delay;
                    view.animate().translationY(0.0f).alpha(1.0f).setDuration(400).setStartDelay(delay).setInterpolator(Interpolators.exponential).setListener(UiLock.getAnimatorListener()).withLayer();
                }
                return view;
            }
        };
        if (gridView != null) {
            gridView.setAdapter(wrappedAdapter);
            gridView.setRecyclerListener(adapter);
            if (firstIndex != -1) {
                gridView.setSelectionFromTop(firstIndex, 0);
            }
        }
    }

    protected PickerAdapter createAdapter(List<? extends Item> items) {
        return new PickerAdapter(items, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Losing visibility drops this fragment's UiLock hold, the same as onPause.
        if (!isVisibleToUser) {
            UiLock.unlock(this);
        }
    }

    protected boolean acceptBitmap(Bitmap b) {
        return true;
    }

    protected List<CategoryItem> getCategories() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    /**
     * Velocity is sampled only during a fling and at least 100 ms apart. Earlier calls return
     * without moving the sample point, so dt keeps growing. Example: 24 positions in 200 ms with 4
     * columns gives 24/200/4*1000 = 30 rows per second, which takes UiLock (20 or more) but stays
     * below the cached-only threshold of 60.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem != 0) {
            animateItems = false;
        }
        long t = SystemClock.uptimeMillis();
        if (scrollState == 2) {
            long dt = t - lastScrollTime;
            int dy = firstVisibleItem - lastScrollY;
            if (dt < 100) {
                return;
            }
            int columns = 1;
            if (view instanceof GridView) {
                columns = ((GridView) view).getNumColumns();
            }
            // rows scrolled per second
            float velocity = Math.abs((((float) dy) / ((float) dt)) / ((float) columns)) * 1000.0f;
            // The 20 on / 10 off gap keeps the lock from toggling when the speed hovers near one
            // value.
            if (velocity >= 20 && !fastScrolling) {
                fastScrolling = true;
                startLoading();
            } else if (velocity < 10 && fastScrolling) {
                fastScrolling = false;
                stopLoading();
            }
            if (velocity >= 60 && !scrollingFast) {
                scrollingFast = true;
                onFastScrollStart();
            } else if (velocity < 60 && scrollingFast) {
                scrollingFast = false;
                loadVisibleImages();
            }
        }
        lastScrollY = firstVisibleItem;
        lastScrollTime = t;
    }

    protected void startLoading() {
        UiLock.lock(this);
    }

    protected void stopLoading() {
        UiLock.unlock(this);
    }

    protected void onFastScrollStart() {
    }

    /**
     * Rebinds every visible child so real images replace cached or missing ones. With
     * WrappedGridAdapter each child is a RowLayout row filled by fillRow; otherwise the cell is
     * bound directly. scrollingFast is already false here, so bindView requests asynchronous
     * loads.
     */
    protected void loadVisibleImages() {
        for (int i = 0; i < gridView.getChildCount(); i++) {
            View child = gridView.getChildAt(i);
            int position = gridView.getPositionForView(child);
            if (position != -1) {
                ListAdapter a = gridView.getAdapter();
                if (a instanceof WrappedGridAdapter) {
                    if (child instanceof RowLayout) {
                        ((WrappedGridAdapter) a).fillRow(position, (RowLayout) child);
                    }
                } else {
                    adapter.bindView(position, child);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UiLock.unlock(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        animateItems = false;
        this.scrollState = scrollState;
        if (fastScrolling && scrollState != 2) {
            fastScrolling = false;
            stopLoading();
        }
        if (scrollingFast && scrollState != 2) {
            scrollingFast = false;
            loadVisibleImages();
        }
    }

    protected int getIconSize() {
        return iconSize;
    }

    /**
     * Writes the bitmap as PNG to one fixed file in the cache dir, overwriting the previous one,
     * and returns its file Uri. An IOException is rethrown unchecked, and the quality value is
     * ignored for PNG.
     */
    public static Uri saveTempBitmap(Context context, Bitmap bitmap) {
        try {
            File file = new File(context.getCacheDir(), "_cropImageTemp");
            FileOutputStream stream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } finally {
                stream.close();
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
