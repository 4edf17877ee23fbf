/*
 * TextClock that paints its text twice per frame, first with a vertically offset shadow and then
 * with a centered shadow. Their radii, colors and offset come from the DoubleShadowTextClock style
 * attributes, read by index.
 */
package com.qualemex.launcher.quicksearchbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;

import android.widget.TextClock;
import com.qualemex.launcher.R;

public class DoubleShadowTextClock extends TextClock
{
    public DoubleShadowTextClock(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public DoubleShadowTextClock(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DoubleShadowTextClock, defStyleAttr, 0);
        shadowRadius = a.getDimension(0, 0);
        shadowColor = a.getColor(1, 0);
        offsetShadowRadius = a.getDimension(2, 0);
        shadowOffsetY = a.getDimension(4, 0);
        offsetShadowColor = a.getColor(3, 0);
        a.recycle();
        
        // The view-level shadow uses the larger of the two extents. For example, an offset radius
        // of 2 plus an offset of 4 gives 6, against a radius of 5, so 6 is used.
        setShadowLayer(Math.max(offsetShadowRadius + shadowOffsetY, shadowRadius), 0, 0,
                offsetShadowColor);
    }
    
    private float shadowRadius;
    private int shadowColor;
    private float offsetShadowRadius;
    private float shadowOffsetY;
    private int offsetShadowColor;

    /**
     * Setting both patterns makes the same format show whether the device uses 12- or 24-hour
     * time.
     */
    public void setFormat(CharSequence sequence) {
        setFormat12Hour(sequence);
        setFormat24Hour(sequence);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        TextPaint textPaint = getPaint();
        textPaint.setShadowLayer(offsetShadowRadius, 0, shadowOffsetY, offsetShadowColor);
        super.onDraw(canvas);
        // The second pass paints the glyphs again, on top of the first pass's offset shadow.
        textPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        super.onDraw(canvas);
    }
}
