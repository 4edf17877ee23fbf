/*
 * Scroll effects for the pages of a PagedView: each static PageTransform maps a page's scroll
 * progress (0 when the page is at rest, moving toward ±1 as it scrolls away) onto translation,
 * rotation, scale, pivot, camera distance and alpha. transformPages runs over every child page.
 * Pages that are in motion go through applyTransform. A page that has reached rest or gone
 * off-screen is restored once by applyPageEffect, using the PagedView's per-page "transformed"
 * flag. The shared static helpers set alpha with a change threshold, scale camera distance by
 * density, and measure rotation offsets with one reused Camera and Matrix.
 */
package app.launcher;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.android.launcher3.CellLayout;
import com.android.launcher3.Workspace;

public class PageTransforms {
    /**
     * Leaves the page untouched while it moves; the base applyPageEffect still resets it when it
     * settles.
     */
    public static PageTransform noOp = new PageTransform() {
        @Override
        public void applyTransform(PagedView pagedView, View view, int i, float f) {
        }
    };
    public static PageTransform cube = new PageTransform() {
        @Override
        public void applyTransform(PagedView pagedView, View view, int i, float f) {
            // The page turns 12.5 degrees per unit of progress, so a page one full step away is
            // turned 12.5 degrees.
            float a = 12.5f * f;
            // The shift is -10 dp per unit of progress plus the horizontal distance the right edge
            // moves under the rotation, measured with 10 added to the width. For example, density
            // 2 at progress 0.5 gives -10 px plus that offset.
            float translation = (((-10.0f) * LauncherAppState.getInstance().getDensity()) * f) + computeRotationOffset(a, 10 + view.getWidth(), view.getHeight());
            applyCameraDistance(view, 800);
            view.setTranslationX(translation);
            view.setPivotX(view.getWidth() / 2.0f);
            view.setPivotY(view.getHeight() / 2.0f);
            view.setRotationY(a);
        }
    };
    /**
     * Same turn and shift as cube, with the page also shrinking as it leaves.
     */
    public static PageTransform cubeScale = new PageTransform() {
        @Override
        public void applyTransform(PagedView pagedView, View view, int i, float f) {
            float a = 12.5f * f;
            float translation = (((-10.0f) * LauncherAppState.getInstance().getDensity()) * f) + computeRotationOffset(a, 10 + view.getWidth(), view.getHeight());
            applyCameraDistance(view, 800);

            view.setPivotX(view.getWidth() / 2.0f);
            view.setPivotY(view.getHeight() / 2.0f);
            view.setTranslationX(translation);
            view.setRotationY(a);
            // Scale falls linearly with distance: progress ±0.5 gives 0.85 and ±1 gives 0.7.
            float scale = 1.0f - (Math.abs(f) * 0.3f);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    };
    /**
     * Swings the page up to 90 degrees about a side edge while it grows in the middle of the
     * swipe.
     */
    public static PageTransform rotateUp = new PageTransform() {
        private final Interpolator interpolator = new AccelerateInterpolator(0.5f);

        {
            // Turned off so transformPages does not overwrite the alpha this effect sets itself.
            this.fadeChildren = false;
        }

        @Override
        public void applyTransform(PagedView pagedView, View view, int i, float f) {
            float scaleFactor = 0.5f;
            float rotation = -90.0f * f;
            // This term peaks mid-swipe: |f| 0.5 gives 0.5 (page drawn at 1.5x), while |f| 0 or 1
            // gives 0 (normal size).
            float scale = scaleFactor - Math.abs(scaleFactor - Math.abs(f));
            view.setScaleY(scale + 1.0f);
            view.setScaleX(1.0f + scale);
            applyCameraDistance(view, 800);
            // The pivot sits on the right edge for negative rotation (positive progress) and on
            // the left edge for positive rotation, so the page hinges on the edge nearer its
            // neighbour; it is centred only at exactly 0.
            view.setPivotX(rotation == 0.0f ? (float) (view.getWidth() / 2) : rotation < 0.0f ? (float) view.getWidth() : (float) 0);
            view.setPivotY((float) (view.getHeight() / 2));
            view.setRotationY(rotation);
            f = Math.abs(f);
            // The page stays opaque up to |f| 0.75 and fades over the last quarter; |f| 0.875
            // feeds 0.5 into the accelerate curve.
            if (f <= 0.75f) {
                setViewAlpha(view, 1.0f);
            } else {
                setViewAlpha(view, 1.0f - this.interpolator.getInterpolation((f - 0.75f) / 0.25f));
            }
        }
    };
    /**
     * Turns the page up to 90 degrees about its centre while it fades.
     */
    public static PageTransform rotateDown = new PageTransform() {
        private final Interpolator interpolator = new AccelerateInterpolator(0.6f);

        {
            this.fadeChildren = false;
        }

        @Override
        public void applyTransform(PagedView pagedView, View view, int i, float f) {
            float o = computeRotationOffset(-(-90.0f * f), view.getWidth(), view.getHeight());
            float scaleFactor = 0.5f;
            float scale = scaleFactor - Math.abs(scaleFactor - Math.abs(f));
            // Shifts the page by one page stride (spacing plus measured width) per unit of
            // progress; width 1000 with spacing 20 at progress 0.5 gives 510 px.
            view.setTranslationX(((float) (pagedView.getPageSpacing() + view.getMeasuredWidth())) * f);
            // A larger distance than the 800 used elsewhere flattens the perspective of this wider
            // turn.
            applyCameraDistance(view, 3250);
            view.setPivotX((float) (view.getWidth() / 2));
            view.setPivotY((float) (view.getHeight() / 2));
            view.setRotationY(-90.0f * f);
            // Alpha falls from 1 at rest to 0 at |f| 1 along the accelerate curve.
            setViewAlpha(view, 1.0f - this.interpolator.getInterpolation(Math.abs(f)));
        }
    };
    /**
     * Fades pages only through the PagedView's page fade, without touching the view's own
     * properties.
     */
    public static PageTransform fade = new PageTransform() {
        {
            this.fadeChildren = false;
        }

        @Override
        public void applyPageEffect(PagedView pagedView, View view, int i, float f) {
            // After the base reset, page fade is put back to full because this effect changes
            // nothing else.
            super.applyPageEffect(pagedView, view, i, f);
            pagedView.setPageFade(i, 1.0f);
        }

        @Override
        public void applyTransform(PagedView pagedView, View view, int i, float f) {
            // Fade falls linearly with distance on either side: progress 0.3 or -0.3 both give
            // 0.7.
            if (f > 0.0f) {
                pagedView.setPageFade(i, 1.0f - f);
            } else {
                pagedView.setPageFade(i, 1.0f + f);
            }
        }
    };
    public static PageTransform zoomFade = new PageTransform() {
        {
            this.fadeChildren = false;
        }

        @Override
        public void applyTransform(PagedView pagedView, View view, int i, float f) {
            // Moves the page by one stride per unit of progress, as in rotateDown.
            view.setTranslationX(((float) (pagedView.getPageSpacing() + view.getMeasuredWidth())) * f);
            float abs = Math.abs(f);
            setViewAlpha(view, 1.0f - abs);
            // The page keeps full size within half a page of rest. Beyond that it shrinks linearly
            // from 1.0 at |f| 0.5 to 0.5 at |f| 1.
            if (abs < 0.5f && abs >= 0.0f) {
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
            } else {
                // At |f| 0.75 this gives 0.75.
                float scale = 1.0f - abs + 0.5f;
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        }
    };
    /**
     * Flips the page about its vertical axis, up to 180 degrees per unit of progress, with a
     * mid-swipe shrink.
     */
    public static PageTransform rotateZoom = new PageTransform() {
        {
            this.fadeChildren = false;
        }

        @Override
        public void applyTransform(PagedView pagedView, View view, int i, float f) {
            float distance;
            float rotation = -180.0f * f;
            // Rises to 0.25 at |f| 0.5 and returns to 0 at 0 or 1, so the page is smallest (0.75)
            // halfway through.
            float a = ((0.5f - Math.abs(0.5f - Math.abs(f))) * 0.5f) * 1.0f;
            view.setTranslationX(((float) (pagedView.getPageSpacing() + view.getMeasuredWidth())) * f);
            view.setScaleY(1.0f - a);
            view.setScaleX(1.0f - a);
            // Large screens use the longer camera distance.
            if (LauncherAppState.getInstance().isLargeScreen()) {
                distance = 3250;
            } else {
                distance = 800;
            }
            applyCameraDistance(view, (int) distance);
            view.setPivotX(view.getWidth() / 2.0f);
            view.setPivotY(view.getHeight() / 2.0f);
            view.setRotationY(rotation);
            float abs = Math.abs(f);
            // Past |f| 0.5 the rotation is beyond 90 degrees (for example -180 * 0.5 = -90), so
            // the page is hidden instead of showing its back.
            if (abs < 0.5f && abs >= 0.0f) {
                setViewAlpha(view, 1.0f);
            } else {
                setViewAlpha(view, 0.0f);
            }
        }
    };
    /**
     * Same as rotateZoom, but the flip is about the horizontal axis.
     */
    public static PageTransform rotateX = new PageTransform() {
        {
            this.fadeChildren = false;
        }

        @Override
        public void applyTransform(PagedView pagedView, View view, int i, float f) {
            float a = (0.5f - Math.abs(0.5f - Math.abs(f))) * 0.5f;
            view.setTranslationX(((float) (pagedView.getPageSpacing() + view.getMeasuredWidth())) * f);
            view.setScaleY(1.0f - a);
            view.setScaleX(1.0f - a);
            applyCameraDistance(view, 800);
            view.setPivotX(view.getWidth() / 2.0f);
            view.setPivotY(view.getHeight() / 2.0f);
            view.setRotationX(-180.0f * f);
            float abs = Math.abs(f);
            // On the far half of the swipe the page is hidden, and its scale and X rotation are
            // set back to rest values.
            if (abs < 0.5f && abs >= 0.0f) {
                setViewAlpha(view, 1.0f);
            } else {
                view.setScaleY(1.0f);
                view.setScaleX(1.0f);
                view.setRotationX(0.0f);
                setViewAlpha(view, 0.0f);
            }
        }
    };
    /**
     * Scales and slides pages with negative progress, and fades pages depending on side and screen
     * size.
     */
    public static PageTransform parallax = new PageTransform() {
        private final Interpolators.ExponentialInterpolator interpolator = new Interpolators.ExponentialInterpolator(0.5f);
        private final float minScale = 0.74f;
        private final AccelerateInterpolator accelerate = new AccelerateInterpolator(0.9f);
        private DecelerateInterpolator decelerate = new DecelerateInterpolator(4.0f);

        {
            this.fadeChildren = false;
        }

        @Override
        public void applyTransform(PagedView pagedView, View view, int i, float f) {
            float alpha;
            // Only negative progress feeds the interpolator; positive progress gives 0, which
            // keeps scaleFactor at 1.
            float interpolation = this.interpolator.getInterpolation(Math.abs(Math.min(f, 0.0f)));
            // Blends from full size toward minScale 0.74: interpolation 1 gives 0.74 and 0.5 gives
            // 0.87.
            float scaleFactor = (0.74f * interpolation) + (1.0f - interpolation);
            // Only pages with negative progress are translated, by one stride per unit.
            float translationValue = Math.min(0.0f, f) * ((float) (pagedView.getPageSpacing() + view.getMeasuredWidth()));
            // Negative progress fades along the accelerate curve of 1 - |f|. Positive progress
            // stays opaque, except on large screens where it fades along the decelerate curve of 1
            // - f.
            if (!LauncherAppState.getInstance().isLargeScreen() || f < 0.0f) {
                alpha = f < 0.0f ? this.accelerate.getInterpolation(1.0f - Math.abs(f)) : 1.0f;
            } else {
                alpha = this.decelerate.getInterpolation(1.0f - f);
            }
            applyCameraDistance(view, 3250);
            view.setTranslationX(translationValue);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            setViewAlpha(view, alpha);
        }
    };
    /**
     * Squeezes the page horizontally toward its right edge and fades it on the far half.
     */
    public static PageTransform pivotZoom = new PageTransform() {
        private final AccelerateInterpolator interpolator = new AccelerateInterpolator(0.8f);

        {
            this.fadeChildren = false;
        }

        @Override
        public void applyTransform(PagedView pagedView, View view, int i, float f) {
            // Horizontal scale falls linearly, reaching 0 at |f| 1; vertical scale is not touched.
            float scale = 1.0f - Math.abs(f);
            // Only negative progress shifts the page, by its measured width per unit.
            view.setTranslationX(((float) view.getMeasuredWidth()) * Math.min(0.0f, f));
            view.setPivotX((float) view.getWidth());
            view.setPivotY(view.getHeight() / 2.0f);
            view.setScaleX(scale);
            f = Math.abs(f);
            // Opaque up to |f| 0.5, then fading; |f| 0.75 feeds 0.5 into the accelerate curve.
            if (f <= 0.5f) {
                setViewAlpha(view, 1.0f);
            } else {
                setViewAlpha(view, 1.0f - this.interpolator.getInterpolation((f - 0.5f) * 2.0f));
            }
        }
    };
    /**
     * Shrinks the page toward its right edge down to half size.
     */
    public static PageTransform depth = new PageTransform() {
        @Override
        public void applyTransform(PagedView pagedView, View view, int i, float f) {
            float scale = 0.5f;
            float translation;
            // Beyond half a page the page is held at half size, and only the negative side is
            // shifted (by half its width). These match the middle branch at f = ±0.5, so there is
            // no jump at the boundary.
            if (f < -0.5f) {
                translation = ((float) view.getMeasuredWidth()) * -0.5f;
            } else if (f > 0.5f) {
                translation = ((float) view.getMeasuredWidth()) * 0.0f;
            } else {
                // For example, f = -0.25 gives scale 0.75 and a shift of a quarter width to the
                // left.
                scale = 1.0f - Math.abs(f);
                translation = Math.min(0.0f, f) * ((float) view.getMeasuredWidth());
            }
            view.setTranslationX(translation);
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setPivotX((float) view.getWidth());
            view.setPivotY(view.getHeight() / 2.0f);
        }
    };
    /**
     * Parallax scaling and fading, plus an in-plane spin for pages with positive progress.
     */
    public static PageTransform rotateParallax = new PageTransform() {
        private final Interpolators.ExponentialInterpolator interpolator = new Interpolators.ExponentialInterpolator(0.5f);
        private final float minScale = 0.74f;
        private final AccelerateInterpolator accelerate = new AccelerateInterpolator(0.9f);
        private DecelerateInterpolator decelerate = new DecelerateInterpolator(4.0f);

        {
            this.fadeChildren = false;
        }

        @Override
        public void applyPageEffect(PagedView pagedView, View view, int i, float f) {
            super.applyPageEffect(pagedView, view, i, f);
            // Also clears the in-plane rotation this effect applies.
            view.setRotation(0.0f);
        }

        @Override
        public void applyTransform(PagedView pagedView, View view, int i, float f) {
            float alpha;
            float interpolation = this.interpolator.getInterpolation(Math.abs(Math.min(f, 0.0f)));
            float scaleFactor = (0.74f * interpolation) + (1.0f - interpolation);
            float translationValue = Math.min(0.0f, f) * ((float) (pagedView.getPageSpacing() + view.getMeasuredWidth()));
            if (!LauncherAppState.getInstance().isLargeScreen() || f < 0.0f) {
                alpha = f < 0.0f ? this.accelerate.getInterpolation(1.0f - Math.abs(f)) : 1.0f;
            } else {
                alpha = this.decelerate.getInterpolation(1.0f - f);
            }
            applyCameraDistance(view, 3250);
            view.setPivotX(view.getWidth() / 2.0f);
            view.setPivotY(view.getHeight() / 2.0f);
            // Only positive progress spins the page, -180 degrees per unit: progress 0.25 gives
            // -45 degrees.
            if (f > 0.0f) {
                view.setRotation(-180.0f * f);
            } else {
                view.setRotation(0.0f);
            }
            view.setTranslationX(translationValue);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            setViewAlpha(view, alpha);
        }
    };
    /**
     * Tilts the page in-plane about a top corner.
     */
    public static PageTransform rotateLeft = new PageTransform() {
        private final Interpolators.ExponentialInterpolator interpolator = new Interpolators.ExponentialInterpolator(0.5f);
        private final float minScale = 0.74f;
        private final AccelerateInterpolator accelerate = new AccelerateInterpolator(0.9f);
        private DecelerateInterpolator decelerate = new DecelerateInterpolator(4.0f);

        {
            this.fadeChildren = false;
        }

        @Override
        public void applyTransform(PagedView pagedView, View view, int i, float f) {
            float interpolation = this.interpolator.getInterpolation(Math.abs(Math.min(f, 0.0f)));
            float scaleFactor = (0.74f * interpolation) + (1.0f - interpolation);
            // The pivot is at the top-left corner for negative progress and the top-right corner
            // otherwise, so the page swings 30 degrees per unit of progress about that corner.
            view.setPivotY(0.0f);
            if (f < 0.0f) {
                view.setPivotX(0.0f);
            } else {
                view.setPivotX((float) view.getWidth());
            }
            applyCameraDistance(view, 3250);
            view.setRotation(30.0f * f);
            view.setTranslationX(0.0f);
        }
    };
    /**
     * Scratch objects reused by computeRotationOffset on each call instead of being allocated per
     * frame.
     */
    static Matrix matrix = new Matrix();
    static Camera camera = new Camera();
    static float[] points = new float[2];

    /**
     * Maps |progress| 0.1 to 0.4 linearly onto 0 to 1, clamped on both sides: 0.25 gives 0.5, and
     * 0.05 gives 0.
     */
    static final float clampProgress(float f) {
        if (f < 0.1f) {
            return 0.0f;
        }
        if (f > 0.4f) {
            return 1.0f;
        }
        return (f - 0.1f) / (0.4f - 0.1f);
    }

    /**
     * Builds a Y rotation of |degrees| centred on the view (preTranslate and postTranslate move
     * the origin to the centre), then maps the corner (width, height). It returns how far that
     * corner's x moved inward, positive for positive degrees and negative otherwise. At 0 degrees
     * the corner maps to width, so the result is 0.
     */
    public static float computeRotationOffset(float degrees, int width, int height) {
        float rotationOffset;
        matrix.reset();
        camera.save();
        camera.rotateY(Math.abs(degrees));
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-0.5f * ((float) width), -0.5f * ((float) height));
        matrix.postTranslate(0.5f * ((float) width), 0.5f * ((float) height));
        points[0] = (float) width;
        points[1] = (float) height;
        matrix.mapPoints(points);
        float offset = points[0];
        if (degrees > 0.0f) {
            rotationOffset = 1.0f;
        } else {
            rotationOffset = -1.0f;
        }
        return rotationOffset * (((float) width) - offset);
    }

    /**
     * For a CellLayout other than PredictedAppsLayout, the alpha goes on its shortcuts-and-widgets
     * child instead of the page itself.
     */
    public static void setViewAlpha(View view, float alpha) {
        if ((view instanceof CellLayout) && !(view instanceof PredictedAppsLayout)) {
            view = ((CellLayout) view).getShortcutsAndWidgets();
        }
        float fromAlpha = view.getAlpha();
        // Skips writes that change alpha by 0.01 or less, but always writes an exact 0 or 1 so the
        // end values are reached. For example, 0.995 to 1.0 is written, while 0.5 to 0.505 is not.
        if (Math.abs(fromAlpha - alpha) > 0.01f || fromAlpha != alpha && (alpha == 0.0f || alpha == 1.0f)) {
            view.setAlpha(alpha);
        }
    }

    /**
     * Distance is scaled by density: large tablets use 2 x density, other devices density squared.
     * For example, density 3 with 800 gives 7200.
     */
    public static final void applyCameraDistance(View view, int distance) {
        float scale = LauncherAppState.getInstance().getDensity();
        if (LauncherAppState.getInstance().isLargeTablet()) {
            view.setCameraDistance(2.0f * scale * ((float) distance));
        } else {
            view.setCameraDistance(scale * scale * ((float) distance));
        }
    }

    /**
     * Puts every transform property back to its rest value. The pivot set from the laid-out size
     * on the later lines replaces the one set from the measured size.
     */
    public static void resetPageProperties(View page, boolean resetBackground) {
        page.setPivotX(((float) page.getMeasuredWidth()) / 2.0f);
        page.setPivotY(((float) page.getMeasuredHeight()) / 2.0f);
        page.setTranslationX(0.0f);
        page.setTranslationY(0.0f);
        page.setScaleX(1.0f);
        page.setScaleY(1.0f);
        page.setRotation(0.0f);
        page.setRotationX(0.0f);
        page.setRotationY(0.0f);
        page.setPivotX(((float) page.getWidth()) / 2.0f);
        page.setPivotY(((float) page.getHeight()) / 2.0f);
        setViewAlpha(page, 1.0f);
        // With resetBackground, a CellLayout's background alpha multiplier is also restored to
        // full.
        if (resetBackground && (page instanceof CellLayout)) {
            ((CellLayout) page).setBackgroundAlphaMultiplier(1.0f);
        }
        page.invalidate();
    }

    public static boolean isOverScrolled(PagedView pagedView) {
        // True only when wrap-around is off and the overscroll x lies below 0 or past the maximum
        // scroll.
        return !pagedView.isWrapAround() && (pagedView.getOverScrollX() < 0 || pagedView.getOverScrollX() > pagedView.getMaxScrollX());
    }

    /**
     * An effect implements applyTransform for pages in motion. With fadeChildren true,
     * transformPages also sets alpha to 1 - |progress| when page fade is enabled; effects that set
     * their own alpha turn it off.
     */
    public abstract static class PageTransform {
        boolean fadeChildren = true;

        abstract void applyTransform(PagedView pagedView, View view, int pageIndex, float progress);

        /**
         * Restores a page that has reached rest (progress 0) or left the screen. At 0 the effect's
         * own transform is applied at rest and the page is made opaque. Otherwise alpha and the
         * common properties are reset, writing each one only if it differs.
         */
        public void applyPageEffect(PagedView pagedView, View page, int pageIndex, float progress) {
            if (progress == 0.0f) {
                applyTransform(pagedView, page, pageIndex, 0.0f);
                PageTransforms.setViewAlpha(page, 1.0f);
            } else {
                // Off-screen pages are hidden when page fade is on, or when the Workspace hides
                // them, so they do not show while at rest.
                if (pagedView.isPageFadeEnabled() || ((pagedView instanceof Workspace) && ((Workspace) pagedView).hidesOffscreenPages())) {
                    PageTransforms.setViewAlpha(page, 0.0f);
                } else {
                    PageTransforms.setViewAlpha(page, 1.0f);
                }
                if (page.getTranslationX() != 0.0f) {
                    page.setTranslationX(0.0f);
                }
                if (page.getRotationY() != 0.0f) {
                    page.setRotationY(0.0f);
                }
                if (page.getRotation() != 0.0f) {
                    page.setRotation(0.0f);
                }
                if (page.getScaleX() != 1.0f) {
                    page.setScaleX(1.0f);
                }
                if (page.getScaleY() != 1.0f) {
                    page.setScaleY(1.0f);
                }
            }
            // Full page fade and a cleared flag mean transformPages will not reset this page again
            // until it has been transformed once more.
            pagedView.setPageFade(pageIndex, 1.0f);
            pagedView.setPageTransformed(pageIndex, false);
        }

        /**
         * pageIndex is the reference page that getScrollProgress measures each child against.
         */
        public void transformPages(PagedView pagedView, int pageIndex) {
            int childCount = pagedView.getChildCount();
            boolean isOffScreen;
            float progress;
            for (int i = 0; i < childCount; i++) {
                View child = pagedView.getPageAt(i);
                progress = pagedView.getScrollProgress(pageIndex, child, i, false);
                // A NaN progress is treated as 1, which counts as off-screen.
                if (Float.isNaN(progress)) {
                    progress = 1.0f;
                }

                // A page counts as off-screen when it is exactly at rest or at least one full step
                // away.
                isOffScreen = progress == 0.0f || progress >= 1.0f || progress <= -1.0f;
                if (isOffScreen) {
                    // The reset runs only once after motion, so settled pages are not rewritten
                    // every frame.
                    if (pagedView.isPageTransformed(i)) {
                        applyPageEffect(pagedView, child, i, progress);
                    }
                } else {
                    if (child instanceof CellLayout) {
                        if (!(child instanceof PredictedAppsLayout)) {
                            // The background comes in with distance via clampProgress: |progress|
                            // 0.25 gives a multiplier of 0.5.
                            float alpha = Math.abs(progress);
                            ((CellLayout) child).setBackgroundAlphaMultiplier(PageTransforms.clampProgress(alpha));
                        }
                    }
                    applyTransform(pagedView, child, i, progress);
                    if (this.fadeChildren && pagedView.isPageFadeEnabled()) {
                        PageTransforms.setViewAlpha(child, 1.0f - Math.abs(progress));
                    }
                    // Marks the page so that the reset runs once it settles.
                    pagedView.setPageTransformed(i, true);
                }
            }
        }
    }
}
