package app.launcher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;

import com.android.launcher3.Launcher;

/**
 * Tells a placed widget the size it was given on the home screen, so that its provider can pick
 * a layout for that size. The size is the one saved with the item (widthDp, heightDp); -1 means
 * it was never measured, and the widget then keeps the options the system gave it.
 */
public final class WidgetSizing {
    private WidgetSizing() {
    }

    public static void applyPosition(final PositionProvider view, final Launcher launcher, final int widthDp, final int heightDp) {
        if (widthDp < 0 || heightDp < 0) {
            return;
        }
        // Built-in widgets such as the search bar are plain views that size themselves from
        // their layout; only a hosted app widget has a provider to tell.
        if (view instanceof AppWidgetHostView) {
            final Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, widthDp);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heightDp);
            try {
                ((AppWidgetHostView) view).updateAppWidgetOptions(options);
            } catch (RuntimeException e) {
                // The widget id may already be gone from the system; the widget then keeps its
                // old layout.
                ErrorLogger.log(e);
            }
        }
    }
}
