/*
 * Describes an entry the app drawer shows: its icon and icon key, title, layout, highlight and pin
 * state, and the components and intent used to launch or open it. FolderItem implements it for
 * folders.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public interface ItemDisplay {

    Bitmap loadIcon(Context context, IconProvider iconCache);

    boolean hasIcon();

    AppLaunchKey getIconKey();

    void setTitle(CharSequence newTitle);

    CharSequence getTitle();

    ProfileHandle getIconInfo();

    int getIconSource();

    void setHighlighted(boolean highlighted);

    int getLayoutId();

    boolean isPinned();

    ComponentName getComponentName();

    ComponentName getLaunchComponent();

    Intent getOpenIntent();


}
