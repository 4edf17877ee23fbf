/*
 * Read-only description of a widget: provider component, id, density, horizontal span, minimum
 * size, scale factors and label.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;

public interface WidgetInfo {

    ComponentName getComponent();

    int getId();

    float getDensity();

    int getSpanX();

    int getMinWidth();

    int getMinHeight();

    float getWidthScale();

    float getHeightScale();

    float getPaddingScale();

    String getLabel(Context context);
}
