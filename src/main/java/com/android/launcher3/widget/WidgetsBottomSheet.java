package com.android.launcher3.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.AppsCustomizePagedView;
import com.android.launcher3.DragLayer;
import com.android.launcher3.Launcher;
import com.qualemex.launcher.R;

import java.util.ArrayList;
import java.util.List;

import app.launcher.ActivityPopupRegistry;
import app.launcher.HomeWidgetProvider;
import app.launcher.IconCache;
import app.launcher.PackageUser;
import app.launcher.PendingItem;
import app.launcher.WidgetItem;
import app.launcher.WidgetPreviewCache;
import app.launcher.WidgetsRecyclerView;

/**
 * Sheet that slides up from the bottom of the launcher with widgets to pick: either one app's
 * widgets (the popup's "Widgets" entry), placed on the home screen when tapped, or every widget,
 * handed to a listener (the search bar's "Replace" entry). Tapping the title closes it.
 */
public class WidgetsBottomSheet extends LinearLayout implements ActivityPopupRegistry.DismissCallback {

    /**
     * Gets the widget the user picked, as an item still to be placed.
     */
    public interface OnWidgetPickedListener {
        void onWidgetPicked(PendingItem addInfo);
    }

    public WidgetsBottomSheet(final Context context) {
        this(context, null);
    }

    public WidgetsBottomSheet(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
    }

    /**
     * Shows the widgets and shortcut makers of the item's app in the widget list, with their
     * previews: a tap gives the hint to hold, a long press drags the entry to the home screen.
     */
    public void populateAndShow(final IconCache item) {
        final Launcher launcher = Launcher.getLauncher(getContext());
        final List<HomeWidgetProvider> providers = launcher.getWidgetsForPackageUser(PackageUser.fromComponentItem(item));
        final CharSequence title = item.getTitle() != null ? item.getTitle()
                : getContext().getString(R.string.widget_button_text);
        populate(title, new ArrayList<HomeWidgetProvider>(), null);
        final AppsCustomizePagedView drawer = launcher.appsView;
        // The drawer's widget columns, over the width of the screen: the drawer itself is hidden.
        final int[] cells = drawer.getWidgetCellDimensions();
        final int cellSize = getResources().getDisplayMetrics().widthPixels / cells[0];
        final WidgetsRecyclerView list = (WidgetsRecyclerView) new WidgetPreviewCache(cells[0], cells[1])
                .createPreviewView(drawer);
        list.setCellSize(cellSize, cellSize);
        list.addWidgets(providers);
        list.setPagedView(drawer);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 2 * cellSize));
        open(launcher);
    }

    /**
     * Shows every widget the model knows; the one tapped goes to the listener.
     */
    public void showAllWidgets(final OnWidgetPickedListener listener) {
        final Launcher launcher = Launcher.getLauncher(getContext());
        final List<HomeWidgetProvider> providers = widgetsOnly(launcher.appsView.widgets);
        populate(getContext().getString(R.string.widget_button_text), providers, new Pick() {
            @Override
            public void pick(final HomeWidgetProvider provider) {
                listener.onWidgetPicked(new WidgetItem(provider.widgetInfo));
            }
        });
        open(launcher);
    }

    /**
     * Takes the sheet off the launcher again.
     */
    public void close() {
        ActivityPopupRegistry.unregister(getContext(), this);
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    public void onDismiss() {
        close();
    }

    private interface Pick {
        void pick(HomeWidgetProvider provider);
    }

    /**
     * Shortcut creators share the model's list; a widget's replacement is a widget only.
     */
    private static List<HomeWidgetProvider> widgetsOnly(final List<HomeWidgetProvider> all) {
        final List<HomeWidgetProvider> widgets = new ArrayList<>();
        if (all != null) {
            for (HomeWidgetProvider provider : all) {
                if (provider.widgetInfo != null) {
                    widgets.add(provider);
                }
            }
        }
        return widgets;
    }

    private void populate(final CharSequence title, final List<HomeWidgetProvider> providers, final Pick pick) {
        removeAllViews();
        final int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));

        final TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                close();
            }
        });
        addView(titleView);

        for (final HomeWidgetProvider provider : providers) {
            final TextView row = new TextView(getContext());
            row.setText(provider.label + "  " + getContext().getString(R.string.widget_dims_format,
                    provider.spanX, provider.spanY));
            row.setTextColor(Color.DKGRAY);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    close();
                    pick.pick(provider);
                }
            });
            addView(row);
        }
    }

    /**
     * Lays the sheet over the bottom of the launcher and slides it up from there.
     */
    private void open(final Launcher launcher) {
        close();
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        final DragLayer dragLayer = launcher.getDragLayer();
        setPadding(0, 0, 0, DragLayer.bottomInset);
        dragLayer.addView(this, lp);
        // Like the popups, the sheet goes once a drag begun in it moves.
        ActivityPopupRegistry.register(launcher, this);
        setTranslationY(getResources().getDisplayMetrics().heightPixels);
        animate().translationY(0).setDuration(200).start();
    }
}
