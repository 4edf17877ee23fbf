package app.launcher;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.launcher3.CellLayout;
import com.qualemex.launcher.NovaLauncher;
import com.qualemex.launcher.R;

/**
 * Resizes a widget of the home screen from the quick menu: the user picks its width and height
 * in cells, up to the edge of the page; the widget takes them when those cells are free of other
 * items, and the new size is stored with the item.
 */
public final class WidgetResizer {
    private final NovaLauncher launcher;

    public WidgetResizer(final NovaLauncher launcher) {
        this.launcher = launcher;
    }

    /**
     * Shows the size picker for the widget view, which sits in the given page.
     */
    public void startResize(final IconCache item, final PositionProvider view, final CellLayout layout) {
        final View widget = (View) view;
        final NumberPicker columns = newPicker(Math.max(1, layout.getCountH() - item.cellX), item.spanX);
        final NumberPicker rows = newPicker(Math.max(1, layout.getCountV() - item.cellY), item.spanY);
        final LinearLayout content = new LinearLayout(launcher);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        content.addView(columns);
        content.addView(rows);
        new MaterialDialog.Builder(launcher)
                .title(R.string.quickmenu_resize)
                .customView(content, false)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, final DialogAction which) {
                        resize(item, widget, layout, columns.getValue(), rows.getValue());
                    }
                })
                .show();
    }

    private NumberPicker newPicker(final int max, final int value) {
        final NumberPicker picker = new NumberPicker(launcher);
        picker.setMinValue(1);
        picker.setMaxValue(max);
        picker.setValue(Math.max(1, Math.min(max, value)));
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    /**
     * The widget's own cells are freed while the new span is checked, so it may grow over them.
     * A size in dp that the widget had overrides its span, so it is dropped for the new span.
     */
    private void resize(final IconCache item, final View widget, final CellLayout layout, final int spanX, final int spanY) {
        layout.markCellsForView(widget, false);
        if (layout.isRegionVacant(item.cellX, item.cellY, spanX, spanY)) {
            item.spanX = spanX;
            item.spanY = spanY;
            item.widthDp = -1;
            item.heightDp = -1;
            if (widget.getLayoutParams() instanceof CellLayout.LayoutParams) {
                final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) widget.getLayoutParams();
                lp.cellHSpan = spanX;
                lp.cellVSpan = spanY;
            }
            widget.requestLayout();
            launcher.getModel().updateItem(item);
        } else {
            Toast.makeText(launcher, R.string.out_of_space, Toast.LENGTH_SHORT).show();
        }
        layout.markCellsForView(widget, true);
    }
}
