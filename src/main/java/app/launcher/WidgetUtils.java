package app.launcher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.view.View;

/**
 * Reads what a widget's provider declares about the widget shown in a view, for the quick menu
 * that decides whether to offer a resize.
 */
public final class WidgetUtils {
    private WidgetUtils() {
    }

    /**
     * The resize directions the provider allows (AppWidgetProviderInfo.RESIZE_* bits); 0 when the
     * view shows no widget or its provider is unknown.
     */
    public static int getResizeMode(final View view) {
        if (!(view instanceof AppWidgetHostView)) {
            return 0;
        }
        final AppWidgetProviderInfo info = ((AppWidgetHostView) view).getAppWidgetInfo();
        return info != null ? info.resizeMode : 0;
    }
}
