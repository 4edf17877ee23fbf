/*
 * Lays out drawer app icons in a cell grid, with an optional first row of predicted apps and a
 * divider line drawn under that row. Icons are placed row-major at the slot returned by
 * getActiveCellCount, which counts the child views plus the cells left empty at the end of the
 * predicted row, so ordinary icons begin on the second row. Icons using the standard all-apps
 * layout are taken from the owning AppsCustomizePagedView and handed back to it on removal; any
 * other layout is inflated. A list is bound by beginBinding, one addItem per item, then
 * endBinding.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.AppsCustomizePagedView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.qualemex.launcher.drawer.PagedViewAppIcon;

import java.util.List;

public class PredictedAppsLayout
        extends DrawerCellLayout
        implements AppsDrawerCallbacks
{

    /**
     * Static, so one Paint serves every instance's setLayerType calls.
     */
    private static final Paint layerPaint = new Paint();
    private final AppsCustomizePagedView pagedView;
    private final LayoutInflater inflater;
    /**
     * True while the first row holds predicted icons; it decides whether they are removed on the
     * next setPredictedApps call and whether the divider is drawn.
     */
    private boolean hasPredictedApps = false;
    /**
     * Number of predicted-row cells left empty, not the number of predicted icons;
     * getActiveCellCount adds it so the next icon skips to row two.
     */
    private int predictedAppCount = 0;
    /**
     * Scratch rect shared by setDrawerPadding, setBackgroundDrawable and dispatchDraw; its
     * contents hold only within a single call.
     */
    private final Rect tempPadding = new Rect();
    /** The cell height last given to setCellSize. */
    private int requestedCellHeight;

    public PredictedAppsLayout(AppsCustomizePagedView pagedView) {
        super(pagedView.getContext());
        this.pagedView = pagedView;
        this.inflater = LayoutInflater.from(pagedView.getContext());
        // These specs are applied to every icon in createAppIconAt.
        setCellSpecs(LauncherAppState.getInstance().getGridHolder().getGrid()
                .drawerIconSpecs);
        // Only onDraw is skipped; dispatchDraw, which draws the divider, still runs.
        setWillNotDraw(true);
    }

    @Override
    public void setCellSize(int w, int h) {
        setCellDimensions((float) w, (float) h);
        // Kept for getDesiredHeight.
        requestedCellHeight = h;
    }

    /**
     * Empties the grid before a new list of items is bound to it (the drawer search binds its
     * matches anew on every query).
     */
    public void beginBinding() {
        removeAllAppIcons();
    }

    /**
     * Adds the item at the next free slot and returns its icon.
     */
    public AppIconView addItem(ItemDisplay item) {
        return addAppIconAtNextSlot(item);
    }

    /**
     * Ends a binding: the grid is laid out again for its new items.
     */
    public void endBinding() {
        requestLayout();
        invalidate();
    }

    /**
     * The height that shows every row at the cell height last given to setCellSize, padding
     * included.
     */
    public int getDesiredHeight() {
        // Example: 3 rows at a cell height of 100 with top and bottom padding of 10 each gives
        // 320.
        return getCountV() * requestedCellHeight + getPaddingTop() + getPaddingBottom();
    }

    /**
     * Fixes the grid's height in its layout params and measures it at exactly width x height.
     */
    public void measureGrid(int width, int height) {
        final ViewGroup.LayoutParams lp = getLayoutParams();
        // The params are touched only when the height differs, avoiding a needless setLayoutParams
        // and the layout pass it requests; with no params the view is still measured.
        if (lp != null && lp.height != height) {
            lp.height = height;
            setLayoutParams(lp);
        }
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void onCellSizeChanged(int w, int h) {
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public void removeAllAppIcons() {
        // Both resets come first, so getActiveCellCount restarts at slot 0 once the children are
        // gone.
        predictedAppCount = 0;
        hasPredictedApps = false;
        ShortcutsAndWidgetsContainer swc = getShortcutsAndWidgets();
        // Walking backwards means each removal cannot shift a child that has not yet been visited.
        for (int i = swc.getChildCount() - 1; i >= 0; i--) {
            View child = swc.getChildAt(i);
            swc.removeView(child);
            if (child instanceof PagedViewAppIcon) {
                // Pooled icons go back to the paged view so getPagedViewAppIcon can reuse them.
                pagedView.recyclePagedViewAppIcon((PagedViewAppIcon) child);
            }
        }
        super.removeAllAppIcons();
    }

    @Override
    public void setPredictedApps(List<ShortcutItemInfo> apps) {
        if (hasPredictedApps) {
            // remove all icons from predicted row
            for (int i = 0; i < getCellCountX() - predictedAppCount; i++) {
                removeView(getChildAtCell(i, 0));
            }
        }
        predictedAppCount = 0;

        hasPredictedApps = apps != null && !apps.isEmpty();
        if (hasPredictedApps) {
            // Apps beyond the row width are dropped.
            for (int i = 0; i < apps.size() && i < getCellCountX(); i++) {
                createAppIconAt((ItemDisplay) apps.get(i), i, 0);
            }
            // Example: 5 columns with 3 apps leaves 2 empty cells; with 7 apps, max keeps the
            // count at 0.
            predictedAppCount = Math.max(0, getCellCountX() - apps.size());
        }
    }

    @Override
    public float getShadowStrength() {
        return 0;
    }

    @Override
    public void addAppIcon(ItemDisplay item) {
        addAppIconAtNextSlot(item);
    }

    public AppIconView addAppIconAtNextSlot(ItemDisplay info) {
        // Example: 5 columns and 7 active cells put the icon at x 2, y 1.
        int slot = getActiveCellCount();

        int x = slot % getCellCountX();
        int y = slot / getCellCountX();

        return createAppIconAt(info, x, y);
    }

    private AppIconView createAppIconAt(ItemDisplay info, int x, int y) {
        AppIconView child = null;
        // Standard icons come from the paged view's pool; other layouts are inflated unattached
        // because addViewToCellLayout adds them.
        if (info.getLayoutId() == R.layout.all_apps_icon) {
            child = pagedView.getPagedViewAppIcon();
        } else {
            child = (AppIconView) inflater.inflate(info.getLayoutId(), this, false);
        }

        child.bindAppInfo(info);
        // Every icon view is cast to BubbleTextView, so a layout whose root is not one throws
        // ClassCastException here.
        BubbleTextView btv = (BubbleTextView) child;
        btv.setOnClickListener(pagedView.iconClickListener);
        btv.setOnLongClickListener(pagedView);
        btv.setOnTouchListener(pagedView);
        btv.setOnKeyListener(pagedView);
        btv.applyIconSpecs(getCellSpecs());
        addViewToCellLayout(
                btv, -1, getActiveCellCount(), new CellLayout.LayoutParams(x, y, 1, 1), true);
        return child;
    }

    @Override
    public void onReset() {
    }

    @Override
    public int getActiveCellCount() {
        // Example: 5 columns, 3 predicted icons and 4 more icons give 7 views plus 2 empty cells,
        // so the next slot is 9.
        return getShortcutsAndWidgets().getChildCount() + predictedAppCount;
    }

    @Override
    public void setDrawerPadding(int left, int top, int right, int bottom) {
        // The caller's padding is added on top of the background's own padding. Example: a
        // background padding of 8 and a requested left of 16 give 24.
        final Rect padding = tempPadding;
        Drawable background = getBackground();
        if (background != null) {
            background.getPadding(padding);
        } else {
            padding.setEmpty();
        }

        setPadding(
                padding.left + left,
                padding.top + top,
                padding.right + right,
                padding.bottom + bottom);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        // The current padding is saved because a View's setBackgroundDrawable can replace it with
        // the drawable's padding; it is restored afterwards.
        final Rect padding = tempPadding;
        padding.left = getPaddingLeft();
        padding.top = getPaddingTop();
        padding.right = getPaddingRight();
        padding.bottom = getPaddingBottom();

        super.setBackgroundDrawable(d);

        setPadding(
                padding.left,
                padding.top,
                padding.right,
                padding.bottom);
    }

    @Override
    public void onScrollOffset(int offset) {
    }

    @Override
    public int getCenterIndex() {
        // The result is capped at the last occupied slot. Example: 4 columns and 30 cells give
        // min(29, 8) = 8, and an empty grid gives -1.
        return Math.min(getActiveCellCount() - 1,
                getCellCountX() * getCellCountX() / 2);
    }

    @Override
    public int getCellCountX() {
        return getCountH();
    }

    @Override
    public int getCellCountY() {
        return getCountV();
    }

    @Override
    public void onEnterDrawer() {
    }

    @Override
    public void onExitDrawer() {
    }

    private Paint dividerPaint = null;

    @Override
    public void setHardwareLayer(boolean hardwareLayersEnabled) {
        if (hardwareLayersEnabled) {
            // The layer type is changed only when it differs, so a repeated call costs nothing.
            if (getLayerType() != LAYER_TYPE_HARDWARE) {
                setLayerType(LAYER_TYPE_HARDWARE, layerPaint);
            }
        } else {
            if (getLayerType() != LAYER_TYPE_NONE) {
                setLayerType(LAYER_TYPE_NONE, layerPaint);
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (hasPredictedApps) {
            // divider line below the predicted apps row
            int padding = getPaddingTop() - cellGapY / 2 + cellOffsetY + (cellHeight + cellGapY);
            // The paint is created on the first draw that needs it and reused afterwards.
            if (dividerPaint == null) {
                dividerPaint = new Paint();
                dividerPaint.setStrokeWidth(DimenUtils.dpToPx(1));
                dividerPaint.setAntiAlias(true);
            }
            // The line spans the width inside the background's padding.
            final Rect padi = tempPadding;
            final Drawable background = getBackground();
            if (background != null) {
                background.getPadding(padi);
            } else {
                padi.setEmpty();
            }

            // The colour is read on every draw, so a changed setting shows at the next redraw.
            dividerPaint.setColor(LauncherPrefs.getInstance().drawerSettings.getShadowColor());
            canvas.drawLine(padi.left,
                    padding,
                    getWidth() - padi.right,
                    padding,
                    dividerPaint);
        }
    }

}
