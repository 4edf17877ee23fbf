/*
 * A drawer page that shows the apps in a scrolling grid. The constructor builds a LineLayout
 * holding the entries and an adapter on top of it, and onFinishInflate connects adapter, layout
 * manager, decorations, scroll listener and padding to the recycler. Items and predictions flow in
 * through addItem, addPredictionsRange and setPredictedApps into the LineLayout. Grid size changes
 * are pushed to the recycler, the adapter and the LineLayout. onMeasure derives a row figure from
 * the free height that drives folder icon sizing and extra spacing around icon rows. A hardware
 * layer is used only while the page is resumed and scroll layers are enabled.
 */
package com.android.launcher3.allapps;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DragLayer;
import com.android.launcher3.Launcher;
import com.qualemex.launcher.NovaLauncher;

import java.util.ArrayList;
import java.util.List;

import app.launcher.AllAppsAdapter;
import app.launcher.LauncherAppState;
import app.launcher.AppsDrawerCallbacks;
import app.launcher.AppsPageBase;
import app.launcher.CellIconSpecs;
import app.launcher.CircularReveal;
import app.launcher.DayNightManager;
import app.launcher.DimenUtils;
import app.launcher.ItemDisplay;
import app.launcher.LauncherPrefs;
import app.launcher.BadgePrefs;
import app.launcher.LayoutState;
import app.launcher.LineLayout;
import app.launcher.MathUtil;
import app.launcher.NightModeObserver;
import app.launcher.ShortcutItemInfo;
import rx.Subscription;

public class AllAppsRecyclerViewAppPage extends AppsPageBase
        implements View.OnLongClickListener, View.OnTouchListener, CircularReveal,
        AppsDrawerCallbacks {

    /**
     * Assigned in onFinishInflate; most methods here use it and so need inflation to be finished.
     */
    public AllAppsRecyclerView mRecyclerView;
    private final AllAppsAdapter mAdapter;
    /**
     * Holds the app entries that mAdapter renders, and receives new items, predictions and the
     * per-row count.
     */
    private final LineLayout mPredictionAdapter;
    private final Launcher launcher;
    private SpacingItemDecoration mSpacingDecoration;

    /**
     * The three padding sources, together with mHorizontalPadding, are summed in updatePadding;
     * change them only through the setters so the padding is re-applied.
     */
    private Rect mRecyclerPadding = new Rect();
    private Rect mBasePadding = new Rect();
    private Rect mInsets = new Rect();
    private int mHorizontalPadding;
    /**
     * Columns (x) and rows (y) from onGridSizeChanged. onMeasure divides by y, so a non-zero y
     * must be set before the page is measured.
     */
    private Point mGridSize = new Point();
    /**
     * Last DOWN or MOVE position recorded by onTouch, used as the drag origin in onLongClick.
     */
    private final Point mTouchPoint = new Point();

    private Subscription mRegistration = null;

    boolean mPendingUpdate = false;

    private boolean mResumed = false;
    private static final Paint layerPaint = new Paint();
    private boolean mScrollLayerEnabled = false;

    /**
     * Computed in onMeasure and 0 before the first measure, which makes getFolderIconSize fall
     * back to its fixed factor.
     */
    private int mNumRows = 0;

    public AllAppsRecyclerViewAppPage(Context context) {
        this(context, null);
    }

    public AllAppsRecyclerViewAppPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsRecyclerViewAppPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The launcher comes from a static accessor rather than from the context passed in.
        launcher = NovaLauncher.getInstance();
        mPredictionAdapter = new LineLayout(launcher);
        mAdapter = new AllAppsAdapter(launcher,
                mPredictionAdapter,
                this,
                launcher, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mRecyclerView = (AllAppsRecyclerView) findViewById(R.id.apps_list_view);
        mRecyclerView.setApps(mPredictionAdapter);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mAdapter.getLayoutManager());
        RecyclerView.ItemDecoration decoration = mAdapter.getItemDecoration();
        if (decoration != null) {
            mRecyclerView.addItemDecoration(decoration);
        }
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setClipToPadding(false);
        // No animations will occur when changes occur to the items in this RecyclerView.
        mRecyclerView.setItemAnimator(null);

        // Must follow setAdapter, since getAdapter returns the adapter just installed, which is
        // mAdapter.
        mPredictionAdapter.setAdapter(mRecyclerView.getAdapter());

        mPendingUpdate = false;

        // Default 16 dp above and below the list until setContentPadding replaces it.
        mRecyclerPadding.set(0, DimenUtils.dpToPx(16),
                0, DimenUtils.dpToPx(16));
        updatePadding();

        // Scrolling is reported to the apps view's own listener.
        mRecyclerView.addOnScrollListener(
                launcher.appsView.getRecyclerScrollListener());

        mRecyclerView.setAccentColor(LauncherPrefs.getInstance().drawerSettings.getFastscrollColor(getContext()));
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribed while attached and unsubscribed on detach, so the night-mode observer does
        // not outlive the view's time on screen.
        mRegistration = DayNightManager.getInstance()
                .observeNightMode()
                .subscribe(new NightModeObserver(this));
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mRegistration != null) {
            mRegistration.unsubscribe();
            mRegistration = null;
        }
    }

    @Override
    public void onGridSizeChanged(int x, int y) {
        mGridSize.set(x, y);
        LayoutState state = new LayoutState();
        // The recycler takes the grid spec with the column count, while adapter and LineLayout
        // take only the count; a fresh LayoutState is passed on each change.
        mRecyclerView.applyGridSize(LauncherAppState.getInstance().getGridHolder().getGrid(), x);
        mAdapter.setNumColumns(x);
        mPredictionAdapter.setNumAppsPerRow(x, x, state);
    }

    @Override
    public void onTranslationChanged(int distanceOnScreen, int bottomEdge) {
    }

    public int getHeightGap() {
        return 0;
    }

    @Override
    public void addItem(ItemDisplay info) {
        mPendingUpdate = true;

        // Only ShortcutItemInfo entries are added; any other item still marks an update as
        // pending.
        if (info instanceof ShortcutItemInfo) {
            final List<ShortcutItemInfo> apps = new ArrayList<>();
            apps.add((ShortcutItemInfo)info);
            mPredictionAdapter.addApps(apps);
        }
    }

    /**
     * Reads the half-open range [min, max): min 2 and max 5 check items 2, 3 and 4 and add those
     * that are shortcuts. max beyond the list size makes get throw.
     */
    public void addPredictionsRange(List<ItemDisplay> items, int min, int max) {
        mPendingUpdate = true;

        List<ShortcutItemInfo> apps = new ArrayList<>();
        for (int i = min; i < max; i++) {
            ItemDisplay info = items.get(i);

            if (info instanceof ShortcutItemInfo) {
                apps.add((ShortcutItemInfo)info);
            }
        }
        mPredictionAdapter.addApps(apps);
    }

    @Override
    public int getFolderIconSize() {
        float factor;

        // Before measuring, the factor is 1.2. After it, the factor is (icon + 2 * padding) / icon
        // clamped to [1, 1.2]. With icon 48 and padding 4, 56/48 is about 1.167, giving 56 for a
        // 48 px app icon; padding 8 gives 64/48, clamped to 1.2.
        if (mNumRows > 0) {
            CellIconSpecs specs = LauncherAppState.getInstance().getGridHolder().getGrid().drawerIconSpecs;
            int folderIconSize = specs.iconSizePx + specs.iconDrawablePaddingPx * 2;
            factor = Math.max(
                    1, Math.min(1.2f, Float.valueOf(folderIconSize) / specs.iconSizePx));
        } else {
            factor = 1.2f;
        }

        return MathUtil.round(factor * getAppIconSize());
    }

    @Override
    public int getAppIconSize() {
        return LauncherAppState.getInstance().getGridHolder().getGrid().iconSizePx;
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public void setContentPadding(int left, int top, int right, int bottom) {
        mRecyclerPadding.set(left, top, right, bottom);
        updatePadding();
    }

    @Override
    public void setInsets(Rect insets) {
        int top;
        int bottom;

        top = insets.top;
        // The scrollbar and fast scroller use a bottom inset of 0 when DragLayer.bottomInset is
        // not positive, DragLayer.bottomInset when the given bottom is positive, and otherwise the
        // given bottom. The padding still uses the full insets stored below.
        if (DragLayer.bottomInset <= 0) {
            bottom = 0;
        } else if (insets.bottom > 0) {
            bottom = DragLayer.bottomInset;
        } else {
            bottom = insets.bottom;
        }
        mRecyclerView.setScrollbarInsets(top, bottom);
        mRecyclerView.setFastScrollerInsets(top, bottom);

        mInsets.set(insets);
        updatePadding();
    }

    /**
     * Left and right add horizontal, base and content padding; top and bottom add base, content
     * and window insets. For example, content top 48 with inset top 72 gives a top padding of 120
     * when the other terms are 0.
     */
    public void updatePadding() {
        int l = mHorizontalPadding + mBasePadding.left + mRecyclerPadding.left;
        int t = mRecyclerPadding.top + mBasePadding.top;
        int r = mHorizontalPadding + mBasePadding.right + mRecyclerPadding.right;
        int b = mRecyclerPadding.bottom + mBasePadding.bottom;

        t += mInsets.top;
        b += mInsets.bottom;

        mRecyclerView.setPadding(l, t, r, b);
    }

    @Override
    public void setPredictedApps(List<ShortcutItemInfo> apps) {
        mPredictionAdapter.setPredictedApps(apps);
    }

    /** Returns the shadow gradient strength based on the offset of the RecyclerView. */
    @Override
    public float getShadowStrength() {
        // An empty list casts no shadow.
        if (mRecyclerView.getChildCount() <= 0) {
            return 0f;
        }

        // Only while the first adapter item is the topmost child does the strength vary; once it
        // has scrolled out of view, the strength stays at 1.
        View topLeftItem = mRecyclerView.getChildAt(0);
        int rowIndex = mRecyclerView.getLayoutManager().getPosition(topLeftItem);

        float strength = 1f;
        if (rowIndex == 0) {
            int shadowApproxHeight = DimenUtils.dpToPx(16);

            // How far the first item has moved above the top padding, as a share of the shadow
            // height and clamped to [0, 1]. With a 48 px shadow and the item 24 px above the
            // padding, this gives 0.5; an item at or below the padding gives 0.
            strength = Math.max(0, Math.min(1,
                    (-(topLeftItem.getTop() - mRecyclerView.getPaddingTop())
                            / (float)(shadowApproxHeight))));
        }
        return strength;
    }

    @Override
    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public int getActiveCellCount() {
        return mAdapter.getCellCount();
    }

    @Override
    public void scrollToIndex(int index) {
        mRecyclerView.stopScroll();

        // Scrolls back by half a screen of cells to land the index near the middle. A 5x6 grid
        // gives 30 spans, so index 40 scrolls to position 25; small indices clamp to 0.
        int spans = (mGridSize.x * mGridSize.y);
        mRecyclerView.scrollToPosition(Math.max(0, index - spans / 2));
    }

    /**
     * Picks the child whose center has the smallest squared distance (held in leastDx) from this
     * page's center and returns its adapter position. With no children, it returns 0.
     */
    @Override
    public int getCenterIndex() {
        View v;
        int leastIndex = 0;
        int leastDx = Integer.MAX_VALUE;
        int childCount = mRecyclerView.getChildCount();
        int recyclerCenterX = getWidth() / 2;
        int recyclerCenterY = getHeight() / 2;

        for (int i = 0; i < childCount; i++) {
            v = mRecyclerView.getChildAt(i);

            if (v != null) {
                int centerX = (v.getLeft() + v.getWidth() / 2);
                int centerY = (v.getTop() + v.getHeight() / 2);
                int dx = recyclerCenterX - centerX;
                int dy = recyclerCenterY - centerY;
                int dist = dx * dx + dy * dy;

                if (dist < leastDx) {
                    leastDx = dist;
                    leastIndex = mRecyclerView.getChildAdapterPosition(v);
                }
            }
        }

        return leastIndex;
    }

    @Override
    public int getCellCountX() {
        return mAdapter.numColumns;
    }

    @Override
    public int getCellCountY() {
        // The list scrolls, so the row count is reported as unbounded.
        return Integer.MAX_VALUE;
    }

    @Override
    public void onResume() {
        mResumed = true;
        updateLayerType();
    }

    @Override
    public void onPause() {
        mResumed = false;
        updateLayerType();
    }

    @Override
    public void setScrollLayerEnabled(boolean enabled) {
        mScrollLayerEnabled = enabled;
        updateLayerType();
    }

    /**
     * A hardware layer is used only while both scroll layers are enabled and the page is resumed.
     * The type is changed only when it differs, avoiding needless layer rebuilds.
     */
    private void updateLayerType() {
        if (mScrollLayerEnabled && mResumed) {
            if (getLayerType() != View.LAYER_TYPE_HARDWARE) {
                setLayerType(View.LAYER_TYPE_HARDWARE, layerPaint);
            }
        } else {
            if (getLayerType() != View.LAYER_TYPE_NONE) {
                setLayerType(View.LAYER_TYPE_NONE, layerPaint);
            }
        }
    }

    @Override
    public int getPageChildCount() {
        return mRecyclerView.getChildCount();
    }

    @Override
    public void hide() {
        mPendingUpdate = true;

        setVisibility(INVISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Records the point for a later drag. Returning false leaves the event to the
                // other handlers.
                mTouchPoint.set((int)event.getX(), (int)event.getY());
                break;
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // A drag starts only in touch mode, with the drawer visible and the workspace not
        // switching state.
        if (v.isInTouchMode() && launcher.isAppsViewVisible()
                && !launcher.getWorkspace().isSwitchingState()) {
            // Returning false when dragging is disabled leaves the long click unhandled, while a
            // locked workspace returns true, taking the long click without a drag.
            if (!launcher.isDraggingEnabled()) {
                return false;
            }

            if (launcher.isWorkspaceLocked()) {
                return true;
            }

            launcher.getWorkspace().beginDragShared(v, mTouchPoint,
                    launcher.appsView, false);

            // The drawer gives way to the home screen once the drag runs.
            boolean resume = launcher.getDragController().isDragging();
            launcher.appsView.dragState = 0;

            // Spring-loaded mode starts only if the drag controller reports a running drag; the
            // long click still returns false.
            if (resume) {
                launcher.enterSpringLoadedDragMode();
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean canScrollVertically(int i) {
        return mRecyclerView.canScrollVertically(i);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Resources res = getResources();

        // dev1 is all vertical padding of the page and the recycler, and dev2 is the height left
        // for content, minus a footer when predicted apps are on by default.
        int dev1 = getPaddingTop() + getPaddingBottom()
                + mRecyclerView.getPaddingTop()
                + mRecyclerView.getPaddingBottom();
        int dev2 = MeasureSpec.getSize(heightMeasureSpec) - dev1;

        if (BadgePrefs.DEFAULT.drawerPredictiveApps) {
            int footerHeight = res.getDimensionPixelSize(R.dimen.all_apps_prediction_icon_bottom_padding);
            footerHeight += res.getDimensionPixelSize(R.dimen.all_apps_icon_top_bottom_padding);
            dev2 -= footerHeight;
        }

        // For example, dev2 of 1200 with a grid y of 6 gives 200.
        mNumRows = dev2 / mGridSize.y;

        // A positive excess is split with the extra unit at the bottom: 21 gives 10 above and 11
        // below, and 20 gives 10 and 10.
        final int extraRows = mNumRows - LauncherAppState.getInstance().getGridHolder().getGrid().drawerIconSpecs.cellHeightPx;
        if (extraRows > 0) {
            // Split extra row height between top and bottom of list
            int emptyTopSpace = extraRows / 2;
            int emptyBottomSpace = extraRows - emptyTopSpace;
            // The decoration is replaced only when its spacing changes, so repeated measures do
            // not stack or churn decorations.
            if (mSpacingDecoration == null
                    || (mSpacingDecoration.topSpacing != emptyTopSpace
                    || mSpacingDecoration.bottomSpacing != emptyBottomSpace)) {
                if (mSpacingDecoration != null) {
                    mRecyclerView.removeItemDecoration(mSpacingDecoration);
                }
                mSpacingDecoration
                        = new SpacingItemDecoration(emptyTopSpace, emptyBottomSpace);
                mRecyclerView.addItemDecoration(mSpacingDecoration);
            }
        } else {
            // With no excess, the spacing decoration is removed and forgotten.
            if (mSpacingDecoration != null) {
                mRecyclerView.removeItemDecoration(mSpacingDecoration);
            }
            mSpacingDecoration = null;
        }
    }

    // Views of a certain type are spaced something other than the standard grid spacing
    static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Fixed at construction; onMeasure builds a new decoration rather than changing these.
         */
        final int topSpacing;
        final int bottomSpacing;

        SpacingItemDecoration(int top, int bottom) {
            topSpacing = top;
            bottomSpacing = bottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
            // Only icon views get these offsets; other view types get none from this decoration.
            if (view instanceof BubbleTextView) {
                // Apply adjusted spacing to rows of icons
                outRect.top = topSpacing;
                outRect.bottom = bottomSpacing;
            }
        }
    }
}
