package app.launcher;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.qualemex.launcher.NovaLauncher;

/**
 * An app or shortcut placed on the desktop, in the dock or in a folder: an icon that starts its
 * intent when tapped. Item type 0 is an app (the intent is the app's launcher intent), 1 a
 * shortcut another app created.
 */
public class IntentItemInfo extends ShortcutItemInfo {
    public Intent intent;
    /**
     * Made from a drawer search result dragged to the home screen.
     */
    public boolean fromSearch;

    public IntentItemInfo() {
        itemType = 0;
    }

    /**
     * A shortcut (item type 1) as an install request describes one: its intent, label, icon
     * resource and icon bitmap (either may be null) and profile. A given bitmap is the item's
     * own, so the icon cache leaves it alone.
     */
    public IntentItemInfo(final Intent intent, final CharSequence title,
                          final Intent.ShortcutIconResource iconResource, final Bitmap icon,
                          final ProfileHandle user) {
        itemType = 1;
        this.intent = intent;
        this.title = title;
        this.iconResource = iconResource;
        this.user = user;
        if (icon != null) {
            setIcon(icon);
            hasCustomBitmap = true;
        }
    }

    public IntentItemInfo(final IntentItemInfo info) {
        super(info);
        intent = info.intent == null ? null : new Intent(info.intent);
    }

    /**
     * Places an app of the drawer on the home screen, taking its label, icon and profile.
     */
    public IntentItemInfo(final AppItem app) {
        itemType = 0;
        title = app.title;
        user = app.user;
        componentName = app.componentName;
        iconBitmap = app.iconBitmap;
        intent = new Intent(app.intent);
    }

    /**
     * An app item for the component, with no label or icon yet; the model fills those in when it
     * resolves the component.
     */
    public static IntentItemInfo fromComponent(final ComponentName component) {
        final IntentItemInfo info = new IntentItemInfo();
        info.componentName = component;
        info.intent = AppItem.makeLaunchIntent(component);
        return info;
    }

    /**
     * Valid when it names a component to start, as folder contents and app items must.
     */
    public static boolean isValidIntent(final Intent intent) {
        return intent != null && intent.getComponent() != null;
    }

    /**
     * True for the plain launcher intent of an app: MAIN with only the LAUNCHER category, a
     * component and no data.
     */
    public static boolean isAppShortcut(final Intent intent) {
        return intent != null
                && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.getComponent() != null
                && intent.getCategories() != null && intent.getCategories().size() == 1
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && intent.getData() == null;
    }

    /**
     * An item without an icon of its own shows the icon of what its intent starts: an activity's
     * icon as the drawer shows it (icon pack and shape applied), a launcher action its own icon.
     */
    @Override
    public Bitmap loadIcon(final Context context, final IconProvider iconCache) {
        if (iconBitmap == null && intent != null) {
            iconBitmap = intent.getComponent() != null && LauncherAction.fromIntent(intent) == null
                    ? iconCache.getComponentIcon(intent.getComponent(), user)
                    : iconCache.getIconForIntent(intent, user);
        }
        return iconBitmap;
    }

    public boolean isShortcut() {
        return itemType == 1;
    }

    /**
     * Only drawer groups pin apps in place (see AppItem.isPinned); a home-screen item is never
     * pinned, so the quick menu may remove it from any folder.
     */
    public boolean isPinned() {
        return false;
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * Whether the app this item starts is part of the system image; false when the item names no
     * component or its package is not installed.
     */
    public boolean isSystemApp() {
        final ComponentName component = getComponentName();
        if (component == null) {
            return false;
        }
        try {
            final ApplicationInfo info = LauncherAppState.getInstance().getAppContext().getPackageManager()
                    .getApplicationInfo(component.getPackageName(), 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public ComponentName getComponentName() {
        return intent != null ? intent.getComponent() : null;
    }

    /**
     * Starts the intent from the tapped icon, so the opening animation grows out of it. A target
     * that is gone or refuses the launcher is logged and nothing opens.
     */
    @Override
    public void onActivate(final NovaLauncher launcher, final View caller) {
        if (intent == null) {
            return;
        }
        final Intent launch = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (caller != null) {
            final int[] pos = new int[2];
            caller.getLocationOnScreen(pos);
            launch.setSourceBounds(new Rect(pos[0], pos[1], pos[0] + caller.getWidth(), pos[1] + caller.getHeight()));
        }
        try {
            launcher.startActivity(launch);
        } catch (ActivityNotFoundException | SecurityException e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void addToContentValues(final ItemValues values) {
        super.addToContentValues(values);
        values.put("intent", intent);
    }
}
