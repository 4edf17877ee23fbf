/*
 * TextView drawn in two passes: first with a vertically offset shadow over the whole canvas, then
 * with a centered shadow clipped to the content area inside the compound padding. The values are
 * read from the DoubleShadowTextClock styleable at the same indices the clock uses.
 * setShadowParams can replace them at runtime and then triggers a redraw.
 */
package com.qualemex.launcher.quicksearchbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Region;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qualemex.launcher.R;

public class DoubleShadowTextView extends TextView
{
    public DoubleShadowTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public DoubleShadowTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DoubleShadowTextClock, defStyleAttr, 0);
        clippedShadowRadius = a.getDimension(0, 0);
        clippedShadowColor = a.getColor(1, 0);
        shadowRadius = a.getDimension(2, 0);
        shadowOffsetY = a.getDimension(4, 0);
        shadowColor = a.getColor(3, 0);
        a.recycle();
        
        // Uses the larger extent, e.g. a shadow radius of 3 plus an offset of 2 gives 5, against a
        // clipped radius of 4, so 5 is used.
        setShadowLayer(Math.max(shadowRadius + shadowOffsetY, clippedShadowRadius), 0, 0,
                shadowColor);
    }
    
    private float clippedShadowRadius;
    private int clippedShadowColor;
    private float shadowRadius;
    private float shadowOffsetY;
    private int shadowColor;

    public void setShadowParams(int clippedShadowColor, int clippedShadowRadius, int shadowColor, int shadowRadius, int shadowOffsetY) {
        this.clippedShadowRadius = clippedShadowRadius;
        this.clippedShadowColor = clippedShadowColor;
        this.shadowRadius = shadowRadius;
        this.shadowOffsetY = shadowOffsetY;
        this.shadowColor = shadowColor;
        // onDraw reads these fields each frame, so the new values appear on the next draw.
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        TextPaint textPaint = getPaint();
        // draw the offset shadow unclipped
        textPaint.setShadowLayer(shadowRadius, 0, shadowOffsetY, shadowColor);
        super.onDraw(canvas);

        // draw the second shadow clipped to the text area
        final int selref = canvas.save(Canvas.CLIP_SAVE_FLAG);
        // The canvas is in scrolled coordinates, so the rectangle is offset by the scroll
        // position; it leaves out the compound padding, including any compound drawables.
        canvas.clipRect(getScrollX() + getCompoundPaddingLeft(),
                        getScrollY() + getCompoundPaddingTop(),
                        getScrollX() + getWidth() - getCompoundPaddingRight(),
                        getScrollY() + getHeight() - getCompoundPaddingBottom(),
                        Region.Op.INTERSECT);

        textPaint.setShadowLayer(clippedShadowRadius, 0, 0, clippedShadowColor);
        super.onDraw(canvas);
        
        // Restoring the saved clip keeps drawing that follows this view's onDraw from being
        // clipped.
        if (selref != -1)
            canvas.restoreToCount(selref);
    }
}
