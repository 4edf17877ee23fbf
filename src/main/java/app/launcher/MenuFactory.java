package app.launcher;

import android.content.Context;
import android.os.Build;
import android.support.v4.internal.view.SupportMenu;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v7.view.menu.MenuWrapperFactory;
import android.view.Menu;
import android.view.MenuItem;

public final class MenuFactory {
    public static Menu createMenu(Context context, SupportMenu model) {
        return MenuWrapperFactory.wrapSupportMenu(context, model);
    }

    public static MenuItem createMenuItem(Context context, SupportMenuItem model) {
        // API 16 and above get MenuItemImpl. Older releases get LegacyMenuItemImpl.
        return MenuWrapperFactory.wrapSupportMenuItem(context, model);
    }
}
