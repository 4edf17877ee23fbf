/*
 * Updates the data model's app items for one user and a set of packages, and reports the items
 * removed for those packages. process scans the model under its lock and selects each
 * IntentItemInfo whose user matches, whose itemType is 0, which the filter mode accepts and whose
 * component package is in the allowed set. Each selected item goes through updateItem and is
 * enqueued after the lock is released. While the lock is still held, the item syncer drains the
 * same packages into a removal list, and a callback reports those removals only if the list is
 * non-empty.
 */
package app.launcher;

import android.content.ComponentName;

import com.android.launcher3.LauncherModel;

import java.util.ArrayList;
import java.util.HashSet;

public class PackageFilterTask extends ModelUpdateTask {
    private final int filterMode;
    private final ProfileHandle matchKey;
    private final HashSet<String> allowedPackages;
    public PackageFilterTask(int mode, ProfileHandle key, HashSet<String> packages) {
        super();
        this.filterMode = mode;
        this.matchKey = key;
        this.allowedPackages = packages;
    }

    @Override
    public void process(LauncherAppState component, DataModel dataModel, ItemSyncer itemSyncer) {
        IconProvider prepMgr = component.getSettingsCache();
        ArrayList<ItemDisplay> removed = new ArrayList<>();
        ArrayList<IconCache> matched = new ArrayList<>();
        synchronized (dataModel) {
            for (IconCache item : dataModel.items) {
                if (!(item instanceof IntentItemInfo) || !this.matchKey.equals(item.user)) {
                    continue;
                }
                IntentItemInfo appInfo = (IntentItemInfo) item;
                ComponentName component2 = appInfo.getComponentName();
                if (appInfo.itemType != 0 || !this.matchesFilter(appInfo) || component2 == null || !this.allowedPackages.contains(component2.getPackageName())) {
                    continue;
                }
                prepMgr.updateItem(appInfo, false);
                matched.add(appInfo);
            }
            itemSyncer.drainPackages(this.allowedPackages, this.matchKey, removed);
        }
        this.enqueue(matched, this.matchKey);
        if (!removed.isEmpty()) {
            this.scheduleCallbackTask(new LauncherModel.CallbackTask() {
                @Override
                public void execute(LauncherModel.Callbacks callbacks) {
                    callbacks.bindAppsRemoved(removed);
                }
            });
        }
    }

    public boolean matchesFilter(IntentItemInfo info) {
        boolean isMatch = false;
        // Mode 1 accepts every item and mode 2 only system apps; any other mode accepts none, so
        // process then selects nothing.
        switch (this.filterMode) {
            case 1: {
                isMatch = true;
                break;
            }
            case 2: {
                isMatch = info.isSystemApp();
                break;
            }
        }
        return isMatch;
    }
}
