/*
 * Lets a grid bind an item's display data to an icon view and attach its long-click handler.
 */
package app.launcher;

import android.view.View;

public interface AppIconView
{

    void bindAppInfo(ItemDisplay info);

    void setOnLongClickListener(View.OnLongClickListener listener);
}
