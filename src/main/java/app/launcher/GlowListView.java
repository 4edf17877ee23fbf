/*
 * A ListView that takes over the overscroll glow. When LegacyGuard.isLollipopOrLater is true, it
 * puts CompatEdgeEffect objects into AbsListView's private top and bottom edge fields and leaves
 * drawing to the superclass. Otherwise it keeps its own EdgeGlow pair: onTouchEvent records the
 * touch x and releases the glows on up or cancel, overScrollBy feeds pulls into them, and draw
 * paints them over the list. From SDK 17 the private fields also get EdgeEffectDelegate wrappers,
 * so the superclass's finish and absorb calls reach the same EdgeGlow objects while its own pulls
 * and drawing do nothing.
 */
package app.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.ListView;

import java.lang.reflect.Field;

public class GlowListView extends ListView {

    /**
     * Looked up once per class load. When AbsListView has no such field this is null, and the
     * constructor skips the replacement.
     */
    private static final Field topGlowField = findField(AbsListView.class, "mEdgeGlowTop");
    private static final Field bottomGlowField = findField(AbsListView.class, "mEdgeGlowBottom");
    /**
     * Float.MIN_VALUE marks that no touch has been seen yet, and overScrollBy then centers the
     * pull at 0.5.
     */
    private float lastTouchX = Float.MIN_VALUE;
    /**
     * Stays null when LegacyGuard.isLollipopOrLater is true, which is why draw and onTouchEvent
     * check it. Otherwise it is set together with bottomEdge.
     */
    private EdgeGlow topEdge;
    private EdgeGlow bottomEdge;

    /**
     * Searches only fields declared on c itself, not its superclasses. It returns null when the
     * name is absent instead of throwing.
     */
    private static Field findField(Class c, String name) {
        Field f;
        try {
            f = c.getDeclaredField(name);
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            f = null;
        }
        return f;
    }

    public GlowListView(Context context, AttributeSet attrs) {
        // Passes the platform list style attribute so an inflated instance gets the same defaults
        // as a plain ListView.
        this(context, attrs, android.R.attr.listViewStyle);
    }

    @SuppressLint("NewApi")
    public GlowListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (LegacyGuard.isLollipopOrLater) {
            topEdge = null;
            bottomEdge = null;
            // Both effects are built even when a field lookup failed, in which case they are
            // simply dropped.
            final CompatEdgeEffect topGlow = new CompatEdgeEffect(context);
            final CompatEdgeEffect bottomGlow = new CompatEdgeEffect(context);
            if (topGlowField != null && bottomGlowField != null) {
                try {
                    topGlowField.set(this, topGlow);
                    bottomGlowField.set(this, bottomGlow);
                } catch (IllegalAccessException e) {
                    ErrorLogger.log(e);
                }
            }
        } else {
            topEdge = EdgeGlow.create(this, null, true);
            bottomEdge = EdgeGlow.create(this, null, false);
            // Below SDK 17 the superclass keeps its own edge effect objects, and only the EdgeGlow
            // pair drawn by this class reflects the pulls.
            if (Build.VERSION.SDK_INT >= 17) {
                if (topGlowField != null && bottomGlowField != null) {
                    try {
                        topGlowField.set(this, new EdgeEffectDelegate(context, topEdge));
                        bottomGlowField.set(this, new EdgeEffectDelegate(context, bottomEdge));
                    } catch (IllegalAccessException e) {
                        ErrorLogger.log(e);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final boolean result = super.onTouchEvent(event);
        // Disabled lists neither record the touch x nor release the glows.
        if (!LegacyGuard.isLollipopOrLater && isEnabled()) {
            lastTouchX = event.getX();
            final int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (topEdge != null) {
                    topEdge.onRelease();
                    bottomEdge.onRelease();
                }
            }
        }
        return result;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        // Only touch-driven overscroll pulls the glow, so flings that hit the edge do not.
        // canOverscroll also keeps a list that fits on screen from glowing.
        if (!LegacyGuard.isLollipopOrLater && isTouchEvent && canOverscroll()) {
            // only perform on edge pull when the listview can actually
            // scroll.
            float x;
            if (lastTouchX == Float.MIN_VALUE) {
                x = 0.5f;
            } else {
                // The touch x becomes a fraction of the width; for example, x 270 on a 540-wide
                // list gives 0.5.
                x = lastTouchX / getWidth();
            }

            // A negative deltaY is a pull past the top. With deltaY -40 on an 800-high list, the
            // top glow gets onPull(-0.05, x). The bottom glow receives 1 - x because it is drawn
            // rotated 180 degrees.
            if (deltaY < 0) {
                topEdge.onPull((float) deltaY / getHeight(), x);
                // Only the strip the glow can cover is redrawn, not the whole list.
                invalidate(0, 0, getWidth(), getPaddingTop() + topEdge.getMaxHeight());
                if (!bottomEdge.isFinished()) {
                    bottomEdge.onRelease();
                }
            } else {
                bottomEdge.onPull((float) deltaY / getHeight(), (1.0f - x));
                invalidate(0, getHeight() - getPaddingBottom() - bottomEdge.getMaxHeight(),
                        getWidth(), getHeight());
                if (!topEdge.isFinished()) {
                    topEdge.onRelease();
                }
            }
        }
        return returnValue;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!LegacyGuard.isLollipopOrLater && topEdge != null) {
            final int scrollY = getScrollY();
            if (!topEdge.isFinished()) {
                final int restoreCount = canvas.save();
                final int width = getWidth();

                // Keeps the top glow pinned to the visible top while scrollY is negative during
                // overscroll.
                canvas.translate(0, Math.min(0, scrollY + 0));
                topEdge.setSize(width, getHeight());
                if (topEdge.draw(canvas))
                    invalidate(0, 0, getWidth(), getPaddingTop() + topEdge.getMaxHeight());
                canvas.restoreToCount(restoreCount);
            }
            if (!bottomEdge.isFinished()) {
                final int restoreCount = canvas.save();
                final int width = getWidth();
                final int height = getHeight();

                // The translate by (-width, max(height, scrollY)) and the rotation about (width,
                // 0) together map a point (x, y) to (width - x, height - y). The glow therefore
                // grows upward from the bottom edge, mirrored left to right.
                canvas.translate(-width, Math.max(height, scrollY + 0));
                canvas.rotate(180, width, 0);
                bottomEdge.setSize(width, height);
                if (bottomEdge.draw(canvas))
                    invalidate(0, getHeight() - getPaddingBottom() - bottomEdge.getMaxHeight(),
                            getWidth(), getHeight());
                canvas.restoreToCount(restoreCount);
            }
        }
    }

    /**
     * Stands in for the platform edge effect on SDK 17 and later pre-Lollipop builds. It forwards
     * finish and onAbsorb to the shared EdgeGlow and ignores pulls, and its draw never paints. As
     * a result, GlowListView.draw is the only place the glow appears.
     */
    public class EdgeEffectDelegate extends EdgeEffect {
        private EdgeGlow delegate;

        public EdgeEffectDelegate(Context context, EdgeGlow delegate) {
            super(context);
            LegacyGuard.assertPreLollipop(EdgeEffectDelegate.class);
            this.delegate = delegate;
        }

        @Override
        public void finish() {
            delegate.finish();
        }

        @Override
        public void onAbsorb(int velocity) {
            delegate.onAbsorb(velocity);
        }

        @Override
        public boolean draw(Canvas canvas) {
            // Returning false tells the superclass no further animation frames are needed for this
            // effect.
            return false;
        }

        @Override
        public void onPull(float deltaDistance) {
        }
    }

    /**
     * Returns false for an empty list. It also returns false when the first and last items are
     * both visible and fully inside the padded area, since the content then fits and nothing can
     * scroll.
     */
    public boolean canOverscroll() {
        if (getLastVisiblePosition() == -1) {
            // An empty list cannot overscroll.
            return false;
        } else {
            final boolean atTopOfList = getFirstVisiblePosition() == 0;
            final boolean atEndOfList = getLastVisiblePosition() == getCount() - 1;
            return !(atTopOfList && atEndOfList && getChildAt(0).getTop() >= getPaddingTop()
                    && getChildAt(getChildCount() - 1).getBottom() <= getHeight()
                            - getPaddingBottom());
        }
    }
}
