/*
 * A list cell that shows one widget or shortcut provider with its name, its size and a preview
 * image. bind fills the texts and stores the provider as both item and tag. loadPreview starts a
 * background task that asks the PreviewCache for a bitmap, and setBitmap/applyPreview install that
 * bitmap centered in the preview. clearPreview cancels the task, hands the old bitmap back to the
 * cache and restores the layout padding, and it also runs on detach while a static flag allows it.
 * Taps show a hint toast and bounce the preview, while touch events separate long presses from
 * short ones for a PressListener.
 */
package com.android.launcher3;

import com.qualemex.launcher.R;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;

import app.launcher.AnimatorFactory;
import app.launcher.LauncherAppState;
import app.launcher.BitmapIconDrawable;
import app.launcher.DynamicGrid;
import app.launcher.HomeWidgetProvider;
import app.launcher.ImageFetcher;
import app.launcher.PreviewCache;
import app.launcher.UiLock;

public class WidgetCell extends LinearLayout implements View.OnClickListener,
                                                        ImageFetcher.ImageCallback {
    /**
     * Static switches shared by every cell, changed only through the two static setters. The first
     * decides whether onDetachedFromWindow calls clearPreview, and the second whether clearPreview
     * returns bitmaps to the cache.
     */
    private static boolean deletePreviewsOnDetach = true;
    private static boolean recyclePreviewsOnDetach = true;
    /**
     * Holds the last hint toast of any cell weakly, so a new tap can cancel the old toast without
     * keeping it alive.
     */
    private static WeakReference<Toast> lastToast;
    /**
     * Shared by all cells: once any cell has fired a long press, no cell schedules another until
     * resetLongPressFlag clears the flag.
     */
    static boolean longPressTriggered;
    private String mDimsFormat;
    /**
     * Set by bind. applyPreview only adjusts padding when this is true, because previewCache is
     * assigned in bind.
     */
    boolean mBound;
    private PreviewCache previewCache;
    @BindView(R.id.widget_preview) public WidgetCellImageView mWidgetPreview;
    @BindView(R.id.widget_name) TextView mName;
    @BindView(R.id.widget_dims) TextView mDimens;
    @BindView(R.id.left_border) View mLeftBorder;
    @BindView(R.id.right_border) View mRightBorder;

    public interface PressListener {
        void onShortPress(View v);
        void onLongPress(View v);
    }

    LongPressRunnable mLongPressRunnable = null;
    PressListener mShortPressListener = null;
    /**
     * Set by LongPressRunnable once the 120 ms delay has passed. A release then also reports
     * onShortPress, while a release before the delay cancels the runnable and reports nothing.
     */
    boolean mShortPressPending = false;

    /**
     * Padding from the inflated layout. clearPreview restores it, and applyPreview adds the
     * centering offset to its left side.
     */
    private final Rect mPreviewPadding = new Rect();
    private int mShortcutTextColor;
    private int mTextColor;
    private PreviewLoader mPreviewLoader = null;

    /**
     * Assigned in bind, and loadPreview casts it to HomeWidgetProvider, so bind must come first.
     */
    private Object mItemInfo;

    public WidgetCell(Context context) {
        this(context, null);
    }

    public WidgetCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources resources = context.getResources();

        mDimsFormat = resources.getString(R.string.widget_dims_format);
        mShortcutTextColor = resources.getColor(R.color.widgetdrawer_shortcut_textcolor);
        mTextColor = resources.getColor(R.color.widgetdrawer_textcolor);

        // ViewGroups skip their own drawing by default; clearing the flag lets this cell draw.
        setWillNotDraw(false);
        setClipToPadding(false);
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the @BindView fields. The preview padding can only be read after this, because
        // mWidgetPreview is null until bound.
        ButterKnife.bind(this);

        final ImageView image = mWidgetPreview;
        mPreviewPadding.left = image.getPaddingLeft();
        mPreviewPadding.top = image.getPaddingTop();
        mPreviewPadding.right = image.getPaddingRight();
        mPreviewPadding.bottom = image.getPaddingBottom();
    }

    public static void setDeletePreviewsWhenDetachedFromWindow(boolean value) {
        deletePreviewsOnDetach = value;
    }

    public static void setRecyclePreviewsWhenDetachedFromWindow(boolean value) {
        recyclePreviewsOnDetach = value;
    }

    public void clearPreview() {
        if (mPreviewLoader != null) {
            // cancel(false) lets a running load finish, but AsyncTask then skips onPostExecute, so
            // a late bitmap never reaches a cleared cell.
            mPreviewLoader.cancel(false);
            mPreviewLoader = null;
        }
        final ImageView image = mWidgetPreview;
        if (image != null) {
            // The cast assumes any drawable on the preview is a BitmapIconDrawable, as
            // applyPreview sets.
            BitmapIconDrawable oldDrawable = (BitmapIconDrawable)image.getDrawable();
            // A bitmap is returned to the cache only if recycling is on, the cell has been bound
            // and a drawable exists. The cache is keyed by the provider stored as the tag in bind.
            if (recyclePreviewsOnDetach && mItemInfo != null && previewCache != null
                    && oldDrawable != null) {
                if (oldDrawable.getBitmap() != null) {
                    previewCache.recycleBitmap((HomeWidgetProvider)getTag(), oldDrawable.getBitmap());
                }
            }
            // Removes the image and undoes the centering offset, so that a rebound cell starts
            // from the layout padding.
            image.setImageDrawable(null);
            image.setPadding(
                mPreviewPadding.left, mPreviewPadding.top,
                mPreviewPadding.right, mPreviewPadding.bottom
            );
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (deletePreviewsOnDetach) {
            clearPreview();
        }
    }

    public void loadPreview() {
        // At most one load runs per cell. Later calls do nothing until clearPreview, even if the
        // first load produced no bitmap.
        if (mPreviewLoader == null) {
            // The task holds the cell only weakly; see PreviewLoader.
            mPreviewLoader = new PreviewLoader(this, (HomeWidgetProvider)mItemInfo);
            mPreviewLoader.execute();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while UiLock refuses them. The bounce below registers UiLock's
        // animator listener.
        if (!UiLock.isClickAllowed(v)) {
            return;
        }
        // Cancels whichever hint toast is still showing, possibly one from another cell, so toasts
        // do not queue up on repeated taps.
        Toast lt = lastToast != null ? lastToast.get() : null;
        if (lt != null) {
            lt.cancel();
        }
        Toast toast = Toast.makeText(
                Launcher.getLauncher(getContext()),
                R.string.long_press_widget_to_add,
                Toast.LENGTH_SHORT);
        toast.show();
        lastToast = new WeakReference<>(toast);
        WidgetCellImageView image = mWidgetPreview;
        // Bounce: the preview grows to 1.2x over 200 ms with deceleration, then falls back to 1.0x
        // over 300 ms with a bounce, played in sequence.
        AnimatorSet bounce = AnimatorFactory.createAnimatorSet();
        Animator grow = AnimatorFactory.ofPropertyValuesHolder(image,
                new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f)});
        grow.setDuration(200);
        grow.setInterpolator(new DecelerateInterpolator());
        Animator shrink = AnimatorFactory.ofPropertyValuesHolder(image,
                new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scaleX", 1.f),
                PropertyValuesHolder.ofFloat("scaleY", 1.f)});
        shrink.setDuration(300);
        shrink.setInterpolator(new BounceInterpolator());
        bounce.play(grow).before(shrink);
        bounce.addListener(UiLock.getAnimatorListener());
        bounce.start();
    }

    public void bind(HomeWidgetProvider widgetInfo, PreviewCache previewCache_) {
        final DynamicGrid profile = LauncherAppState.getInstance().getGridHolder().getGrid();

        mBound = true;
        mItemInfo = widgetInfo;

        mName.setText(widgetInfo.label);
        final TextView dimensions = mDimens;
        if (dimensions != null) {
            if (widgetInfo.shortcutInfo != null) {
                dimensions.setTextColor(mShortcutTextColor);
                dimensions.setText(R.string.shortcut);
            } else {
                // Spans are clamped to the current grid. For example, a provider spanning 6x2 on a
                // 4-column, 5-row grid shows 4 and 2.
                int hSpan = (int) Math.min(widgetInfo.spanX, profile.numColumns);
                int vSpan = (int) Math.min(widgetInfo.spanY, profile.numRows);
                dimensions.setTextColor(mTextColor);
                dimensions.setText(String.format(mDimsFormat, hSpan, vSpan));
            }
        }

        previewCache = previewCache_;

        setTag(widgetInfo);
    }

    public int[] getPreviewSize() {
        return measurePreviewSize(null);
    }

    /**
     * Width loses the left and right preview padding, height only the top padding. For a measured
     * 200x150 preview with 8 px padding on each side, the result is {184, 142}. A passed array is
     * filled and returned, and null allocates a new one.
     */
    public int[] measurePreviewSize(int[] size) {
        final ImageView image = mWidgetPreview;
        if (size == null) {
            size = new int[2];
        }
        size[0] = image.getMeasuredWidth()
                - mPreviewPadding.left - mPreviewPadding.right;
        size[1] = image.getMeasuredHeight()
                - mPreviewPadding.top;
        return size;
    }

    /**
     * The left padding centers the bitmap inside the cache's preview width. With a cache width of
     * 300, a drawable width of 200 and left padding 8, the left padding becomes 8 + 50 = 58. A
     * null preview leaves the image untouched.
     */
    void applyPreview(BitmapIconDrawable preview, int previewSize) {
        final WidgetCellImageView image = mWidgetPreview;

        if (preview != null) {
            image.drawEnabled = false;
            image.setImageDrawable(preview);
            if (mBound) {
                image.setPadding(
                    mPreviewPadding.left +
                            (previewCache.getPreviewWidth() - preview.getIntrinsicWidth()) / 2,
                    mPreviewPadding.top,
                    mPreviewPadding.right,
                    mPreviewPadding.bottom
                );
            }
            image.setAlpha(1.0f);
            image.drawEnabled = true;
        }
    }

    public void setShortPressListener(PressListener shortPressListener) {
        mShortPressListener = shortPressListener;
    }

    /**
     * Runs 120 ms after ACTION_DOWN unless a release removes it first. A long press goes to the
     * listener only when one is set, but the short press is marked pending either way.
     */
    class LongPressRunnable implements Runnable {
        public void run() {
            if (!longPressTriggered) {
                if (mShortPressListener != null) {
                    mShortPressListener.onLongPress(WidgetCell.this);
                    longPressTriggered = true;
                }
                mShortPressPending = true;
            }
        }
    }

    /**
     * Called on both UP and CANCEL. It stops a long press that has not fired yet and reports a
     * pending short press once, then clears the pending state.
     */
    private void handlePressEnd() {
        if (mLongPressRunnable != null) {
            removeCallbacks(mLongPressRunnable);
        }
        if (mShortPressPending) {
            if (mShortPressListener != null) {
                mShortPressListener.onShortPress(this);
            }
            mShortPressPending = false;
        }
    }

    /**
     * The only place that clears the shared long-press flag; until it is called, ACTION_DOWN
     * schedules nothing in any cell.
     */
    static void resetLongPressFlag() {
        longPressTriggered = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super keeps click handling working. Returning true claims every gesture, so UP and
        // CANCEL always arrive here to end the press.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!longPressTriggered) {
                    if (mLongPressRunnable == null) {
                        mLongPressRunnable = new LongPressRunnable();
                    }
                    postDelayed(mLongPressRunnable, 120L);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handlePressEnd();
                break;
            case MotionEvent.ACTION_UP:
                handlePressEnd();
                break;
        }
        return true;
    }

    /**
     * Static, holding the cell weakly, so a pending load does not keep a discarded cell in memory.
     * If the cell is gone, both the load and the delivery do nothing.
     */
    static class PreviewLoader extends AsyncTask<Void, Void, Bitmap> {
        private final WeakReference<WidgetCell> mCellRef;
        private final HomeWidgetProvider mItemInfo;

        PreviewLoader(WidgetCell cell, HomeWidgetProvider widgetInfo) {
            mCellRef = new WeakReference<>(cell);
            mItemInfo = widgetInfo;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            final WidgetCell cell = mCellRef.get();
            if (cell == null) {
                return null;
            }
            final PreviewCache previewCache = cell.previewCache;
            // Runs off the main thread and reads the cell's previewCache, so bind must have set it
            // before loadPreview.
            return previewCache.loadPreviewBitmap(mItemInfo);
        }

        @Override
        public void onPostExecute(Bitmap result) {
            deliverPreview(result);
        }

        /**
         * Runs on the main thread via onPostExecute. A null bitmap is passed on, and setBitmap
         * ignores it.
         */
        public void deliverPreview(Bitmap result) {
            final WidgetCell cell = mCellRef.get();
            if (cell != null) {
                cell.setBitmap(result);
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // A null bitmap leaves the preview as it is, empty after clearPreview.
        if (bitmap != null) {
            applyPreview(new BitmapIconDrawable(bitmap), 0);
        }
    }

    @Override
    public void setDrawable(Drawable drawable) {
        // ignore
    }

    /**
     * The border views are optional in the layout, so each one is changed only if it was found.
     * The first cell shows its left border and the last cell its right.
     */
    public void setBorderVisibility(boolean first, boolean last) {
        if (mLeftBorder != null) {
            mLeftBorder.setVisibility(first ? VISIBLE : INVISIBLE);
        }
        if (mRightBorder != null) {
            mRightBorder.setVisibility(last ? VISIBLE : INVISIBLE);
        }
    }
}
