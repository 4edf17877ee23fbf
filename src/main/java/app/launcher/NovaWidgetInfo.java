/*
 * Immutable description of a widget built into the launcher package. The ten constructor arguments
 * are stored as given and handed back through the WidgetInfo getters, the label is resolved from a
 * string resource per call, and the component name is built from the widget name under the
 * launcher's novawidget subpackage.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;

public final class NovaWidgetInfo implements WidgetInfo {
    /**
     * Class-name suffix that getComponent appends to the novawidget package name.
     */
    private final String widgetName;
    private final int labelRes;
    private final int previewRes;
    private final int iconRes;
    private final int layoutRes;
    private final int spanCount;
    private final float minWidth;
    private final float minHeight;
    private final float maxWidth;
    private final float maxHeight;

    @Override
    public String getLabel(final Context context) {
        // Looks the label up through the given context on every call, so it follows that context's
        // resources and locale.
        return context.getString(this.labelRes);
    }

    @Override
    public int getId() {
        // Returns the third constructor argument, previewRes; each getter below likewise returns
        // one stored argument with no conversion.
        return this.previewRes;
    }

    @Override
    public int getMinWidth() {
        return this.iconRes;
    }

    @Override
    public int getSpanX() {
        return this.layoutRes;
    }

    @Override
    public float getDensity() {
        // Returns the minWidth argument; for the quick search entry in NovaWidgetRegistry this is
        // 4.0, and getHeightScale gives 1.0.
        return this.minWidth;
    }

    @Override
    public float getHeightScale() {
        return this.minHeight;
    }

    @Override
    public int getMinHeight() {
        return this.spanCount;
    }

    @Override
    public float getWidthScale() {
        return this.maxWidth;
    }

    @Override
    public float getPaddingScale() {
        return this.maxHeight;
    }

    public NovaWidgetInfo(final String widgetName, final int labelRes, final int previewRes, final int iconRes, final int layoutRes, final int spanCount, final float minWidth, final float minHeight, final float maxWidth, final float maxHeight) {
        this.widgetName = widgetName;
        this.labelRes = labelRes;
        this.previewRes = previewRes;
        this.iconRes = iconRes;
        this.layoutRes = layoutRes;
        this.spanCount = spanCount;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public ComponentName getComponent() {
        // Builds a new ComponentName on each call; with widgetName "quicksearchbar" the class is
        // the novawidget package plus ".quicksearchbar", which NovaWidgetRegistry.findWidget
        // compares against.
        return new ComponentName("com.qualemex.launcher", "com.qualemex.launcher.novawidget." + this.widgetName);
    }
}
