package app.launcher;

import android.content.ComponentName;

/**
 * Decides which apps and widget providers the launcher offers. The model drops apps the filter
 * rejects while it loads.
 */
public abstract class WidgetFilter {

    public abstract boolean isAllowedComponent(ComponentName key);

    public abstract boolean isValidWidget(ComponentName key);

    public abstract boolean isHuaweiWeather(ComponentName componentName);
}
