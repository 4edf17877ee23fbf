package com.android.launcher3;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The preview image of a {@link WidgetCell}. The cell swaps the drawable and the centring padding
 * in one go; while drawEnabled is false the view neither asks for a layout pass nor draws, so the
 * fixed-size cell is not laid out again and no half-set preview reaches the screen.
 */
public class WidgetCellImageView extends ImageView {
    public boolean drawEnabled = true;

    public WidgetCellImageView(Context context) {
        this(context, null);
    }

    public WidgetCellImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetCellImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only an attached view drops the request: the super constructor runs before drawEnabled is
     * set, and its requests must go through.
     */
    @Override
    public void requestLayout() {
        if (drawEnabled || !isAttachedToWindow()) {
            super.requestLayout();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawEnabled || !isAttachedToWindow()) {
            super.onDraw(canvas);
        }
    }
}
