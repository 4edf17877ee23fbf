package app.launcher;

import android.content.ComponentName;

/**
 * Whether an item's popup may offer the widgets of its app: only apps name the package whose
 * widgets are meant.
 */
public final class WidgetSupport {
    private WidgetSupport() {
    }

    /**
     * True for an app, on the home screen or in the drawer, with a component; its package and user select the widgets.
     */
    public static boolean canShowWidgets(final IconCache item) {
        if (!(item instanceof IntentItemInfo || item instanceof AppItem)) {
            return false;
        }
        final ComponentName component = item.getComponentName();
        return component != null;
    }
}
