/*
 * Keeps the launcher's in-memory item lists in step with installed packages and a stored groups
 * table. activeItems holds the items present now, and knownItems keeps every item added since the
 * last clear, so removed items can still be looked up. removedItems and updatedItems collect
 * changes for callers to read, and only clear() empties them. updatePackage and bindPackage fetch
 * a package's launchable activities for one profile and reconcile them with the lists, using
 * IconProvider for icons. Every addition goes through addItem, which drops items the filter
 * rejects and items whose component and profile are already active.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.android.launcher3.LauncherModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ItemSyncer {

    /**
     * Items present now; removePackage, bindPackage and removeItem move entries from here into
     * removedItems.
     */
    public ArrayList<ItemDisplay> activeItems = new ArrayList<ItemDisplay>(42);
    /**
     * Grows in step with activeItems in addItem but is emptied only by clear(), so it still holds
     * items that were later removed from activeItems.
     */
    public ArrayList<ItemDisplay> knownItems = new ArrayList<ItemDisplay>(42);
    /**
     * Change buffers that grow across calls; clear() is the only method here that empties them.
     */
    public ArrayList<ItemDisplay> removedItems = new ArrayList<ItemDisplay>();
    public ArrayList<ItemDisplay> updatedItems = new ArrayList<ItemDisplay>();
    private IconProvider iconCache;
    private WidgetFilter filter;

    public ItemSyncer(IconProvider iconCache, WidgetFilter filter) {
        this.iconCache = iconCache;
        this.filter = filter;
    }

    /**
     * Items are identified by component name plus the profile returned by getIconInfo().
     */
    public void addItem(ItemDisplay item) {
        if (filter != null && !filter.isAllowedComponent(item.getComponentName())) return;
        ItemDisplay activeItem = find(activeItems, item.getComponentName(), item.getIconInfo());
        if (activeItem != null) {
            if (activeItem instanceof AppItem) {
                AppItem appItem = (AppItem) activeItem;
                AppItem newItem = (AppItem) item;
                // Only a change in appFlags counts as an update, and flag 16 is then set from bit
                // 0x40000. For example, appFlags 0x40001 sets flag 16, while 0x00001 clears it.
                // The existing object is changed in place and queued in updatedItems.
                if (appItem.appFlags != newItem.appFlags) {
                    appItem.appFlags = newItem.appFlags;
                    if ((appItem.appFlags & 0x40000) != 0) {
                        appItem.setFlag(16);
                    } else {
                        appItem.clearFlag(16);
                    }
                    updatedItems.add(appItem);
                }
            }
            // A matching active item always ends the call, so a component is never listed twice
            // for the same profile, even when nothing changed.
            return;
        }
        activeItems.add(item);
        knownItems.add(item);
    }

    public void clear() {
        activeItems.clear();
        knownItems.clear();
        removedItems.clear();
        updatedItems.clear();
    }

    /**
     * For each activity in the package, reads the first stored row for that component and decides
     * whether to rebuild the item's icon and label from it or to add a default item marked dirty.
     */
    public void updatePackage(Context context, String packageName, ProfileHandle componentId) {
        boolean removable = UserProfileManager.getInstance(context).isRemovable(componentId);

        List<AppInfoSource> activities = LauncherAppsHelper.getInstance(context)
                .getActivityList(packageName, componentId);
        // With no activities the method returns at once and leaves every list as it was.
        if (activities.size() <= 0) return;

        ContentResolver resolver = context.getContentResolver();
        for (AppInfoSource info : activities) {
            AppItem added = null;
            ComponentName key = info.getComponentName();

            // Stays -1 for the default profile. Other profiles put their serial number
            // (getLastModified) into the query URI.
            long lastUpdateTime = -1;
            if (!ProfileHandle.current().equals(componentId)) {
                lastUpdateTime = UserProfileManager.getInstance(context).getLastModified(componentId);
            }

            // The URI combines the component's short flattened name with lastUpdateTime, which is
            // -1 or the profile serial.
            Cursor c = resolver.query(GroupContract.Groups.buildUri(key.flattenToShortString(), lastUpdateTime, false),
                    null, null, null, null);
            if (c != null) {
                // Only the first row is read, and an empty cursor leads to the default dirty item.
                if (c.moveToNext()) {
                    final int titleIndex = c.getColumnIndexOrThrow("title");
                    final int iconIndex = c.getColumnIndexOrThrow("icon");
                    final int lastUpdateTimeIndex = c.getColumnIndexOrThrow("lastUpdateTime");
                    final int flagsIndex = c.getColumnIndexOrThrow("flags");

                    int flags = c.getInt(flagsIndex);
                    long entryLastUpdateTime = c.getLong(lastUpdateTimeIndex);
                    // Bit 2 of the stored flags means the entry needs a refresh and bit 1 means a
                    // user alias. For example, flags 3 sets both.
                    boolean needsRefresh = (flags & 2) != 0;
                    boolean isUserAlias = (flags & 1) != 0;
                    boolean isCached = iconCache.contains(key);

                    // The row is trusted only when it needs a refresh, is a user alias, or has a
                    // timestamp equal to the activity's first install time while the icon is not
                    // yet cached. Any other case invalidates the cache entry.
                    if (needsRefresh || isUserAlias || (entryLastUpdateTime == info.getFirstInstallTime() && !isCached)) {

                        String label = c.getString(titleIndex);
                        // A stored title equal to the class name is treated as stale; the entry is dropped
                        if (label != null && label.equals(key.getClassName())) {
                            iconCache.invalidateEntryFlags(key, info.getFailure(), false);
                            // Closed here because continue skips the close below, so the default
                            // dirty item is added here as well.
                            c.close();
                            added = new AppItem(context, info, iconCache, null, removable);
                            added.dirty = true;
                            addItem(added);
                            continue;
                        }
                        Bitmap icon = null;
                        boolean hasStoredIcon;
                        // A cached icon that is not an alias skips the lookup. Otherwise the
                        // cached bitmap is tried first, and hasStoredIcon then reflects whether
                        // the row's icon column is non-null. Failing that, the icon is decoded
                        // from the cursor and counts as stored when decoding succeeds.
                        if (isCached && !isUserAlias) {
                            hasStoredIcon = false;
                        } else {
                            icon = iconCache.getCachedBitmap(key, componentId);
                            if (icon != null) {
                                hasStoredIcon = !c.isNull(iconIndex);
                            } else {
                                icon = LauncherModel.getIconFromCursor(c, iconIndex, context);
                                hasStoredIcon = icon != null;
                            }
                        }

                        // With no icon and no refresh flag, added stays null, so the fallback
                        // below adds a default dirty item.
                        if (icon == null && !needsRefresh) {
                            iconCache.invalidateEntryFlags(key, info.getFailure(), false);
                        } else {
                            iconCache.storeComponentEntry(key, componentId, icon, label, isUserAlias, needsRefresh);
                            added = new AppItem(context, info, iconCache, null, removable);
                            added.storedFlags = flags;
                            // The item is dirty when it has no cached or stored icon, its icon is
                            // not locked, and its package differs from the package name written
                            // here.
                            boolean markDirty = !isCached
                                && !hasStoredIcon
                                && !added.iconLocked
                                && !"com.qualemex.launcher".equals(key.getPackageName());
                            // Flag 16 is made to match info.isFlagBitSet(), and any change forces the
                            // item dirty.
                            if (info != null && info.isFlagBitSet() != added.hasFlag(16)) {
                                if (info.isFlagBitSet()) {
                                    added.setFlag(16);
                                } else {
                                    added.clearFlag(16);
                                }
                                markDirty = true;
                            }
                            if (markDirty) {
                                added.dirty = true;
                            }
                        }
                    } else {
                        iconCache.invalidateEntryFlags(key, info.getFailure(), false);
                    }
                }
                // Reached on every path except the stale-title branch, which closes the cursor
                // itself.
                c.close();
            }
            // Covers a null or empty cursor, a rejected row and a missing icon: each ends with a
            // default item marked dirty.
            if (added == null) {
                added = new AppItem(context, info, iconCache, null, removable);
                added.dirty = true;
            }
            addItem(added);
        }
    }

    /**
     * Walks backwards so that remove(i) does not shift entries that are still to be visited.
     * knownItems is left untouched.
     */
    public void removePackage(String packageName, ProfileHandle componentId, boolean removeFromCache) {
        List<ItemDisplay> list = activeItems;
        for (int i = list.size() - 1; i >= 0; i--) {
            ItemDisplay item = list.get(i);
            ComponentName componentName = item.getComponentName();
            if (!item.getIconInfo().equals(componentId)
                || !packageName.equals(componentName.getPackageName())) {
                continue;
            }
            removedItems.add(item);
            list.remove(i);
        }
        if (removeFromCache) {
            iconCache.invalidatePackage(packageName, componentId);
        }
    }

    /**
     * Copies, without removing, the active items of the given profile whose package is in the set.
     * Each icon is loaded synchronously before the item is appended to out, which is not cleared
     * first.
     */
    public void drainPackages(HashSet<String> packages,
                              ProfileHandle componentId,
                              ArrayList<ItemDisplay> out) {
        for (ItemDisplay item : activeItems) {
            if (!item.getIconInfo().equals(componentId)) continue;
            String pkg = item.getComponentName().getPackageName();
            if (!packages.contains(pkg)) continue;
            iconCache.loadSynchronously(item);
            out.add(item);
        }
    }

    /**
     * The package's cache entries are dropped before reconciling, so matched items are refilled
     * through updateItemFromCache and fillItemWithMap below.
     */
    public void bindPackage(Context context, String packageName, ProfileHandle componentId) {
        boolean removable = UserProfileManager.getInstance(context).isRemovable(componentId);
        iconCache.removePackage(packageName);

        List<AppInfoSource> activities = LauncherAppsHelper.getInstance(context)
                .getActivityList(packageName, componentId);
        // remove activities
        if (activities.size() > 0) {
            // Removes active items of this package and profile whose component is no longer among
            // the activities, and invalidates their cache entries. Each item is checked against
            // the whole activity list.
            for (int i = activeItems.size() - 1; i >= 0; i--) {
                ItemDisplay item = activeItems.get(i);
                ComponentName componentName = item.getComponentName();
                if (!componentId.equals(item.getIconInfo())) continue;
                if (!packageName.equals(componentName.getPackageName())) continue;
                boolean removed = true;
                for (AppInfoSource info : activities) {
                    if (info.getComponentName().equals(componentName)) {
                        removed = false;
                        break;
                    }
                }
                if (removed) {
                    removedItems.add(item);
                    iconCache.invalidateEntry(componentName, componentId);
                    activeItems.remove(i);
                }
            }

            // update new activities
            final int n = activities.size();
            // Each activity is matched to an active item by profile, package and class name. An
            // unmatched activity becomes a new AppItem through addItem, where the filter can still
            // reject it.
            for (int i=0; i<n; i++) {
                AppInfoSource info = activities.get(i);
                String pn = info.getComponentName().getPackageName();
                String cn = info.getComponentName().getClassName();
                ItemDisplay add = null;
                for (ItemDisplay item : activeItems) {
                    ComponentName componentName = item.getComponentName();
                    if (!componentId.equals(item.getIconInfo())) continue;
                    if (!pn.equals(componentName.getPackageName())) continue;
                    if (!cn.equals(componentName.getClassName())) continue;
                    add = item;
                    break;
                }
                if (add == null) {
                    add = new AppItem(context, info, iconCache, null, removable);
                    addItem(add);
                } else {
                    if (add instanceof AppItem) {
                        AppItem appItem = (AppItem) add;
                        // oldTime and currentTime are read but not used in what follows.
                        long oldTime = appItem.firstInstallTime;
                        long currentTime = System.currentTimeMillis();
                        PackageManager pm = context.getPackageManager();
                        long firstInstallTime, lastUpdateTime;
                        try {
                            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                                    PackageManager.GET_UNINSTALLED_PACKAGES);
                            firstInstallTime = packageInfo.firstInstallTime;
                            lastUpdateTime = packageInfo.lastUpdateTime;
                            appItem.firstInstallTime = firstInstallTime;
                            appItem.lastUpdateTime = lastUpdateTime;
                        } catch (PackageManager.NameNotFoundException e) {
                            // A package that PackageManager cannot find aborts the whole call with
                            // an unchecked exception, leaving the remaining activities
                            // unprocessed.
                            throw new RuntimeException(e);
                        }
                        iconCache.updateItemFromCache(add, info);
                        iconCache.fillItemWithMap(add, info, null);
                        // Only an existing AppItem is refreshed and queued; other matched item
                        // types are left as they are.
                        updatedItems.add(add);
                    }
                }
            }
        } else {
            // No activities means the package is gone from this profile, so every item of it is
            // removed and its cache entry invalidated.
            for (int i = activeItems.size() - 1; i >= 0; i--) {
                ItemDisplay item = activeItems.get(i);
                ComponentName componentName = item.getComponentName();
                if (!componentId.equals(item.getIconInfo())) continue;
                if (!packageName.equals(componentName.getPackageName())) continue;
                removedItems.add(item);
                iconCache.invalidateEntry(componentName, componentId);
                activeItems.remove(i);
            }
        }
    }

    /**
     * Linear search that returns the first item matching both the profile and the component name,
     * or null.
     */
    private static ItemDisplay find(ArrayList<ItemDisplay> list, ComponentName key, ProfileHandle componentId) {
        final int n = list.size();
        for (int i=0; i<n; i++) {
            ItemDisplay item = list.get(i);
            if (componentId.equals(item.getIconInfo()) && item.getComponentName().equals(key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Removes every active item with the folder component built from the id, in any profile, but
     * invalidates the cache entry only for the current profile.
     */
    public void removeItem(long itemId) {
        ComponentName cn = FolderItem.folderComponentFor(FolderContents.toItemId(itemId));
        List<ItemDisplay> list = activeItems;
        for (int i = list.size() - 1; i >= 0; i--) {
            ItemDisplay item = list.get(i);
            if (cn.equals(item.getComponentName())) {
                removedItems.add(item);
                list.remove(i);
            }
        }
        iconCache.invalidateEntry(cn, ProfileHandle.current());
    }

    /**
     * Active items take precedence, and knownItems is searched only when no active item matches,
     * so an item that was already removed can still be returned.
     */
    public ItemDisplay find(ComponentName componentName, ProfileHandle iconInfo) {
        ItemDisplay item = find(activeItems, componentName, iconInfo);
        if (item == null) {
            item = find(knownItems, componentName, iconInfo);
        }
        return item;
    }
}
