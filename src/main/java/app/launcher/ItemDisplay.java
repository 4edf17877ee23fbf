package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Display contract for items shown in the drawer: icon, title, icon source, highlight state,
 * layout and component.
 */
public interface ItemDisplay {

    Bitmap loadIcon(Context context, IconLoader iconCache);

    boolean hasIcon();

    AppLaunchKey getIconKey();

    void setTitle(CharSequence newTitle);

    CharSequence getTitle();

    IconInfo getIconInfo();

    int getIconSource();

    void setHighlighted(boolean highlighted);

    int getLayoutId();

    boolean isPinned();

    ComponentName getComponentName();


}
