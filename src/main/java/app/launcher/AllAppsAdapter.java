package app.launcher;

import com.qualemex.launcher.R;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.SimpleFastScrollRecyclerView;

import java.util.List;

/**
 * Shows the items of a LineLayout in the scrolling drawer page: each app and predicted app as a
 * drawer icon, each line break as an empty full-width cell. The page's touch, click and long-click
 * listeners go to every icon, so a tap starts the app and a long press drags it.
 */
public class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.ViewHolder>
        implements SimpleFastScrollRecyclerView.SectionNameProvider {

    /** Holds one icon, or the empty view of a line break. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final LineLayout apps;
    private final View.OnTouchListener touchListener;
    private final View.OnClickListener iconClickListener;
    private final View.OnLongClickListener iconLongClickListener;
    private final GridLayoutManager layoutManager;
    private final RecyclerView.ItemDecoration itemDecoration;
    /** Icons per line; the prediction line holds the same. */
    public int numColumns = 1;

    public AllAppsAdapter(Launcher launcher, LineLayout apps, View.OnTouchListener touchListener,
                          View.OnClickListener iconClickListener,
                          View.OnLongClickListener iconLongClickListener) {
        this.apps = apps;
        this.touchListener = touchListener;
        this.iconClickListener = iconClickListener;
        this.iconLongClickListener = iconLongClickListener;
        layoutManager = new GridLayoutManager(launcher, numColumns, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                final List<LineLayout.Item> items = AllAppsAdapter.this.apps.getItems();
                if (position >= 0 && position < items.size()
                        && items.get(position).type == LineLayout.TYPE_LINE_BREAK) {
                    return numColumns;
                }
                return 1;
            }
        });
        itemDecoration = new PredictionLineDecoration(
                launcher.getResources().getDimensionPixelSize(R.dimen.all_apps_prediction_icon_bottom_padding));
    }

    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** Keeps the prediction line apart from the list below it. */
    public RecyclerView.ItemDecoration getItemDecoration() {
        return itemDecoration;
    }

    public void setNumColumns(int columns) {
        numColumns = Math.max(1, columns);
        layoutManager.setSpanCount(numColumns);
        notifyDataSetChanged();
    }

    /** Apps and predicted apps on the page: the cells that hold an icon. */
    public int getCellCount() {
        return apps.getAppCount();
    }

    /** The letter the fast scroller shows while the thumb is over the item. */
    @Override
    public String getSectionName(int position) {
        return apps.getSectionName(position);
    }

    @Override
    public int getItemCount() {
        return apps.getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        return apps.getItems().get(position).type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LineLayout.TYPE_LINE_BREAK) {
            final View empty = new View(parent.getContext());
            empty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new ViewHolder(empty);
        }
        final BubbleTextView icon = new BubbleTextView(parent.getContext());
        final CellIconSpecs specs = LauncherAppState.getInstance().getGridHolder().getGrid().drawerIconSpecs;
        icon.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                specs.cellHeightPx > 0 ? specs.cellHeightPx : ViewGroup.LayoutParams.WRAP_CONTENT));
        icon.applyIconSpecs(specs);
        icon.setOnTouchListener(touchListener);
        icon.setOnClickListener(iconClickListener);
        icon.setOnLongClickListener(iconLongClickListener);
        return new ViewHolder(icon);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LineLayout.Item item = apps.getItems().get(position);
        if (item.info != null && holder.itemView instanceof BubbleTextView) {
            final BubbleTextView icon = (BubbleTextView) holder.itemView;
            icon.resetState();
            icon.applyFromShortcutInfo(item.info);
        }
    }

    /** Adds space below the prediction line, the footer the page allows for when measuring. */
    private final class PredictionLineDecoration extends RecyclerView.ItemDecoration {
        private final int bottomPadding;

        PredictionLineDecoration(int bottomPadding) {
            this.bottomPadding = bottomPadding;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final int position = parent.getChildAdapterPosition(view);
            final List<LineLayout.Item> items = apps.getItems();
            if (position >= 0 && position < items.size()
                    && items.get(position).type == LineLayout.TYPE_PREDICTION) {
                outRect.bottom = bottomPadding;
            }
        }
    }
}
