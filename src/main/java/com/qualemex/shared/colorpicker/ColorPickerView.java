/*
 * Touch input and drawing meet in the same few fields. ACTION_DOWN picks a panel by hit test, and
 * each later move of that gesture is turned by moveTracker into a new hue, saturation, value or
 * alpha. The listener then hears getColor() and the view redraws. The panel rectangles are
 * recomputed from the size and padding both on size changes and at the start of every onDraw, and
 * setColor splits an ARGB colour into the same four fields.
 */
package com.qualemex.shared.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The free colour picker of the advanced colour dialog (ColorPickerLayout): a saturation/value
 * square, a hue bar at its right and, when alpha is offered, an alpha bar below. The colour is
 * kept as HSV plus alpha so that dragging through black or grey does not lose the hue.
 */
public class ColorPickerView extends View {

    /**
     * Told every colour the user drags to, and the colour set with setColor(color, true).
     */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * The panel the current gesture started on: moves keep editing it even after the finger leaves
     * it, and PANEL_NONE makes moves change nothing.
     */
    private static final int PANEL_NONE = 0;
    private static final int PANEL_SAT_VAL = 1;
    private static final int PANEL_HUE = 2;
    private static final int PANEL_ALPHA = 3;

    /**
     * Scales the dp sizes below into pixels: barWidth is 30 dp and spacing 10 dp, so at density 2
     * the hue bar is 60 px wide with a 20 px gap.
     */
    private final float density;
    private final float barWidth;
    private final float spacing;
    private final Paint panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint();
    private final RectF satValRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF alphaRect = new RectF();

    /**
     * With sat and val at zero and alpha 0xFF the starting colour is opaque black whatever the
     * hue, and 360 puts the hue tracker at the top of the bar.
     */
    private float hue = 360f;
    private float sat;
    private float val;
    private int alpha = 0xFF;
    private boolean alphaSliderVisible;
    private int touchedPanel = PANEL_NONE;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        barWidth = 30f * density;
        spacing = 10f * density;
        trackerPaint.setStyle(Paint.Style.STROKE);
        trackerPaint.setStrokeWidth(2f * density);
        trackerPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFF6E6E6E);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(alpha, new float[]{hue, sat, val});
    }

    public void setColor(int color) {
        setColor(color, false);
    }

    /**
     * @param callback whether the listener hears about this colour too
     */
    public void setColor(int color, boolean callback) {
        // colorToHSV gives hue in degrees and saturation and value in 0..1; all four fields are
        // overwritten, so for a grey or black input the earlier hue is replaced by whatever it
        // reports.
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
        if (callback && listener != null) {
            listener.onColorChanged(getColor());
        }
        invalidate();
    }

    public boolean getAlphaSliderVisible() {
        return alphaSliderVisible;
    }

    /**
     * Hiding the alpha bar makes the colour opaque, since nothing could change its alpha then.
     */
    public void setAlphaSliderVisible(boolean visible) {
        if (alphaSliderVisible != visible) {
            alphaSliderVisible = visible;
            if (!visible) {
                alpha = 0xFF;
            }
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPanels(w, h);
    }

    /**
     * Example with no padding, density 1 and a 300×300 view with the alpha bar shown: the square
     * spans 0..260 on both axes, the hue bar x 270..300 and y 0..260, the alpha bar y 270..300
     * across the full width. Math.max leaves the square empty, not negative, when the view is too
     * small for the bars.
     */
    private void layoutPanels(int w, int h) {
        final float left = getPaddingLeft();
        final float top = getPaddingTop();
        final float right = w - getPaddingRight();
        final float bottom = h - getPaddingBottom();
        final float satValBottom = alphaSliderVisible ? bottom - barWidth - spacing : bottom;
        satValRect.set(left, top, Math.max(left, right - barWidth - spacing), Math.max(top, satValBottom));
        hueRect.set(right - barWidth, top, right, satValRect.bottom);
        alphaRect.set(left, bottom - barWidth, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutPanels(getWidth(), getHeight());
        // An empty square means the view is too small, and then nothing at all is drawn, not even
        // the hue bar.
        if (satValRect.width() <= 0 || satValRect.height() <= 0) {
            return;
        }
        drawSatVal(canvas);
        drawHue(canvas);
        if (alphaSliderVisible) {
            drawAlpha(canvas);
        }
    }

    private void drawSatVal(Canvas canvas) {
        final int pureHue = Color.HSVToColor(new float[]{hue, 1f, 1f});
        // The two gradients are multiplied: the horizontal one blends white into the pure hue by
        // saturation and the vertical one scales that by value, so the top left is white, the top
        // right the pure hue and the bottom edge black.
        final Shader valShader = new LinearGradient(0, satValRect.top, 0, satValRect.bottom,
                0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
        final Shader satShader = new LinearGradient(satValRect.left, 0, satValRect.right, 0,
                0xFFFFFFFF, pureHue, Shader.TileMode.CLAMP);
        panelPaint.setShader(new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(satValRect, panelPaint);
        panelPaint.setShader(null);
        canvas.drawRect(satValRect, borderPaint);
        // On a 200 px square, sat 0.25 and val 0.75 put the tracker 50 px from the left and 50 px
        // from the top.
        final float x = satValRect.left + sat * satValRect.width();
        final float y = satValRect.top + (1f - val) * satValRect.height();
        // A black ring is used on the light, greyish corner of the square, where a white one would
        // not show.
        trackerPaint.setColor(val > 0.5f && sat < 0.5f ? 0xFF000000 : 0xFFFFFFFF);
        canvas.drawCircle(x, y, 6f * density, trackerPaint);
    }

    private void drawHue(Canvas canvas) {
        // Seven stops with null positions are spread evenly, giving hues 360, 300, 240, 180, 120,
        // 60 and 0 from top to bottom.
        final int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Top is 360 (red) going down to 0 (red again).
            hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
        }
        panelPaint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null,
                Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, panelPaint);
        panelPaint.setShader(null);
        canvas.drawRect(hueRect, borderPaint);
        // Hue 270 puts the 4 dp tracker a quarter of the way down the bar, since 1 - 270/360 =
        // 0.25.
        final float y = hueRect.top + (1f - hue / 360f) * hueRect.height();
        trackerPaint.setColor(0xFFFFFFFF);
        canvas.drawRect(hueRect.left, y - 2f * density, hueRect.right, y + 2f * density, trackerPaint);
    }

    private void drawAlpha(Canvas canvas) {
        // The bar runs from the colour fully opaque at the left to the same RGB with zero alpha at
        // the right, so alpha 255 puts the tracker at the left edge.
        final int opaque = Color.HSVToColor(new float[]{hue, sat, val});
        panelPaint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0,
                opaque, opaque & 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRect(alphaRect, panelPaint);
        panelPaint.setShader(null);
        canvas.drawRect(alphaRect, borderPaint);
        final float x = alphaRect.left + (1f - alpha / 255f) * alphaRect.width();
        trackerPaint.setColor(0xFFFFFFFF);
        canvas.drawRect(x - 2f * density, alphaRect.top, x + 2f * density, alphaRect.bottom, trackerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (satValRect.contains(x, y)) {
                    touchedPanel = PANEL_SAT_VAL;
                } else if (hueRect.contains(x, y)) {
                    touchedPanel = PANEL_HUE;
                } else if (alphaSliderVisible && alphaRect.contains(x, y)) {
                    touchedPanel = PANEL_ALPHA;
                } else {
                    touchedPanel = PANEL_NONE;
                    // Returning false from ACTION_DOWN declines the gesture, so the rest of it is
                    // not delivered to this view.
                    return false;
                }
                // Keeps a scrolling parent from taking over a drag that began on a panel.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touched point is picked at once
            case MotionEvent.ACTION_MOVE:
                if (moveTracker(x, y)) {
                    if (listener != null) {
                        listener.onColorChanged(getColor());
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedPanel = PANEL_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Returns whether a field changed. Positions are clamped, so dragging past an edge pins the
     * value: a touch a quarter of the way along the alpha bar gives round(255 × 0.75) = 191, any
     * point left of it gives 255, and the top and bottom of the hue bar give 360 and 0.
     */
    private boolean moveTracker(float x, float y) {
        switch (touchedPanel) {
            case PANEL_SAT_VAL:
                sat = clamp((x - satValRect.left) / satValRect.width());
                val = 1f - clamp((y - satValRect.top) / satValRect.height());
                return true;
            case PANEL_HUE:
                hue = 360f * (1f - clamp((y - hueRect.top) / hueRect.height()));
                return true;
            case PANEL_ALPHA:
                alpha = Math.round(255f * (1f - clamp((x - alphaRect.left) / alphaRect.width())));
                return true;
            default:
                return false;
        }
    }

    private static float clamp(float f) {
        return f < 0f ? 0f : (f > 1f ? 1f : f);
    }
}
