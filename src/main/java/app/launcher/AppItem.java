package app.launcher;

import com.qualemex.launcher.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.view.View;

import com.qualemex.launcher.NovaLauncher;

import java.util.HashMap;

/**
 * One launchable activity of an installed app, as the app drawer lists it. The model builds one
 * per activity that LauncherApps reports and fills its icon through the icon cache.
 */
public class AppItem extends ShortcutItemInfo implements ItemDisplay {
    public Intent intent;
    public long firstInstallTime;
    public long lastUpdateTime;
    /**
     * The app's ApplicationInfo flags, which tell system apps from user-installed ones.
     */
    public int appFlags;
    public boolean highlighted;
    /**
     * When the app was last launched (ms since the epoch) and how many launches were counted. The
     * drawer search puts recent and frequent apps first by them (SearchUtils.itemComparator).
     */
    public long lastUsed;
    public int useCount;

    private AppLaunchKey iconKey;

    /**
     * The flags of the entry this item was rebuilt from in the stored app list (bit 1: the entry
     * is a user alias, bit 2: it needs a refresh).
     */
    public int storedFlags;
    /**
     * Set when the user fixed this item's icon, so a missing stored icon does not mark it dirty.
     */
    public boolean iconLocked;
    /**
     * The item differs from what is stored and has to be written back.
     */
    public boolean dirty;

    public AppItem() {
        itemType = 0;
    }

    /**
     * Builds the item of one activity, with label and icon from the icon cache (labelCache may be
     * null). removable tells whether the activity's profile can be removed; the item is the same
     * either way, the profile's own badge coming from the icon cache.
     */
    public AppItem(final Context context, final AppInfoSource info, final IconProvider iconCache,
                   final HashMap<Object, CharSequence> labelCache, final boolean removable) {
        itemType = 0;
        componentName = info.getComponentName();
        user = info.getFailure();
        firstInstallTime = info.getFirstInstallTime();
        lastUpdateTime = info.getLastUpdateTime();
        appFlags = info.getApplicationInfo().flags;
        intent = makeLaunchIntent(componentName);
        iconCache.fillItemWithMap(this, info, labelCache);
    }

    public void setFlag(final int flag) {
        flags |= flag;
    }

    public void clearFlag(final int flag) {
        flags &= ~flag;
    }

    /**
     * The label and component come from the activity; the intent is the one the system launcher
     * would send for it.
     */
    public AppItem(final LauncherActivityInfo info, final long lastUpdateTime) {
        itemType = 0;
        componentName = info.getComponentName();
        user = ProfileHandle.of(info.getUser());
        title = info.getLabel();
        contentDescription = title;
        firstInstallTime = info.getFirstInstallTime();
        this.lastUpdateTime = lastUpdateTime;
        appFlags = info.getApplicationInfo().flags;
        intent = makeLaunchIntent(componentName);
    }

    public static Intent makeLaunchIntent(final ComponentName componentName) {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    @Override
    public Bitmap loadIcon(final Context context, final IconProvider iconCache) {
        if (iconBitmap == null) {
            iconBitmap = iconCache.getComponentIcon(componentName, user);
        }
        return iconBitmap;
    }

    /** A tap in the drawer starts the app. */
    @Override
    public void onActivate(final NovaLauncher launcher, final View caller) {
        launcher.startActivitySafely(caller, intent, String.valueOf(title));
    }

    @Override
    public boolean hasIcon() {
        return iconBitmap != null;
    }

    /** A suspended app cannot be started, so its icon is drawn greyed out. */
    public BitmapIconDrawable.IconState getIconState() {
        return (appFlags & ApplicationInfo.FLAG_SUSPENDED) != 0
                ? BitmapIconDrawable.IconState.DISABLED
                : BitmapIconDrawable.IconState.NORMAL;
    }

    @Override
    public AppLaunchKey getIconKey() {
        if (iconKey == null) {
            iconKey = new AppLaunchKey(componentName, user);
        }
        return iconKey;
    }

    @Override
    public void setTitle(final CharSequence newTitle) {
        title = newTitle;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public ProfileHandle getIconInfo() {
        return user;
    }

    /**
     * 0: the icon comes from the app itself, never from a custom bitmap.
     */
    @Override
    public int getIconSource() {
        return 0;
    }

    @Override
    public void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public int getLayoutId() {
        return R.layout.all_apps_icon;
    }

    /**
     * An app in the drawer is always there while it is installed, so it is never pinned in place.
     */
    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public ComponentName getComponentName() {
        return componentName;
    }

    @Override
    public ComponentName getLaunchComponent() {
        return componentName;
    }

    @Override
    public Intent getOpenIntent() {
        return intent;
    }
}
