package app.launcher;

import android.content.Context;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;

public final class MenuFactory {
    public static Menu createMenu(Context context, MenuModel model) {
        return new MenuImpl(context, model);
    }

    public static MenuItem createMenuItem(Context context, MenuItemModel model) {
        // API 16 and above get MenuItemImpl. Older releases get LegacyMenuItemImpl.
        return Build.VERSION.SDK_INT >= 16 ? new MenuItemImpl(context, model) : new LegacyMenuItemImpl(context, model);
    }
}
