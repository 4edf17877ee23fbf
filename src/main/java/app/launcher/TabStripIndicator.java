/*
 * Draws a sliding indicator along a strip of tab views and keeps that strip scrolled and in step
 * with a paged view. The pager reports movement through onProgress, which stores the selected
 * index and fractional offset, scrolls the container to centre the interpolated tab position,
 * refreshes each tab's selected state and invalidates the host. The host's drawing then calls
 * drawIndicator, which reads the same index and offset to work out rectangles and blended colours.
 * findTabViews and setPager must both run before progress or drawing, because tabContainer and
 * pager are used there. In SMALL style the host fades out a second after the pager comes to rest
 * and fades back in when it moves.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.launcher.BadgePrefs.SettingsTypes.TabStyle;

import com.qualemex.launcher.widget.SpinnerTabView;

public class TabStripIndicator implements View.OnClickListener, ProgressListener
{
    /**
     * The view the indicator paints on. Its alpha is animated by show and hide, and its handler
     * schedules the delayed hide.
     */
    private final View host;
    private View scrollView;
    private ViewGroup tabContainer;
    private PagedView pager;
    /**
     * Shapes fillFactor into the share of the strip covered by the locked region that grows around
     * the target tab's midpoint.
     */
    private AccelerateInterpolator interpolator = new AccelerateInterpolator();
    /**
     * Scratch HSV array reused to brighten colours at the strip's ends in COLORBLOCK style, so no
     * array is allocated on each draw.
     */
    private float[] hsvBuffer = new float[3];
    /**
     * Paint alpha from 0 to 255, applied again after every setColor, because setColor replaces the
     * paint's alpha.
     */
    private int alpha = 0xFF;
    private final Paint paint = new Paint();
    private int selectedIndex = 0;
    /**
     * Fraction of the way from the selected page to its neighbour. It is only assigned from
     * onProgress, which clamps it to the range 0 to 1.
     */
    private float offset;
    private TabStyle style = TabStyle.MATERIAL;
    /**
     * When true, start and end are measured along y (top and bottom), and the bar's thickness runs
     * along x.
     */
    private boolean vertical = true;
    private int selectedColor = 0xFFFFFFFF;
    private int unselectedColor = 0xFF333333;
    /**
     * Enables per-frame blending of tab text colours in COLORBLOCK style. It is set only through
     * setSelectedColor.
     */
    private boolean animateText = false;
    /**
     * Single-element colour arrays behind the two ColorStateLists, which use one empty state set.
     * drawIndicator overwrites element 0 each frame and then applies the matching list to a tab.
     */
    private int[] selectedTextColors = new int[]{selectedColor};
    private int[] unselectedTextColors = new int[]{selectedColor};
    private ColorStateList selectedTextColorList = new ColorStateList(new int[][]{new int[0]}, selectedTextColors);
    private ColorStateList unselectedTextColorList = new ColorStateList(new int[][]{new int[0]}, unselectedTextColors);
    /**
     * Bar thickness in pixels, read from attribute index 3 with a default of 6.
     */
    private final int indicatorHeight;
    /**
     * Thickness of the thin check stripe. The value -1 tells drawIndicator to choose one from the
     * style.
     */
    private int checkSize = -1;
    /**
     * drawIndicator compares this with the current child count and refreshes the tabs' selected
     * states when the two differ.
     */
    private int lastChildCount = 0;
    /**
     * Colours indexed by tab position. When this is null, getTabColor falls back to its built-in
     * per-index values.
     */
    private int[] tabColors = null;
    /**
     * hide(delay) posts this on the host's handler when the delay is positive; when it runs, it
     * starts the immediate fade-out.
     */
    private WeakTask hideRunnable = new WeakTask() {

        @Override
        public void execute()
        {
            hide(0);
        }
    };

    /**
     * Reads two dimensions by position: index 3 gives the bar thickness (default 6 px) and index 4
     * the check stripe size (default -1, resolved per style). Views are not looked up here, so
     * findTabViews must be called before the indicator is used.
     */
    public TabStripIndicator(View v, TypedArray attrs)
    {
        host = v;
        indicatorHeight = attrs.getDimensionPixelSize(3, 6);
        checkSize = attrs.getDimensionPixelSize(4, -1);
    }

    /**
     * Uses the host itself as the scroll container when it is a horizontal or vertical scroll
     * view, otherwise looks up its tab_scrollview child; the android.R.id.tabs container is
     * required.
     */
    public void findTabViews()
    {
        if (host instanceof HorizontalScrollView) scrollView = host;
        else if (host instanceof android.widget.ScrollView) scrollView = host;
        else scrollView = host.findViewById(R.id.tab_scrollview);
        tabContainer = (ViewGroup)host.findViewById(android.R.id.tabs);

        // A vertical ScrollView always means vertical. Otherwise a LinearLayout's orientation
        // decides, and any other container is treated as horizontal.
        if (scrollView instanceof android.widget.ScrollView) vertical = true;
        else if (tabContainer instanceof LinearLayout)
            vertical = ((LinearLayout)tabContainer).getOrientation() == LinearLayout.VERTICAL;
        else vertical = false;

        // This runs after orientation detection: with a null container the instanceof test simply
        // yields false, so this throw is the first failure.
        if (tabContainer == null)
            throw new Resources.NotFoundException("Missing required child android.R.id.tabs");
    }

    /**
     * Text blending in drawIndicator uses only the red channel as a grey level, so it is enabled
     * only when the selected colour is both grey and light.
     */
    public void setSelectedColor(int color)
    {
        selectedColor = color;
        animateText = ColorUtils.isGrayscale(selectedColor) && ColorUtils.isLight(selectedColor);
    }

    /**
     * Tapping the tab the pager is already heading to toggles that tab's spinner popup, and any
     * other tab switches the page. A view that is not a child gives index -1, which is passed on
     * to the pager as is.
     */
    @Override
    public void onClick(View v)
    {
        int index = tabContainer.indexOfChild(v);
        if (index == pager.getNextPage())
        {
            if (v instanceof SpinnerTabView) ((SpinnerTabView)v).togglePopup();
        }
        else
        {
            pager.setCurrentPage(index);
        }
    }

    public boolean isRightToLeft()
    {
        return LayoutUtils.getLayoutDirection(tabContainer) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * SMALL style sets the paint alpha to 0, so the bar is painted fully transparent until
     * setAlpha raises it.
     */
    public void setIndicatorStyle(TabStyle style)
    {
        this.style = style;
        if (this.style == TabStyle.SMALL) setAlpha(0.0f);
    }

    public void setPager(PagedView pager)
    {
        this.pager = pager;
    }

    /**
     * These helpers map geometry onto the strip's axis: start and end lie along the tabs, breadth
     * is the extent along that axis, and length is the cross extent. Unlike getStart and
     * getScrollOffset, getEnd, getLength and getBreadth do not accept null.
     */
    final private int getStart(View v)
    {
        if (v == null) return 0;

        return vertical ? v.getTop() : v.getLeft();
    }

    final private int getEnd(View v)
    {
        return vertical ? v.getBottom() : v.getRight();
    }

    final private int getScrollOffset(View v)
    {
        if (v == null) return 0;
        return vertical ? v.getScrollY() : v.getScrollX();
    }

    final private int getLength(View v)
    {
        return vertical ? v.getWidth() : v.getHeight();
    }

    final private int getBreadth(View v)
    {
        return vertical ? v.getHeight() : v.getWidth();
    }

    final private void drawIndicatorRect(Canvas canvas, float start, float breadthStart, float end,
                                         float breadthEnd, Paint paint)
    {
        if (vertical) canvas.drawRect(breadthStart, start, breadthEnd, end, paint);
        else canvas.drawRect(start, breadthStart, end, breadthEnd, paint);
    }

    /**
     * The neighbour that progress moves toward is a lower index in right-to-left layouts. For
     * example, with selectedIndex 2, next is 3 and previous is 1 left-to-right, but next is 1 and
     * previous is 3 right-to-left.
     */
    final private int getNextIndex()
    {
        return isRightToLeft() ? selectedIndex - 1 : selectedIndex + 1;
    }

    final private int getPrevIndex()
    {
        return isRightToLeft() ? selectedIndex + 1 : selectedIndex - 1;
    }

    /**
     * Paints one frame of the bar from selectedIndex and offset. It returns without drawing when
     * no pager is set, when there are no tabs, or when neither tab of the pair exists.
     */
    public void drawIndicator(Canvas canvas)
    {
        if (pager == null) return;

        // MATERIAL uses a fixed 3 dp thickness, while the other styles use the attribute value.
        // Only SMALL draws at that thickness; the other styles take the host's full cross size as
        // their base.
        final int defaultHeight = style == TabStyle.MATERIAL ? DimenUtils.dpToPx(3) : indicatorHeight;
        final boolean nowIndicator = style == TabStyle.SMALL;

        final int childCount = tabContainer.getChildCount();
        if (lastChildCount != childCount) updateChildSelection();

        if (childCount <= 0) return;

        View leftTab;
        View rightTab;
        float lerpFactor;
        // Picks the pair of tabs being crossed and a factor from 0 at the left tab to 1 at the
        // right. getChildAt returns null for an index out of range, so past either end one of the
        // pair is null.
        if (offset < 0)
        {
            leftTab = tabContainer.getChildAt(getPrevIndex());
            rightTab = tabContainer.getChildAt(selectedIndex);
            lerpFactor = 1 + offset;
        }
        else
        {
            leftTab = tabContainer.getChildAt(selectedIndex);
            rightTab = tabContainer.getChildAt(getNextIndex());
            // With no next tab the factor still follows offset, which drives the edge effects below.
            lerpFactor = offset;
        }
        if ((leftTab == null) && (rightTab == null)) return;

        final boolean isTransitioning = pager.isTransitioning();

        // Converts child coordinates to host coordinates. When the host is itself the scroll view,
        // the two scroll values cancel out and the result is 0.
        final int scrollOff = getScrollOffset(scrollView) - getScrollOffset(host);
        final int left = leftTab == null ? 0 : (getStart(leftTab) - scrollOff);
        final int right = leftTab == null ? 0 : (getEnd(leftTab) - scrollOff);

        // With no right tab, the crossing target collapses to a zero-width span at the left tab's
        // end, so the bar shrinks toward that edge.
        final int crossLeft = rightTab == null ? getEnd(leftTab) - scrollOff : getStart(rightTab) - scrollOff;
        final int crossRight = rightTab == null ? right : getEnd(rightTab) - scrollOff;

        // Shifts every position by the scroll container's start within the host.
        final int hostOff = getStart(scrollView);
        final int adjLeft = hostOff + left;
        final int adjRight = hostOff + right;
        final int adjCrossLeft = hostOff + crossLeft;
        final int adjCrossRight = hostOff + crossRight;

        // Cross-axis extent of the drawing area. Every rectangle spans from height1 to this value
        // across the strip.
        final int height = nowIndicator ? defaultHeight : (vertical ? (host.getRight() - host.getLeft()) :
                (host.getBottom() - host.getTop()));

        int leftColor;
        int rightColor;
        // When offset is 0 or more, rightColor is the current tab's colour and leftColor the next
        // tab's. leftColor falls back to the current colour when there is no next tab.
        if (offset < 0)
        {
            leftColor = getTabColor(selectedIndex);
            rightColor = getPrevIndex() < 0 || getPrevIndex() >= childCount ? leftColor :
                    getTabColor(getPrevIndex());
        }
        else
        {
            rightColor = getTabColor(selectedIndex);
            leftColor = getNextIndex() < 0 || getNextIndex() >= childCount ? rightColor :
                    getTabColor(getNextIndex());
        }

        // Cross-axis start of the bar. In COLORBLOCK style, height equals getLength(host) in both
        // orientations, so height1 is 0 and the block fills the whole cross extent; the other
        // styles get a bar defaultHeight thick at the far edge.
        int height1 = style == TabStyle.COLORBLOCK ? height - getLength(host) : height - defaultHeight;

        // Fraction used for the interpolated fill; may run backwards at the last tab
        float fillFactor;
        // Past the last tab at rest, the non-COLORBLOCK thickness blends from defaultHeight toward
        // indicatorHeight. For example, with 9 and 5 px and a factor of 0.5, the result is 4.5 +
        // 2.5 = 7 px.
        if (rightTab == null)
        {
            if (isTransitioning)
            {
                fillFactor = lerpFactor;
            }
            else if (style != TabStyle.COLORBLOCK)
            {
                height1 = height -
                        MathUtil.round((1 - lerpFactor) * defaultHeight + lerpFactor * indicatorHeight);
                fillFactor = lerpFactor;
                leftColor = rightColor;
            }
            else
            {
                // COLORBLOCK at the end brightens the current colour's value by 20% and runs the
                // fill backwards (1 - lerpFactor), so the overlay shrinks as the pager moves
                // further past the end.
                final float[] hsv = hsvBuffer;
                Color.colorToHSV(rightColor, hsv);
                hsv[2] *= 1.2f;
                final int brighter = Color.HSVToColor(hsv);
                height1 = height - getLength(host);
                fillFactor = 1 - lerpFactor;
                leftColor = rightColor;
                rightColor = brighter;
            }
        }
        else if (leftTab == null)
        {
            // While transitioning with no left tab, the right colour is taken from the tab at the
            // end of the strip: the last tab left-to-right, the first tab right-to-left.
            if (isTransitioning)
            {
                rightColor = getTabColor(isRightToLeft() ? 0 : childCount - 1);
                fillFactor = lerpFactor;
            }
            else if (style != TabStyle.COLORBLOCK)
            {
                height1 = height -
                        MathUtil.round(defaultHeight * lerpFactor + (1 - lerpFactor) * indicatorHeight);
                fillFactor = lerpFactor;
                rightColor = leftColor;
            }
            else
            {
                final float[] hsv = hsvBuffer;
                Color.colorToHSV(leftColor, hsv);
                hsv[2] *= 1.2f;
                rightColor = Color.HSVToColor(hsv);
                height1 = height - getLength(host);
                fillFactor = lerpFactor;
            }
        }
        else
        {
            fillFactor = lerpFactor;
        }

        // Thickness of the bar, used to raise the COLORBLOCK overlay by fillFactor.
        final int compHeight = height - height1;

        final float interpolated = interpolator.getInterpolation(fillFactor);

        // The locked region is centred on the crossing target's midpoint. Its half-width is the
        // larger distance from that midpoint to either end, so a full interpolation covers the
        // whole strip. For example, with mx 400, a target from 100 to 200 and an interpolation of
        // 0.5, midPos is 150, hwRect is 250, and the region runs from 25 to 275.
        final int mx = Math.max(getBreadth(host), getBreadth(tabContainer));
        final int midPos = (adjCrossRight - adjCrossLeft) / 2 + adjCrossLeft;
        final int hwRect = Math.max(midPos, mx - midPos);
        final int lockedStart =
                Math.max(getStart(host), MathUtil.floor(midPos - hwRect * interpolated));
        final int lockedEnd = Math.min(getStart(host) + mx, MathUtil.ceil(interpolated * hwRect + midPos));

        // A checkSize of -1 resolves per style: none for SMALL and MATERIAL, 3 dp for COLORBLOCK,
        // and 2 dp for any other style.
        int checkSize = this.checkSize;
        if (checkSize == -1)
        {
            switch (this.style) {
                case SMALL:
                    checkSize = 0;
                    break;
                case COLORBLOCK:
                    checkSize = DimenUtils.dpToPx(3);
                    break;
                case MATERIAL:
                    checkSize = 0;
                    break;
                default:
                    checkSize = DimenUtils.dpToPx(2);
                    break;
            }
        }

        // The bar slides linearly from the left tab's bounds to the crossing target. For example,
        // left 0 to 100, target 100 to 200 and a factor of 0.25 give 25 to 125.
        final int stableLeft = MathUtil.round(adjLeft * (1 - lerpFactor) + adjCrossLeft * lerpFactor);
        final int stableRight = MathUtil.round(adjRight * (1 - lerpFactor) + adjCrossRight * lerpFactor);

        // Past the last tab at rest, the COLORBLOCK overlay is anchored at the left tab's start
        // instead of the target's start.
        final int startEndLeft = !isTransitioning && rightTab == null ? adjLeft : adjCrossLeft;

        paint.setColor(rightColor);
        paint.setAlpha(alpha);
        // Outside COLORBLOCK, the part of the bar before lockedStart keeps the current tab's
        // colour, and the rest takes the neighbour's colour, so the colour boundary sweeps across
        // as the locked region grows.
        if (style != TabStyle.COLORBLOCK)
        {
            if (stableLeft < lockedStart)
            {
                drawIndicatorRect(canvas, stableLeft, height1, Math.min(stableRight, lockedStart), height,
                        paint);
            }
        }
        else
        {
            // COLORBLOCK paints the whole sliding block in rightColor first. The second pass then
            // overlays leftColor rising from the far edge by compHeight times fillFactor, clipped
            // to the locked region.
            drawIndicatorRect(canvas, stableLeft, height1, stableRight, height, paint);
        }
        paint.setColor(leftColor);
        paint.setAlpha(alpha);
        if (style != TabStyle.COLORBLOCK)
        {
            if (lockedStart < stableRight)
            {
                drawIndicatorRect(canvas, Math.max(stableLeft, lockedStart), height1, stableRight, height,
                        paint);
            }
        }
        else
        {
            drawIndicatorRect(canvas, Math.max(lockedStart, startEndLeft), height - compHeight * fillFactor,
                    Math.min(lockedEnd, adjCrossRight), height, paint);
        }
        // The check stripe is first painted across the whole strip in rightColor, then only over
        // the locked region in leftColor.
        if (checkSize > 0)
        {
            paint.setColor(rightColor);
            paint.setAlpha(alpha);
            drawIndicatorRect(canvas, getStart(host), height - checkSize, getStart(host) + mx, height,
                    paint);
            paint.setColor(leftColor);
            paint.setAlpha(alpha);
            drawIndicatorRect(canvas, lockedStart, height - checkSize, lockedEnd, height, paint);
        }
        // While the pager transitions past an end, a partial fill is also drawn on the tab at the
        // other end of the strip. That tab is the first child for a missing left tab in
        // right-to-left layouts, and the last child in left-to-right layouts.
        if (isTransitioning)
        {
            if (isRightToLeft())
            {
                if (leftTab == null)
                {
                    leftTab = tabContainer.getChildAt(0);

                    final int containerBound = getStart(scrollView);
                    final int containerEnd = getEnd(scrollView);
                    // The fill covers the stretch from the point lerpFactor of the way along the
                    // edge tab up to its end, clamped to the container's end. It shrinks as the
                    // factor grows, and is split at lockedEnd between leftColor and rightColor.
                    final int fillStart = Math.min(containerEnd, MathUtil.round(
                            (getStart(leftTab) - scrollOff) * (1 - lerpFactor) +
                                    (getEnd(leftTab) - scrollOff) * lerpFactor) + hostOff);
                    final int fillEnd = Math.min(containerEnd, getEnd(leftTab) + hostOff - scrollOff);
                    if (fillEnd - fillStart > 0)
                    {
                        if (lockedEnd > fillStart)
                        {
                            paint.setColor(leftColor);
                            paint.setAlpha(alpha);
                            drawIndicatorRect(canvas, fillStart, height1, Math.min(lockedEnd, fillEnd), height,
                                    paint);
                            if (lockedEnd < fillEnd)
                            {
                                paint.setColor(rightColor);
                                paint.setAlpha(alpha);
                                drawIndicatorRect(canvas, Math.max(fillStart, lockedEnd), height1, fillEnd, height,
                                        paint);
                            }
                        }
                        else
                        {
                            paint.setColor(rightColor);
                            paint.setAlpha(alpha);
                            drawIndicatorRect(canvas, fillStart, height1, fillEnd, height, paint);
                        }
                    }
                }
                else if (rightTab == null)
                {
                    rightTab = tabContainer.getChildAt(tabContainer.getChildCount() - 1);

                    // The fill grows from the last tab's start toward its end by lerpFactor. It is
                    // painted with leftColor, the colour the paint was last set to.
                    final int fillStart = getStart(rightTab) + hostOff;
                    final int fillEnd = MathUtil.round(
                            getEnd(rightTab) * lerpFactor + getStart(rightTab) * (1 - lerpFactor)) +
                            hostOff;
                    if (fillEnd - fillStart > 0) drawIndicatorRect(canvas, fillStart, height1, fillEnd, height, paint);
                }
            }
            else if (leftTab == null)
            {
                leftTab = tabContainer.getChildAt(tabContainer.getChildCount() - 1);

                final int containerBound = getEnd(scrollView);
                final int fillStart = Math.min(containerBound,
                        MathUtil.round((getStart(leftTab) - scrollOff) * (1 - lerpFactor) +
                                (getEnd(leftTab) - scrollOff) * lerpFactor));
                final int fillEnd = Math.min(containerBound, getEnd(leftTab) - scrollOff);
                if (fillEnd - fillStart > 0)
                {
                    if (lockedEnd > fillStart)
                    {
                        paint.setColor(leftColor);
                        paint.setAlpha(alpha);
                        drawIndicatorRect(canvas, fillStart, height1, Math.min(lockedEnd, fillEnd), height, paint);
                        if (lockedEnd < fillEnd)
                        {
                            paint.setColor(rightColor);
                            paint.setAlpha(alpha);
                            drawIndicatorRect(canvas, Math.max(fillStart, lockedEnd), height1, fillEnd, height,
                                    paint);
                        }
                    }
                    else
                    {
                        paint.setColor(rightColor);
                        paint.setAlpha(alpha);
                        drawIndicatorRect(canvas, fillStart, height1, fillEnd, height, paint);
                    }
                }
            }
            else if (rightTab == null)
            {
                // Left-to-right counterpart: the first tab fills from its start by lerpFactor,
                // again in the paint's current leftColor.
                rightTab = tabContainer.getChildAt(0);

                final int fillStart = getStart(rightTab);
                final int fillEnd = MathUtil.round(
                        getEnd(rightTab) * lerpFactor + getStart(rightTab) * (1 - lerpFactor));
                if (fillEnd - fillStart > 0) drawIndicatorRect(canvas, fillStart, height1, fillEnd, height, paint);
            }
        }
        // offsetSeek maps a factor between 0.4 and 1 onto 0 to 1, and is 0 below 0.4; for example,
        // 0.7 gives 0.5. Every child is cast to SpinnerTabView here, so all tabs must be of that
        // type.
        if (style == TabStyle.COLORBLOCK && animateText)
        {
            float offsetSeek;
            // Past the last tab, both colours are treated as the left colour, so both lightness
            // tests below check the same colour.
            if (rightTab == null) rightColor = leftColor;
            offsetSeek = lerpFactor >= 0.4f ? (lerpFactor - 0.4f) / (1 - 0.4f) : 0;

            for (int i = 0; i < tabContainer.getChildCount(); ++i)
            {
                final int pos = tabContainer.getChildCount() - 1 - i;
                final SpinnerTabView child = (SpinnerTabView)tabContainer.getChildAt(pos);
                if (child == leftTab && ColorUtils.isLight(rightColor))
                {
                    // Grey level blended from the red channels. For example, white (255) selected
                    // and 0x33 (51) unselected with offsetSeek 0.5 give 153.
                    int lum = MathUtil.round(
                            Color.red(selectedColor) * offsetSeek + Color.red(unselectedColor) *
                                    (1 - offsetSeek));
                    selectedTextColors[0] = Color.argb(255, lum, lum, lum);
                    child.setTextColor(selectedTextColorList);
                }
                else if (child == rightTab && ColorUtils.isLight(leftColor))
                {
                    int lum = MathUtil.round(
                            Color.red(selectedColor) * (1 - offsetSeek) + Color.red(unselectedColor) *
                                    offsetSeek);
                    unselectedTextColors[0] = Color.argb(255, lum, lum, lum);
                    child.setTextColor(unselectedTextColorList);
                }
                else if (child.getTextColors() == selectedTextColorList ||
                        child.getTextColors() == unselectedTextColorList)
                {
                    child.setTextColor(selectedColor);
                }
            }
        }
    }

    /**
     * The array is indexed by tab position, so it needs an entry for every tab index getTabColor
     * is asked for.
     */
    public void setTabColors(int[] tabColors)
    {
        this.tabColors = tabColors;
    }

    /**
     * Without an array, indices 0 to 4 map to fixed colour constants and any other index gives
     * opaque white.
     */
    private int getTabColor(int index)
    {
        return tabColors != null ? tabColors[index] : (index == 0 ? -16750900 :
                (index == 1 ? -30720 :
                        (index == 2 ? -10053376 :
                                (index == 3 ? -6736948 :
                                        (index == 4 ? -3407872 : 0xFFFFFFFF)))));
    }

    /**
     * Clamps the reported offset to the range 0 to 1 and does nothing when neither the index nor
     * the offset changed. The labelled block works out the centre position to scroll to, and -1
     * means no scroll.
     */
    @Override
    public void onProgress(int i, float v)
    {
        v = MathUtil.clamp(v, 0, 1);
        if (i != selectedIndex || offset != v)
        {
            if (selectedIndex != i)
            {
            }
            selectedIndex = i;
            offset = v;

            final View leftTab;
            final View rightTab;
            final float lerpFactor;

            int pos = -1;

            pos:
            if (tabContainer.getChildCount() > 0)
            {
                if (offset < 0)
                {
                    leftTab = tabContainer.getChildAt(getPrevIndex());
                    rightTab = tabContainer.getChildAt(selectedIndex);
                    lerpFactor = 1 + offset;
                }
                else
                {
                    leftTab = tabContainer.getChildAt(selectedIndex);
                    rightTab = tabContainer.getChildAt(getNextIndex());
                    lerpFactor = offset;
                }
                if ((leftTab != null) || (rightTab != null))
                {
                    final boolean isTransitioning = pager.isTransitioning();

                    final View edgeLeft = tabContainer.getChildAt(tabContainer.getChildCount() - 1);
                    final View edgeRight = tabContainer.getChildAt(0);
                    
                    int leftTabStart;
                    int leftTabEnd;

                    // While transitioning past an end, the centre jumps to one edge tab when the
                    // factor is below 0.4 and to the opposite edge tab when it is above 0.6. In
                    // between, pos stays -1 and the strip does not scroll.
                    if (leftTab == null)
                    {
                        if (isTransitioning)
                        {
                            if (lerpFactor < 0.4f)
                            {
                                final View edge = isRightToLeft() ? edgeRight : edgeLeft;
                                final int vstart = getStart(edge);
                                pos = (getEnd(edge) + vstart) / 2;
                                break pos;
                            }
                            else if (lerpFactor > 0.6f)
                            {
                                final View edge = isRightToLeft() ? edgeLeft : edgeRight;
                                pos = (getStart(edge) + getEnd(edge)) / 2;
                                break pos;
                            }
                            else break pos;
                        }

                        leftTabStart = isRightToLeft() ? getEnd(rightTab) : 0;
                        leftTabEnd = leftTabStart;
                    }
                    else
                    {
                        leftTabStart = getStart(leftTab);
                        leftTabEnd = getEnd(leftTab);
                    }

                    if (rightTab == null)
                    {
                        if (isTransitioning)
                        {
                            if (lerpFactor < 0.4f)
                            {
                                final View edge = isRightToLeft() ? edgeRight : edgeLeft;
                                final int vstart = getStart(edge);
                                pos = (getEnd(edge) + vstart) / 2;
                            }
                            else if (lerpFactor > 0.6f)
                            {
                                final View edge = isRightToLeft() ? edgeLeft : edgeRight;
                                pos = (getStart(edge) + getEnd(edge)) / 2;
                            }
                            break pos;
                        }

                        // At rest past the last tab, the target collapses to a point: the
                        // container's breadth right-to-left, or the left tab's end left-to-right.
                        // The centre interpolates toward that point.
                        int rightTabEnd;

                        if (isRightToLeft())
                        {
                            rightTabEnd = getBreadth(tabContainer);
                        }
                        else
                        {
                            rightTabEnd = getEnd(leftTab);
                        }

                        final int rightTabStart = rightTabEnd;

                        final int interpStart =
                                MathUtil.round(rightTabStart * lerpFactor + leftTabStart * (1 - lerpFactor));
                        final int interpEnd =
                                MathUtil.round(rightTabEnd * lerpFactor + leftTabEnd * (1 - lerpFactor));

                        pos = (interpEnd + interpStart) / 2;
                    }
                    else
                    {
                        final int rightTabStart = getStart(rightTab);
                        final int rightTabEnd = getEnd(rightTab);

                        final int interpStart =
                                MathUtil.round(rightTabStart * lerpFactor + leftTabStart * (1 - lerpFactor));
                        final int interpEnd =
                                MathUtil.round(rightTabEnd * lerpFactor + leftTabEnd * (1 - lerpFactor));

                        pos = (interpEnd + interpStart) / 2;
                    }
                }
            }
            int adj = pos;
            if (adj != -1 && scrollView != null)
            {
                // Scrolls so that pos lands mid-way. For example, with a host breadth of 400, a
                // scroll view starting at 0 and pos 500, the strip scrolls to 300.
                adj = pos - (getBreadth(host) - getStart(scrollView)) / 2;
                if (vertical) scrollView.scrollTo(0, adj);
                else scrollView.scrollTo(adj, 0);
            }

            updateChildSelection();
            host.invalidate();

            // SMALL at rest (offset exactly 0) schedules a fade-out after 1000 ms. Any other
            // progress cancels a pending hide and fades in when the host is not fully opaque.
            if (style == TabStyle.SMALL && v == 0f)
            {
                hide(1000);
            }
            else
            {
                final Handler handler = host.getHandler();
                if (handler != null) handler.removeCallbacks(hideRunnable.getRunnable());
                if (host.getAlpha() != 1f) show();
            }
        }
    }

    /**
     * Only SpinnerTabView children get the selected flag; it is set on the child whose index
     * equals selectedIndex.
     */
    private void updateChildSelection()
    {
        // Update selected child states
        for (int tab = 0; tab < tabContainer.getChildCount(); tab++)
        {
            final View child = tabContainer.getChildAt(tab);
            if (child instanceof SpinnerTabView) child.setSelected(selectedIndex == tab);
        }
    }

    /**
     * At most one fade direction runs at a time, since each fade cancels the other. A fade is
     * started only while its field is null, and that field is cleared only when the opposite fade
     * cancels it.
     */
    ObjectAnimator fadeOutAnimator = null;
    ObjectAnimator fadeInAnimator = null;

    /**
     * Only in SMALL style: cancels a pending hide and any fade-out, then fades the host to full
     * alpha over 60 ms.
     */
    public void show()
    {
        if (style == TabStyle.SMALL)
        {
            final Handler handler = host.getHandler();
            if (handler != null) handler.removeCallbacks(hideRunnable.getRunnable());
            if (fadeOutAnimator != null)
            {
                fadeOutAnimator.cancel();
                fadeOutAnimator = null;
            }
            if (fadeInAnimator == null)
            {
                final ObjectAnimator cb = fadeInAnimator = AnimatorFactory.createAnimator(host, "alpha", 1f);
                cb.setDuration(60);
                cb.start();
            }
        }
    }

    /**
     * A delay of 0 cancels any fade-in and pending hide, then fades to alpha 0 over 200 ms. A
     * positive delay replaces any pending hide, and when the host has no handler, nothing is
     * scheduled.
     */
    public void hide(int delay)
    {
        if (style == TabStyle.SMALL)
        {
            if (delay == 0)
            {
                final Handler handler = host.getHandler();
                if (handler != null) handler.removeCallbacks(hideRunnable.getRunnable());
                if (fadeInAnimator != null)
                {
                    fadeInAnimator.cancel();
                    fadeInAnimator = null;
                }
                if (fadeOutAnimator == null)
                {
                    final ObjectAnimator cb = fadeOutAnimator = AnimatorFactory.createAnimator(host, "alpha", 0f);
                    cb.setDuration(200);
                    cb.start();
                }
            }
            else
            {
                final Handler handler = host.getHandler();
                if (handler != null)
                {
                    handler.removeCallbacks(hideRunnable.getRunnable());
                    handler.postDelayed(hideRunnable.getRunnable(), delay);
                }
            }
        }
    }

    public boolean isEnabledAt(int adapterIndex)
    {
        return true;
    }

    /**
     * Converts a fraction from 0 to 1 into paint alpha from 0 to 255; for example, 0.2 gives 51.
     * This changes the bar's paint only, not the host view's alpha.
     */
    public void setAlpha(float v)
    {
        alpha = MathUtil.round(255 * v);
        paint.setAlpha(alpha);
        host.invalidate();
    }

    public float getAlpha()
    {
        return alpha / 255f;
    }
}
