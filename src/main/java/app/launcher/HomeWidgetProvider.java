package app.launcher;

import android.content.ComponentName;
import android.content.pm.PackageManager;

/**
 * One entry of the widget picker: a widget provider (widgetInfo) or a shortcut creator
 * (shortcutInfo); the other of the two is null. A shortcut takes one cell.
 */
public class HomeWidgetProvider {
    public final WidgetConfig widgetInfo;
    public final ShortcutEntry shortcutInfo;
    public final ComponentName component;
    public final ProfileHandle user;
    public final String label;
    public final int spanX;
    public final int spanY;

    public HomeWidgetProvider(final WidgetConfig info, final PackageManager packageManager, final ProfileHandle user) {
        this.widgetInfo = info;
        this.shortcutInfo = null;
        this.component = info.provider;
        this.user = user;
        this.label = String.valueOf(Utilities.trimLabel(info.getLabel(packageManager)));
        this.spanX = info.spanX;
        this.spanY = info.spanY;
    }

    public HomeWidgetProvider(final ShortcutEntry info) {
        this.widgetInfo = null;
        this.shortcutInfo = info;
        this.component = info.getComponentName();
        this.user = info.getUser();
        this.label = String.valueOf(Utilities.trimLabel(info.getLabel()));
        this.spanX = 1;
        this.spanY = 1;
    }

    @Override
    public String toString() {
        return "HomeWidgetProvider(" + component.flattenToShortString() + ", " + label + ")";
    }
}
