package app.launcher;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds a home-screen widget's cell while the widget cannot be bound (its provider is missing or
 * still being restored). It is not the widget, so {@link LauncherAppWidgetInfo#bindView} gives it
 * no widget layout.
 */
public class PlaceholderWidgetView extends FrameLayout {
    public PlaceholderWidgetView(final Context context) {
        super(context);
    }
}
