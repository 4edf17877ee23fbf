/*
 * Static catalogue of built-in widgets: it holds one quick search entry, exposes it directly and
 * as a one-element list, and finds entries by component name with a linear scan.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.ComponentName;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class NovaWidgetRegistry {
    private static final NovaWidgetInfo quickSearchInfo = new NovaWidgetInfo("quicksearchbar", R.string.preference_search_bar, R.drawable.qsb_preview_novawidget, R.drawable.launcher_shortcut_search, R.layout.novawidget_qsb, 1, 4.0F, 1.0F, 1.0F, 1.0F);

    public static final NovaWidgetInfo getQuickSearchInfo() {
        return quickSearchInfo;
    }

    private static final List<WidgetInfo> widgets = CollectionsKt.listOf(quickSearchInfo);

    public static final List<WidgetInfo> getWidgets() {
        return widgets;
    }

    /**
     * Compares each entry's freshly built ComponentName by equals; returns null when nothing
     * matches, which includes a null name.
     */
    public static final WidgetInfo findWidget(ComponentName name) {
        WidgetInfo it;
        int i = 0;
        for (int size = widgets.size(); i < size; ++i) {
            it = widgets.get(i);
            if (Intrinsics.areEqual(it.getComponent(), name)) {
                return it;
            }
        }
        return null;
    }
}
