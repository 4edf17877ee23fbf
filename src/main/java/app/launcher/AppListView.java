/*
 * A vertical, sectioned list of drawer apps and folders that sits in the paged drawer as one page.
 * Items arrive through addAppIcon, and rebuildSections then inserts header rows into the same list
 * the adapter wraps, records their positions in sectionHeaders and shows the view. The inner
 * adapter builds item and header rows and drives the pinned header and fast-scroll index from
 * sectionHeaders. Edge taps, keys, clicks and long clicks are forwarded to the owning paged view.
 * Drawing applies a horizontal clip fraction, faded edges and a clip to the background padding.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.launcher3.AppsCustomizePagedView;
import com.android.launcher3.DragLayer;
import com.qualemex.launcher.NovaLauncher;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import rx.Subscription;
import rx.functions.Action1;

public class AppListView
        extends NestedScrollingChildView
        implements Handler.Callback, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CircularReveal, AppsDrawerCallbacks {

    /**
     * Only message code 100 does anything, refreshing the adapter when one exists; every message
     * is reported handled by returning true, whatever its code.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                if (adapter != null) adapter.notifyDataSetChanged();
                break;
        }
        return true;
    }


    /**
     * Section used for folder rows when folders are listed first; matches is false for every
     * character, so letter matching in rebuildSections never picks it and only the folder check
     * there does.
     */
    public static final class FoldersSection extends SectionTitles.Section {

        @Override
        public String getTitle() {
            return "Folders";
        }

        @Override
        public String getShortTitle() {
            return "ƒ";
        }

        @Override
        public boolean matches(char c) {return false;}
    }

    /**
     * Chooses the light or the dark mono theme by testing whether the drawer background colour,
     * composited with a fixed opaque colour, is light; the wrapper context passes that theme on to
     * the list and its inflated rows.
     */
    public static AppListView createThemed(AppsCustomizePagedView parent) {
        boolean g = ColorUtils.isLight(ColorUtils.composite(LauncherPrefs.getInstance().drawerSettings.getBackgroundColor(), 0xFF808080));
        return new AppListView(new ContextThemeWrapper(parent.getContext(), g ? R.style.Nova_DayNight_Mono : R.style.Nova_Dark_Mono));
    }

    public AppListView(Context context) {
        this(context, null);
    }

    /**
     * Row views cached as each row's tag; header rows set only name, leaving info and icon null,
     * and item is filled only for app and folder rows in getView.
     */
    public static class ViewHolder {
        TextView name;
        TextView info;
        ImageView icon;

        ItemDisplay item;

        public ViewHolder(TextView name, TextView info, ImageView icon) {
            this.name = name;
            this.info = info;
            this.icon = icon;
        }
    }

    /**
     * Position of the last ACTION_DOWN, compared with later moves against touchSlop to cancel an
     * edge tap.
     */
    float touchStartX;
    float touchStartY;
    private AppListView.AppListAdapter adapter;
    private ArrayList<ItemDisplay> items = new ArrayList<>();

    /**
     * Draws faded top and bottom edges around the children; its widths are set from the insets in
     * setInsets.
     */
    private EdgeFadeDrawer clipHelper = new EdgeFadeDrawer();
    private Rect backgroundPadding = new Rect();

    /**
     * Owning drawer pager, taken from the launcher singleton in the constructor; it receives edge
     * scrolls, keys and long clicks.
     */
    final AppsCustomizePagedView pagedView;
    int touchSlop;
    boolean touchOnLeftEdge = false;
    boolean touchOnRightEdge = false;
    /**
     * On large tablets only, a tap landing in the outer 80 percent of the left or right padding
     * pages the drawer sideways on ACTION_UP; with 100 px right padding on a 1000 px wide view, a
     * down at x above 920 marks the right edge. Moving more than touchSlop along either axis, or
     * any other action such as cancel, clears the marks. The event is passed on to the list in
     * every case.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (LauncherAppState.getInstance().isLargeTablet()) {
            switch (ev.getAction()) {
                default:
                    touchOnRightEdge = false;
                    touchOnLeftEdge = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    touchStartX = ev.getX();
                    touchStartY = ev.getY();
                    if (ev.getX() > getWidth() - getPaddingRight() * 0.8F) {
                        touchOnRightEdge = true;
                    } else if (ev.getX() < getPaddingLeft() * 0.8F) {
                        touchOnLeftEdge = true;
                    } else {
                        touchOnRightEdge = false;
                        touchOnLeftEdge = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (touchOnRightEdge) {
                        pagedView.scrollRight();
                    } else if (touchOnLeftEdge) {
                        pagedView.scrollLeft();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchOnRightEdge || touchOnLeftEdge) {
                        float x = ev.getX();
                        float y = ev.getY();
                        int xDiff = (int) Math.abs(x - touchStartX);
                        int yDiff = (int) Math.abs(y - touchStartY);
                        if (xDiff > touchSlop || yDiff > touchSlop) {
                            touchOnRightEdge = false;
                            touchOnLeftEdge = false;
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    boolean requestLayoutEnabled = true;
    /**
     * Layout requests are dropped while requestLayoutEnabled is false, which onFocusChanged sets
     * only around its superclass call.
     */
    @Override
    public void requestLayout() {
        if (requestLayoutEnabled) {
            super.requestLayout();
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Stops the focus change itself from relaying out the list; the flag is restored right
        // after, so later requests go through.
        requestLayoutEnabled = false;
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        requestLayoutEnabled = true;
    }

    /**
     * True until the first layout has primed the pinned header with the initial visible range.
     */
    boolean pinnedHeaderPending = true;
    /**
     * Maps each header row's list position to its section; SparseArray keeps keys ascending, which
     * the adapter's lookups rely on.
     */
    SparseArray<SectionTitles.Section> sectionHeaders = new SparseArray<>();
    @SuppressLint("DrawAllocation")
    @Override
    public void onLayout(boolean change, int left, int top, int right, int bottom) {
        super.onLayout(change, left, top, right, bottom);

        // Retries a scroll that scrollToPosition deferred while there were no children, posted so
        // it runs after this layout pass; a pending position of 0 means none, so a deferred scroll
        // to the top is not retried.
        if (pendingScrollPosition != 0) {
            Handler h = getHandler();
            if (h != null) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToPosition(pendingScrollPosition);
                    }
                });
            }
        }

        // No scroll has happened yet to position the pinned header, so it is fed the first visible
        // position, the span to the last visible one and the total count once.
        if (pinnedHeaderPending) {
            getPinnedHeaderHelper().onScroll(this, getFirstVisiblePosition(), getLastVisiblePosition() - getFirstVisiblePosition(), getAdapter().getCount());
            pinnedHeaderPending = false;
        }
    }

    public int getPageChildCount() {
        return getChildCount();
    }

    /**
     * Rows size themselves from the drawer icon specs in getView, so the pager's cell size is not
     * used.
     */
    @Override
    public void setCellSize(int inset, int inset1) {
    }

    @Override
    public void onCellSizeChanged(int width, int height) {
        // The pager sizes its pages after it has added the apps: the sections are built then.
        if (dataChanged) rebuildSections();
    }

    @Override
    public View asView() {
        return this;
    }

    /**
     * Only appends to the backing list and marks data changed; with notify-on-change off, the list
     * shows the item after rebuildSections notifies the adapter.
     */
    @Override
    public void addAppIcon(ItemDisplay item) {
        dataChanged = true;
        items.add(item);
    }

    /**
     * Clears the backing list and the adapter and hides the list until rebuildSections makes it
     * visible again.
     */
    @Override
    public void removeAllAppIcons() {
        dataChanged = true;
        items.clear();
        adapter.clear();
        setVisibility(INVISIBLE);
    }

    /**
     * Set by adds and clears and reset once rebuildSections notifies the adapter;
     * onCellSizeChanged rebuilds only while it is set.
     */
    boolean dataChanged = false;

    /**
     * Walks a snapshot array of the items and inserts a header into the live list before each item
     * whose section is not yet recorded; offset counts headers inserted so far, so snapshot index
     * plus offset is the item's live position. If Apple and Avocado share a section and Banana has
     * another, headers go to 0 and 3, giving header, Apple, Avocado, header, Banana. A section
     * recorded anywhere earlier is never added again.
     */
    public void rebuildSections() {
        ArrayList<ItemDisplay> items = this.items;
        sectionHeaders.clear();
        Object[] adapterItems = this.items.toArray();
        int offset = 0;
        for (int itemIndex = 0; itemIndex < adapterItems.length; itemIndex++) {
            ItemDisplay item = (ItemDisplay) adapterItems[itemIndex];
            // Items with a null or empty title are sectioned by the space character.
            char c = item.getTitle() != null && item.getTitle().length() >= 1 ? item.getTitle().charAt(0) : ' ';
            boolean addHeader = true;
            for (int headerId = 0; headerId < sectionHeaders.size(); headerId++) {
                // With folders-first on, every folder joins the single folders section whatever
                // its title; other items are matched by first character.
                if (BadgePrefs.DEFAULT.drawerFoldersFirst && item instanceof FolderItem) {
                    if (sectionHeaders.valueAt(headerId) instanceof FoldersSection) {
                        addHeader = false;
                        break;
                    }
                } else if (sectionHeaders.valueAt(headerId).matches(c)) {
                    addHeader = false;
                    break;
                }
            }
            if (addHeader) {
                SectionTitles.Section section = BadgePrefs.DEFAULT.drawerFoldersFirst && item instanceof FolderItem ? new FoldersSection() : SectionTitles.getSection(c);
                // The key is the header's position in the live list, which the adapter uses for
                // row types and section lookups.
                sectionHeaders.put(itemIndex + offset, section);
                AppItem header = new AppItem();
                header.title = section.getTitle();

                items.add(itemIndex + (offset++), header);
            }
        }

        // Notifies only when items were added or cleared since the last rebuild, because
        // addAppIcon leaves the adapter unnotified.
        if (dataChanged) {
            adapter.notifyDataSetChanged();
            dataChanged = false;
        }

        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Counts header rows as well as items, because the adapter holds both.
     */
    @Override
    public int getActiveCellCount() {
        return adapter.getCount();
    }

    /**
     * Sets only horizontal padding with zero top and bottom; applyBackgroundPadding sets all four
     * sides again, so whichever runs last wins.
     */
    @Override
    public void setDrawerPadding(int left, int top, int right, int bottom) {
        setPadding(left, 0, right, 0);
    }

    public int getHeightGap() {
        return 0;
    }

    /**
     * With no children yet the position is stored and replayed from onLayout; otherwise it selects
     * a row about half a list height above the target so the target lands near the middle, using
     * the first child's height as the row height. A 1000 px list with 100 px rows and position 30
     * selects row 25.
     */
    public void scrollToPosition(int position) {
        if (getChildCount() <= 0) {
            pendingScrollPosition = position;
            return;
        } else {
            pendingScrollPosition = 0;
        }

        if (getChildCount() > 0) {
            View first = getChildAt(0);
            int itemHeight = first.getHeight();
            int pos = Math.max(0, position - (getHeight() / itemHeight / 2));
            setSelection(pos);
        }
    }

    int pendingScrollPosition = 0;

    /**
     * Returns the adapter position of the child whose centre has the smallest squared distance to
     * the list centre, or 0 with no children; squared distances find the same nearest child
     * without a square root.
     */
    @Override
    public int getCenterIndex() {
        int count = getChildCount();
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        int minData = Integer.MAX_VALUE;
        int closestViewIndex = 0;
        for (int index = 0; index < count; index++) {
            final View childView = getChildAt(index);
            if (childView == null) continue;
            int newX = childView.getLeft() + (childView.getWidth() / 2);
            int newY = childView.getTop() + (childView.getHeight() / 2);
            int newDistance = ((centerX - newX) * (centerX - newX)) + ((centerY - newY) * (centerY - newY));
            if (newDistance < minData) {
                minData = newDistance;
                closestViewIndex = getPositionForView(childView);
            }
        }
        return closestViewIndex;
    }




    /**
     * NaN so the first setCameraDistance always goes through, since Float.compare reports NaN
     * equal only to NaN.
     */
    float cameraDistance = Float.NaN;

    @Override
    public void setCameraDistance(float depth) {
        if (Float.compare(cameraDistance, depth) == 0) return;
        cameraDistance = depth;
        super.setCameraDistance(depth);
    }

    public int getFolderIconSize() {
        return 0;
    }

    public int getAppIconSize() {
        return 0;
    }

    @Override
    public void setPredictedApps(final List<ShortcutItemInfo> list) {
        TaggedLogger.forTag("AppPageApps1D").log("setPredictedApps: TODO");
    }

    @Override
    public float getShadowStrength() {
        return 0;
    }

    /**
     * Header rows are disabled by isEnabled, so only item rows, whose icon getView tagged with the
     * item, reach here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NovaLauncher.getInstance().onClick(((ViewHolder) view.getTag()).icon);
    }

    /**
     * Sets the drag-ignore-offsets tag on the icon before the pager's long-click handling, and
     * always consumes the event.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (pagedView != null) {
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.icon.setTag(R.id.tag_drag_ignore_offsets, Boolean.TRUE);
            pagedView.onLongClick(holder.icon);
        }
        return true;
    }

    @Override
    public int getCellCountX() {
        return 1;
    }

    @Override
    public int getCellCountY() {
        return Integer.MAX_VALUE;
    }

    /**
     * Only up and down arrows are tried on the list itself; any other key, or an arrow the list
     * did not consume, goes to the pager with the selected row. Without an adapter nothing is
     * handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getAdapter() != null) {
            boolean handled = false;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    handled = super.onKeyDown(keyCode, event);
                    break;
            }

            if (handled) return true;
            return pagedView.onKey(getSelectedView(), keyCode, event);
        }
        return false;
    }

    /**
     * Wraps the same items list the view edits, so headers inserted by rebuildSections appear as
     * rows; row type, enabled state and section lookups all come from sectionHeaders keyed by list
     * position.
     */
    public class AppListAdapter extends ArrayAdapter<ItemDisplay>
            implements SectionIndexer, PinnedHeaderHelper.PinnedHeaderAdapter {

        private final LayoutInflater inflater;

        public AppListAdapter(Context context, ArrayList<ItemDisplay> objects) {
            super(context, 0, objects);
            inflater = LayoutInflater.from(context);
        }

        ViewHolder headerHolder;

        /**
         * Inflates one of two layouts by row type on first use and caches the views in a
         * ViewHolder tag; ListView reuses a convertView only for the same type, so a reused view
         * already matches. Item rows size the icon from the drawer specs and indent the text by
         * icon size plus 16 dp on both sides.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemDisplay data = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                CellIconSpecs dev = LauncherAppState.getInstance().getGridHolder().getGrid().drawerIconSpecs;
                if (getItemViewType(position) == 0) {
                    convertView = inflater.inflate(R.layout.resolve_list_item, parent, false);
                    convertView.setPadding(convertView.getPaddingLeft(), DimenUtils.dpToPx(8), convertView.getPaddingRight(), DimenUtils.dpToPx(8));
                    holder = new ViewHolder(
                            (TextView) convertView.findViewById(R.id.name),
                            (TextView) convertView.findViewById(R.id.info),
                            (ImageView) convertView.findViewById(R.id.icon));

                    ViewGroup.LayoutParams iconLayout = holder.icon.getLayoutParams();
                    iconLayout.width = dev.iconSizePx;
                    iconLayout.height = dev.iconSizePx;
                    convertView.getLayoutParams().width = parent.getMeasuredWidth();
                    int offset = dev.iconSizePx + DimenUtils.dpToPx(16);
                    convertView.findViewById(R.id.text_block).setPadding(offset, 0, offset, 0);
                    holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, dev.iconTextSizePx * 1.2f);
                    holder.name.setTypeface(TypefaceUtils.getTypeface(holder.name.getContext(), dev.iconFontFamily, Typeface.NORMAL));
                    holder.name.setTextColor(dev.iconTextColor);
                    holder.info.setVisibility(GONE);
                    convertView.setTag(holder);
                } else {
                    convertView = inflater.inflate(R.layout.list_section, parent, false);
                    convertView.findViewById(R.id.shadow).setVisibility(View.INVISIBLE);
                    TextView name = (TextView) convertView.findViewById(R.id.name);
                    name.setShadowLayer(0f, 0f, 0f, 0);
                    name.setTextColor(dev.iconTextColor);
                    convertView.getLayoutParams().width = parent.getMeasuredWidth();

                    holder = new ViewHolder(name, null, null);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(((IconCache) data).title);

            // Only item rows have an icon; tagging it with the item lets the click handlers reach
            // the item.
            if (getItemViewType(position) == 0) {
                if (data instanceof AppItem) {
                    holder.icon.setImageBitmap(((AppItem) data).iconBitmap);
                } else if (data instanceof FolderItem) {
                    holder.icon.setImageBitmap(((FolderItem) data).getIcon(LauncherAppState.getInstance().getSettingsCache()));
                }
                holder.icon.setTag(data);
                holder.item = data;
            }

            return convertView;
        }

        @Override
        public boolean hasPinnedHeaders() {
            return true;
        }

        /**
         * Creates the pinned header view once and keeps its holder in headerHolder, which
         * configurePinnedHeader updates; a passed-in view is returned unchanged.
         */
        @Override
        public View getSectionView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                CellIconSpecs dev = LauncherAppState.getInstance().getGridHolder().getGrid().drawerIconSpecs;
                convertView = inflater.inflate(R.layout.list_section, parent, false);
                TextView name = ((TextView) convertView.findViewById(R.id.name));
                name.setTextColor(dev.iconTextColor);
                headerHolder = new ViewHolder(name, null, null);
                convertView.setTag(headerHolder);
            }
            return convertView;
        }

        /**
         * Finds the last header at or before the position by counting ascending keys up to it,
         * shows that section's title and tells the helper where the next section starts. With
         * headers at 0 and 3, position 2 gives section 0 and next position 3; past the last
         * section the next position is clamped to the last header's position.
         */
        @Override
        public void configurePinnedHeader(PinnedHeaderHelper v, int position) {
            if (headerHolder != null) {
                int sectionId = 0;
                while (sectionId < sectionHeaders.size() && sectionHeaders.keyAt(sectionId) <= position) {
                    sectionId++;
                }
                sectionId -= 1;
                if (sectionId >= 0) {
                    headerHolder.name.setText(sectionHeaders.valueAt(sectionId).getTitle());
                }
                v.setNextSectionPosition(getPositionForSection(sectionId + 1));

            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Type 1 for positions holding a header, 0 otherwise; both values must stay below
         * getViewTypeCount.
         */
        @Override
        public int getItemViewType(int position) {
            return sectionHeaders.get(position) == null ? 0 : 1;
        }

        @Override
        public int getPositionForSection(int section) {
            // Clamps the section index into range, so asking for section 5 with three sections
            // gives the third header's position.
            int actualSection = Math.max(Math.min(section, sectionHeaders.size() - 1), 0);
            return sectionHeaders.keyAt(actualSection);
        }

        /**
         * Returns the index of the last header at or before the position, or -1 before the first
         * header, checking every header.
         */
        @Override
        public int getSectionForPosition(int position) {
            int sectionId = -1;
            for (int headerId = 0; headerId < sectionHeaders.size(); headerId++) {
                if (position >= sectionHeaders.keyAt(headerId)) {
                    sectionId = headerId;
                }
            }
            return sectionId;
        }

        @Override
        public Object[] getSections() {
            // Short titles feed the fast-scroll index in the same order as section indices.
            String[] headerTitles = new String[sectionHeaders.size()];
            for (int i = 0; i < sectionHeaders.size(); i++) {
                headerTitles[i] = sectionHeaders.valueAt(i).getShortTitle();
            }
            return headerTitles;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Header rows are disabled, so they are not clickable.
         */
        @Override
        public boolean isEnabled(int position) {
            return sectionHeaders.get(position) == null;
        }
    }

    @Override
    public void onEnterDrawer() {
        visibleInPager = true;
        updateLayerType();
    }

    @Override
    public void onExitDrawer() {
        visibleInPager = false;
        updateLayerType();
    }

    private boolean visibleInPager = false;

    /** The list scrolls itself; the pager's scroll offset does not move it. */
    @Override
    public void onScrollOffset(int offset) {
    }

    /** Back at the top when the drawer is reset, as the grid pages are. */
    @Override
    public void onReset() {
        setSelection(0);
    }

    private boolean inTransition = false;

    private static final Paint layerPaint = new Paint();

    /**
     * A hardware layer is used only while a transition runs and the list is visible in the pager;
     * otherwise the layer is removed. Each branch checks the current type first so an unchanged
     * layer is not set again.
     */
    private void updateLayerType() {
        if (inTransition && visibleInPager) {
            if (getLayerType() != View.LAYER_TYPE_HARDWARE) setLayerType(View.LAYER_TYPE_HARDWARE, layerPaint);
        } else if (getLayerType() != View.LAYER_TYPE_NONE) setLayerType(View.LAYER_TYPE_NONE, layerPaint);
    }

    @Override
    public void setHardwareLayer(boolean transitioning) {
        inTransition = transitioning;
        updateLayerType();
    }

    /**
     * Positive f keeps x from 0 to f times the width, negative f clips away the first |f| of the
     * width, and a magnitude of 1 or more disables clipping.
     */
    private float clipFraction = 1;

    public void setClipFraction(float fraction) {
        if (fraction != clipFraction) {
            this.clipFraction = fraction;
            invalidate();
        }
    }

    /**
     * With width 400, fraction 0.25 clips to x 0 to 100 and fraction -0.25 to x 100 to 400. The
     * canvas is saved only when clipping, so it is restored only then; children draw inside the
     * edge-fade helper.
     */
    @Override
    public void dispatchDraw(final Canvas canvas) {
        int checkpoint = 0;
        if (Math.abs(clipFraction) < 1) {
            checkpoint = canvas.save();
            final int width = getWidth();
            final int height = getHeight();

            if (clipFraction < 0) {
                canvas.clipRect(MathUtil.floor(Math.abs(getWidth() * clipFraction)), 0, width, height);
            } else {
                canvas.clipRect( 0, 0, MathUtil.ceil(width * clipFraction), height);
            }
        }

        clipHelper.drawFadedEdges(canvas, 0, 0, getWidth(), getHeight(), () -> {
            AppListView.super.dispatchDraw(canvas);
            return Unit.INSTANCE;
        });

        if (checkpoint != 0) {
            canvas.restoreToCount(checkpoint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Clips drawing, background included, to the bounds minus the background drawable's
        // padding, offset by the scroll so the clip stays on the visible area.
        int state = canvas.save(Canvas.CLIP_SAVE_FLAG);

        canvas.clipRect(
                getScrollX() + backgroundPadding.left,
                getScrollY() + backgroundPadding.top,
                getScrollX() + getRight() - getLeft() - backgroundPadding.right,
                getScrollY() + getBottom() - getTop() - backgroundPadding.bottom);

        super.draw(canvas);
        canvas.restoreToCount(state);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        // Records the drawable's padding, or none for null, and reapplies padding so content sits
        // inside it.
        super.setBackgroundDrawable(d);

        if (d == null) {
            backgroundPadding.setEmpty();
        } else {
            d.getPadding(backgroundPadding);
        }
        applyBackgroundPadding();
    }

    /**
     * Padding is the background padding plus only the vertical insets; left and right insets are
     * not used. A background top of 8 and an inset top of 24 give top padding 32.
     */
    public void applyBackgroundPadding() {
        int paddingLeft = backgroundPadding.left;
        int paddingTop = backgroundPadding.top;
        int paddingRight = backgroundPadding.right;
        int paddingBottom = backgroundPadding.bottom;

        super.setPadding(paddingLeft, paddingTop + insets.top, paddingRight, paddingBottom + insets.bottom);
    }

    private Rect insets = new Rect();

    /**
     * Fade widths follow the top inset and the bottom inset capped at DragLayer.maxFadeInset, and
     * are set only when a vertical inset exists and edge fading is on; with zero vertical insets
     * the earlier widths stay.
     */
    @Override
    public void setInsets(final Rect insets) {
        if (insets.top + insets.bottom != 0) {
            if (BadgePrefs.DEFAULT.fadeEdges) {
                clipHelper.setWidths(insets.top, Math.min(DragLayer.maxFadeInset, insets.bottom));
            }
        }
        this.insets.set(insets);
        applyBackgroundPadding();
    }

    private Subscription themeListener = null;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // skip(1) drops the first emitted value; each later one sets the same adapter again, which
        // makes the list discard its recycled rows and inflate them anew with the current theme
        // colours.
        themeListener = LauncherPrefs.getInstance().drawerSettings.colorState.skip(1).subscribe(new Action1<LauncherPrefs.DrawerSettings>() {
            @Override
            public void call(LauncherPrefs.DrawerSettings settings) {
                AppListView.this.setAdapter(adapter);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unsubscribing on detach stops drawer colour changes from resetting a detached list;
        // reattaching subscribes again.
        if (themeListener != null) {
            themeListener.unsubscribe();
            themeListener = null;
        }
    }

    /**
     * The adapter wraps the items list directly with notify-on-change off, so adds are batched
     * until rebuildSections notifies; touchSlop is read here for onTouchEvent's edge-tap
     * cancelling.
     */
    public AppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagedView = NovaLauncher.getInstance().appsView;

        // Hidden until the first rebuildSections fills the list.
        setVisibility(View.INVISIBLE);
        setSoundEffectsEnabled(false);

        adapter = new AppListAdapter(getContext(), items);
        adapter.setNotifyOnChange(false);
        setAdapter(adapter);
        setClipToPadding(false);
        setDrawSelectorOnTop(false);
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
        // The fast-scroll index, shown while the drawer's fast scroll setting is on, uses the short
        // section titles from getSections.
        setFastScrollEnabled(BadgePrefs.DEFAULT.drawerFastscrollEnd);
        setFastScrollAlwaysVisible(BadgePrefs.DEFAULT.drawerFastscrollEnd);
        setDivider(null);
        setDividerHeight(0);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
}
