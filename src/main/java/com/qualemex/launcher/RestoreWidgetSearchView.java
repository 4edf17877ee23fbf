/*
 * Widget search view in which taps and long presses on widget cells send that widget's provider to
 * the launcher for adding. Clicks on any other view fall back to the parent's handling. It
 * registers itself as the recycler view's touch callback when the content view is created, turns
 * off strict widget filtering, and leaves both preview hooks empty.
 */
package com.qualemex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.WidgetCell;

import app.launcher.HomeWidgetProvider;
import app.launcher.WidgetsRecyclerView;

/**
 * A widget search view that hands a clicked or long-pressed widget straight to the launcher.
 */
public class RestoreWidgetSearchView extends WidgetSearchView implements View.OnClickListener, View.OnLongClickListener {

    public RestoreWidgetSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ViewGroup createContentView() {
        // The cast throws unless the parent's content view is a WidgetsRecyclerView.
        WidgetsRecyclerView rv = (WidgetsRecyclerView) super.createContentView();
        rv.setTouchCallback(this);
        return rv;
    }

    @Override
    protected void onPreviewShown() {

    }

    @Override
    protected void onPreviewHidden() {

    }

    @Override
    protected boolean isStrictWidgetFilter() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof WidgetCell) {
            addWidgetFromCell((WidgetCell) v);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v instanceof WidgetCell) {
            addWidgetFromCell((WidgetCell) v);
            // Returning true consumes the long press on a cell. Other views return false, so their
            // default handling runs.
            return true;
        } else {
            return false;
        }
    }

    private void addWidgetFromCell(WidgetCell cell) {
        // The cell's tag is cast to HomeWidgetProvider. Only its provider component is passed on.
        HomeWidgetProvider data = (HomeWidgetProvider) cell.getTag();
        NovaLauncher.getInstance().addWidgetProvider(data.widgetInfo.provider);
    }
}
