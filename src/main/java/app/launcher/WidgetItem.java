/*
 * Builds a PendingItem for a widget from a WidgetConfig, copying provider, user, preview image,
 * icon and span limits. The item type is chosen by the config's custom flag. options starts as
 * null and hostView is left unset.
 */
package app.launcher;

import android.os.Bundle;

public class WidgetItem
        extends PendingItem
{
    public Bundle options = null;
    public WidgetConfig config;
    public LauncherWidgetHostView hostView;
    int icon;
    public int previewImage;

    public WidgetItem(WidgetConfig config)
    {
        this.itemType = 4;
        this.config = config;
        // custom widgets are stored with their own item type
        if (config.isCustomWidget)
        {
            // Otherwise type 4 is stored; the branch overrides the assignment made just before it
            // in both cases.
            this.itemType = 1002;
        }
        else
        {
            this.itemType = 4;
        }
        this.icon = config.icon;
        this.user = config.getUser();
        this.componentName = config.provider;
        this.previewImage = config.previewImage;
        this.icon = config.icon;
        this.spanX = config.spanX;
        this.spanY = config.spanY;
        this.minSpanX = config.minSpanX;
        this.minSpanY = config.minSpanY;
    }

    /**
     * Prints "Widget: " followed by the provider's short component name.
     */
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("Widget: ");
        builder.append(this.componentName.toShortString());
        return builder.toString();
    }
}
