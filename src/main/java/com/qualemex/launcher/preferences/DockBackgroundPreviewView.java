/*
 * Previews the dock background in preferences. When insets arrive, the view sizes itself to the
 * dock height plus the bottom inset and pads that inset away. It then forwards the insets to a
 * listener and keeps the background shape's bottom edge above the inset strip.
 */
package com.qualemex.launcher.preferences;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.launcher.LauncherAppState;
import app.launcher.CircularReveal;
import app.launcher.DynamicGrid;
import app.launcher.ShapeStyle;

public class DockBackgroundPreviewView extends View implements CircularReveal {
    private CircularReveal listener;
    private Rect insets = new Rect();

    public DockBackgroundPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setInsets(Rect is) {
        DynamicGrid grid = LauncherAppState.getInstance().getGridHolder().getGrid();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.height = grid.dockHeight + is.bottom;
        lp.bottomMargin = 0;
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), is.bottom);
        setLayoutParams(lp);

        // The listener must already be set through setInstettableListener, because it is called
        // here without a check.
        listener.setInsets(is);

        insets.set(is);
        ShapeStyle style = (ShapeStyle) this.getBackground();
        // The measured height may still be the old value until the new layout params take effect.
        // onSizeChanged repeats this with the real height: a dock of 200px and an inset of 48px
        // give a height of 248 and a bottom inset of 200.
        style.setBottomInset(this.getMeasuredHeight() - insets.bottom);
    }

    public void setInstettableListener(CircularReveal listener) {
        this.listener = listener;
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        ShapeStyle style = (ShapeStyle) this.getBackground();

        style.setBottomInset(h - insets.bottom);
    }
}
