/*
 * Keeps the process-wide registry of drawer groups (tabs and folders) read from a content
 * provider, caches each group's component set, and tells registered listeners when groups change.
 * loadGroups reads the Groups table once, builds each group by its stored type and adds a default
 * apps tab if none was found; most accessors read the groups map, which stays null until then.
 * Component sets are cached by group id, with -1 holding the set filled by getComponentsFor and -2
 * holding an inverted smart set rebuilt from it and from every hide-apps group. GroupResolver
 * gathers per-group Editor objects for batched edits, and saveStates writes them back and then
 * notifies listeners once.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.qualemex.launcher.NovaLauncher;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.launcher.DrawerGroup.BaseGroup;
import app.launcher.DrawerGroup.Editor;
import app.launcher.DrawerGroup.FolderGroup;
import app.launcher.DrawerGroup.MainAppGroup;
import app.launcher.DrawerGroup.SizeSpec;
import app.launcher.DrawerGroup.HiddenAppsGroup;
import app.launcher.DrawerGroup.WidgetGroup;
import app.launcher.GroupContract.ComponentsTable;
import app.launcher.GroupContract.Groups;
import app.launcher.GroupContract.Groups.DrawerGroupType;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;

public class GroupStore {
    /**
     * An empty set whose add and remove throw; getAllAppsComponents returns it when nothing is
     * cached under -1.
     */
    public static final ComponentSet EMPTY = new ComponentSet() {
        @Override
        protected boolean add(ComponentName component) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected boolean remove(ComponentName component) {
            throw new UnsupportedOperationException();
        }
    };
    /**
     * One comparator is shared by every caller; getComparator resets its locale on each call.
     */
    private static final GroupOrder COMPARATOR = new GroupOrder();
    private static final GroupStore INSTANCE = new GroupStore();
    // Component sets by group id; -2 holds the smart group set.
    private final LongSparseArray<ComponentSet> cache;
    /**
     * Groups keyed by id. The hidden apps group is not stored here; getGroup serves id -1
     * separately.
     */
    LongSparseArray<DrawerGroup> groups;
    /**
     * Held in a set, so registering the same listener twice keeps one entry, and notification
     * order is unspecified.
     */
    private final HashSet<GroupListener> listeners;
    /**
     * Set once loadGroups has run, so later calls do nothing; nothing in this class clears it.
     */
    private boolean loaded;

    /**
     * Holds at most one Editor per group, keyed by the group object, so edits made through one
     * resolver share state until saveStates.
     */
    public final class GroupResolver {
        private ArrayMap<DrawerGroup, Editor> states;

        private GroupResolver() {
            this.states = new ArrayMap<>();
            // Editors for main apps tabs are created up front while the store is locked, so they
            // exist even if no caller asks for them.
            synchronized (GroupStore.this) {
                for (int i = 0; i < GroupStore.this.groups.size(); i++) {
                    DrawerGroup group = GroupStore.this.groups.valueAt(i);
                    if (group instanceof MainAppGroup) {
                        getState(group);
                    }
                }
            }
        }

        public GroupStore getGroupStore() {
            return GroupStore.this;
        }

        /**
         * Creates the editor lazily through the group, so repeated calls for one group return the
         * same Editor.
         */
        public Editor getState(DrawerGroup group) {
            Editor e = this.states.get(group);
            if (e == null) {
                e = group.createEditor(this);
                this.states.put(group, e);
            }
            return e;
        }

        /**
         * Unlike getState this never creates an editor and returns null for a group that has none
         * yet.
         */
        public Editor peekState(DrawerGroup group) {
            return this.states.get(group);
        }

        /**
         * A pending editor decides membership; with no editor the stored component set is checked,
         * and a group without one contains nothing.
         */
        public boolean containsComponent(DrawerGroup group, ComponentName componentName) {
            Editor state = this.states.get(group);
            if (state != null) {
                return state.isIncluded(componentName);
            }
            if (group.appSource == null || !group.appSource.contains(componentName)) {
                return false;
            }
            return true;
        }

        /**
         * Runs without the store lock and needs every registered group to have an appSource, since
         * it is dereferenced unchecked; editors are created only for groups holding the package.
         */
        public void excludePackage(String packageName, ProfileHandle lo) {
            for (int i = 0; i < GroupStore.this.groups.size(); i++) {
                DrawerGroup group = GroupStore.this.groups.valueAt(i);
                if (group.appSource.hasPackage(packageName, lo)) {
                    getState(group).excludeMatching(packageName, lo);
                }
            }
        }

        /**
         * Each ownership check takes the store lock, but the save itself runs outside it, so a
         * group removed meanwhile may still be written.
         */
        public boolean saveStates(ContentResolver cr) {
            int count = this.states.size();
            boolean anySaved = false;
            for (int i = 0; i < count; i++) {
                Editor state = this.states.valueAt(i);
                boolean dirty = false;
                synchronized (GroupStore.this) {
                    DrawerGroup group = state.getGroup();
                    // Only save states of groups that are still registered.
                    if (GroupStore.this.groups.get(group.id) == group) {
                        dirty = true;
                    }
                }
                if (dirty) {
                    // The non-short-circuit | makes saveInternal run for every registered state
                    // even after an earlier one reported a save.
                    anySaved = state.saveInternal(cr, false) | anySaved;
                }
            }
            // Listeners hear one onGroupsChanged per batch, and only when at least one state
            // saved.
            if (anySaved) {
                GroupStore.this.notifyListeners();
            }
            return anySaved;
        }
    }

    /**
     * onAppRemoved and onShortcutAdded act as votes: a false from any listener cancels the folder
     * change in removeComponent or addComponent.
     */
    public interface GroupListener {
        boolean onAppRemoved(FolderGroup folderGroup, ComponentName componentName);

        boolean onShortcutAdded(FolderGroup folderGroup, IntentItemInfo shortcutItem);

        void onGroupsChanged();
    }

    /**
     * The private constructor means only GroupStore and its nested classes create sets; outside
     * callers get read access only.
     */
    public static class ComponentSet {
        protected final HashSet<ComponentName> components;

        private ComponentSet() {
            this.components = new HashSet<>();
        }

        /**
         * A linear scan comparing package names; returns false for an empty set.
         */
        public boolean hasPackage(String packageName, ProfileHandle lo) {
            Iterator<ComponentName> iterator = this.components.iterator();
            while (iterator.hasNext()) {
                if (packageName.equals(iterator.next().getPackageName())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Builds a new list each call, in the set's unspecified iteration order; an empty list
         * means no match.
         */
        public List<ComponentName> getComponentsForPackage(String packageName, ProfileHandle lo) {
            List<ComponentName> out = new ArrayList<>();
            for (ComponentName component : this.components) {
                if (packageName.equals(component.getPackageName())) {
                    out.add(component);
                }
            }
            return out;
        }

        public boolean contains(ComponentName component) {
            return this.components.contains(component);
        }

        protected boolean add(ComponentName component) {
            return this.components.add(component);
        }

        public Set<ComponentName> getComponents() {
            // Returns a shallow copy, so changes to the returned set do not reach this set.
            return (Set) this.components.clone();
        }

        protected boolean remove(ComponentName component) {
            return this.components.remove(component);
        }

        public int size() {
            return this.components.size();
        }
    }

    /**
     * Uses the raw Comparator type and casts both arguments, so it must only be given DrawerGroup
     * objects.
     */
    static final class GroupOrder implements Comparator {
        Collator collator;
        Locale locale;

        private GroupOrder() {
            this.locale = null;
        }

        @Override
        public int compare(Object x, Object y) {
            return compareGroups((DrawerGroup) x, (DrawerGroup) y);
        }

        public void setLocale(Locale locale) {
            // Compared by reference, so a different Locale object, even an equal one, rebuilds the
            // collator.
            if (locale != this.locale) {
                this.locale = locale;
                this.collator = Collator.getInstance(locale);
            }
        }

        // Tabs come first, ordered by tab order; other groups follow, ordered by title.
        public int compareGroups(DrawerGroup x, DrawerGroup y) {
            if (x instanceof BaseGroup) {
                if (y instanceof BaseGroup) {
                    // For tabs, order 2 against 5 gives -3, placing the order-2 tab first; equal
                    // orders fall back to the collator on titles.
                    int c = x.order - y.order;
                    if (c == 0) {
                        c = this.collator.compare(x.title, y.title);
                    }
                    if (c != 0) {
                        return c;
                    }
                    // The last tie breaker: ids 7 and 3 give 4, so the group with id 3 sorts
                    // first.
                    return (int) (x.id - y.id);
                }
                // Any tab sorts before any non-tab group.
                return -1;
            } else if (y instanceof BaseGroup) {
                return 1;
            } else {
                // Non-tab groups reverse the tab priority: title first, then order, then id.
                int c2 = this.collator.compare(x.title, y.title);
                if (c2 == 0) {
                    c2 = x.order - y.order;
                }
                if (c2 != 0) {
                    return c2;
                }
                return (int) (x.id - y.id);
            }
        }
    }

    // Holds the excluded components, so membership and edits are inverted.
    static final class SmartAppGroup extends ComponentSet {
        /**
         * Starts empty, which means every component counts as contained until exclusions are
         * added.
         */
        private SmartAppGroup() {
            super();
        }

        /**
         * Copies the raw stored components of the source, and does nothing for a null source.
         */
        public void addAllFrom(ComponentSet from) {
            if (!(from == null || from.components == null)) {
                this.components.addAll(from.components);
            }
        }

        @Override
        public boolean contains(ComponentName component) {
            // Contained means not excluded, for example a component absent from the stored set
            // returns true.
            return !this.components.contains(component);
        }

        @Override
        public boolean add(ComponentName component) {
            // Adding lifts an exclusion and returns true only if the component had been excluded.
            return this.components.remove(component);
        }

        @Override
        public boolean remove(ComponentName component) {
            // Removing records an exclusion and returns true only if it was not excluded already.
            return this.components.add(component);
        }

        public void clear() {
            this.components.clear();
        }

        @Override
        public Set<ComponentName> getComponents() {
            // Only exclusions are stored, so the included components cannot be listed.
            throw new RuntimeException("Cannot getSet for SmartAppGroup");
        }
    }

    /**
     * The instance is created when the class loads, so every caller shares one registry.
     */
    public static GroupStore getInstance() {
        return INSTANCE;
    }

    private GroupStore() {
        this.listeners = new HashSet<>();
        this.loaded = false;
        this.cache = new LongSparseArray<>();
    }

    public synchronized DrawerGroup getGroup(long id) {
        // Id -1 always maps to the shared hidden apps group; other ids return null when not
        // registered.
        return id == -1 ? HiddenAppsGroup.getInstance(LauncherAppState.getInstance().getAppContext()) : this.groups.get(id);
    }

    public synchronized void addListener(GroupListener listener) {
        this.listeners.add(listener);
    }

    public synchronized void removeListener(GroupListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Runs while holding the store lock, so listeners are called inside it.
     */
    synchronized void notifyListeners() {
        Iterator<GroupListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onGroupsChanged();
        }
    }

    /**
     * Looks for an installed app with this component only while the launcher instance and its
     * workspace exist, else resolves the component as a shortcut, and returns without adding
     * anything when that fails.
     */
    public synchronized void addComponent(FolderGroup group, ComponentName mCurrentComponent) {
        IntentItemInfo info;
        Context context = LauncherAppState.getInstance().getAppContext();
        NovaLauncher nl = NovaLauncher.getInstance();
        ItemDisplay item = null;
        if (!(nl == null || nl.workspace == null)) {
            for (ItemDisplay ii : LauncherAppState.getInstance().getModel().getAllApps(false)) {
                if ((ii instanceof AppItem) && ii.getComponentName().equals(mCurrentComponent)) {
                    item = (AppItem) ii;
                    break;
                }
            }
        }
        if (item != null) {
            info = new IntentItemInfo((AppItem) item);
        } else {
            info = LauncherAppState.getInstance().getModel().resolveShortcut(context.getPackageManager(), IntentItemInfo.fromComponent(mCurrentComponent));
            if (info == null) {
                return;
            }
            // A shortcut to a group folder takes the group's title and the folder's icon.
            long groupId = FolderItem.getItemIdForComponent(mCurrentComponent);
            // -1 means the component does not point at a group folder, so the resolved shortcut is
            // kept as is.
            if (groupId != -1) {
                info.title = getGroup(groupId).title;
                info.iconBitmap = null;
                if (!(nl == null || nl.workspace == null)) {
                    ItemDisplay folder = LauncherAppState.getInstance().getModel().findItem(info);
                    if (folder != null && (folder instanceof FolderItem)) {
                        // The icon comes from the folder item already in the model, when one is
                        // found.
                        info.iconBitmap = folder.loadIcon(context, LauncherAppState.getInstance().getSettingsCache());
                    }
                }
                // Falls back to the item's own icon when no folder icon was loaded.
                if (info.iconBitmap == null) {
                    info.loadIcon(context, LauncherAppState.getInstance().getSettingsCache());
                }
            }
        }
        // Flags are cleared before listeners see the item, so they vote on a plain entry.
        info.flags = 0;
        boolean add = true;
        Iterator<GroupListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            // The loop does not stop at a false, so every listener hears about the shortcut.
            if (!iterator.next().onShortcutAdded(group, info)) {
                add = false;
            }
        }
        if (add) {
            LauncherAppState.getInstance().getModel().addItemToFolder(group.getFolderId(), info);
        }
    }

    /**
     * Listeners are asked through onAppRemoved. All of them are called, and any single false stops
     * the removal.
     */
    synchronized void removeComponent(FolderGroup group, ComponentName mCurrentComponent) {
        boolean remove = true;
        Context context = LauncherAppState.getInstance().getAppContext();
        Iterator<GroupListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().onAppRemoved(group, mCurrentComponent)) {
                remove = false;
            }
        }
        if (remove) {
            // The item to remove is rebuilt from the component, so removal matches by component
            // rather than by a stored item.
            LauncherAppState.getInstance().getModel().removeItemFromFolder(context, group.getFolderId(), IntentItemInfo.fromComponent(mCurrentComponent));
        }
    }

    public GroupResolver createResolver() {
        return new GroupResolver();
    }

    /**
     * Collects tabs in descending id order, then sorts them with the shared comparator; the caller
     * gets a new list.
     */
    public synchronized ArrayList<BaseGroup> getTabs() {
        ArrayList<BaseGroup> tabs;
        tabs = new ArrayList(this.groups.size());
        for (int i = this.groups.size() - 1; i >= 0; i--) {
            DrawerGroup group = this.groups.valueAt(i);
            if (group instanceof BaseGroup) {
                tabs.add((BaseGroup) group);
            }
        }
        Collections.sort(tabs, getComparator());
        return tabs;
    }

    /**
     * Same as getTabs but for folder groups; the result is a fresh list sorted by title, then
     * order, then id.
     */
    public synchronized ArrayList<FolderGroup> getFolders() {
        ArrayList<FolderGroup> folders;
        folders = new ArrayList(this.groups.size());
        for (int i = this.groups.size() - 1; i >= 0; i--) {
            DrawerGroup group = this.groups.valueAt(i);
            if (group instanceof FolderGroup) {
                folders.add((FolderGroup) group);
            }
        }
        Collections.sort(folders, getComparator());
        return folders;
    }

    public synchronized ArrayList<DrawerGroup> getAllGroups() {
        ArrayList<DrawerGroup> groupList;
        groupList = new ArrayList<>(this.groups.size());
        // LongSparseArray keeps keys ascending, so walking backwards yields groups in descending
        // id order, unsorted otherwise.
        for (int i = this.groups.size() - 1; i >= 0; i--) {
            groupList.add(this.groups.valueAt(i));
        }
        return groupList;
    }

    public static void sortGroups(ArrayList<DrawerGroup> groups) {
        Collections.sort(groups, getComparator());
    }

    /**
     * Because the comparator is shared, its locale is whatever the most recent call set.
     */
    public static GroupOrder getComparator() {
        COMPARATOR.setLocale(Locale.getDefault());
        return COMPARATOR;
    }

    /**
     * Rebuilt on every call: the cached object is cleared and refilled, so a caller holding the
     * returned set sees it change on the next call.
     */
    public synchronized ComponentSet getSmartGroupStore() {
        SmartAppGroup store;
        store = (SmartAppGroup) this.cache.get(-2);
        if (store == null) {
            store = new SmartAppGroup();
            this.cache.put(-2, store);
        } else {
            store.clear();
        }
        // Fills exclusions from the set under -1 and from every hide-apps group; with {A} under -1
        // and a hide-apps group holding {B}, contains(A) and contains(B) are false while
        // contains(C) is true.
        store.addAllFrom(this.cache.get(-1));
        if (this.groups != null) {
            for (int i = this.groups.size() - 1; i >= 0; i--) {
                DrawerGroup group = this.groups.valueAt(i);
                if (!(group.appSource == null || !group.hideApps)) {
                    store.addAllFrom(group.appSource);
                }
            }
        }
        return store;
    }

    /**
     * Copies the raw exclusions and subtracts the group's own components; exclusions {A, B, C} and
     * a group holding {B} give {A, C}.
     */
    public synchronized HashSet<ComponentName> getExcludedComponents(DrawerGroup group) {
        HashSet<ComponentName> excluded;
        ComponentSet store = getSmartGroupStore();
        excluded = new HashSet<>(store.components.size());
        excluded.addAll(store.components);
        if (group.appSource != null) {
            excluded.removeAll(group.appSource.components);
        }
        return excluded;
    }

    public synchronized ComponentSet getAllAppsComponents() {
        ComponentSet out;
        // Called only for its side effect of rebuilding the smart set; its return value is not
        // used.
        getSmartGroupStore();
        out = this.cache.get(-1);
        if (out == null) {
            out = EMPTY;
        }
        return out;
    }

    /**
     * Caches under key -1 whatever group is first passed, so later calls return that same set for
     * any group.
     */
    public synchronized ComponentSet getComponentsFor(DrawerGroup group) {
        return loadComponents(-1, group);
    }

    /**
     * Caches per group id, so each group is read from the database once until removeGroup drops
     * its entry.
     */
    public synchronized ComponentSet getComponentsOf(DrawerGroup group) {
        return loadComponents(group.id, group);
    }

    // Reads the group's components from the database and caches them under the given key.
    private synchronized ComponentSet loadComponents(long groupId, DrawerGroup group) {
        ComponentSet out;
        out = this.cache.get(groupId);
        if (out == null) {
            long id = group.id;
            out = new ComponentSet();
            // The selection embeds the group id, and the cursor must be non-null; each row holds a
            // flattened component name.
            Cursor cursor = LauncherAppState.getInstance().getAppContext().getContentResolver().query(ComponentsTable.CONTENT_URI, new String[]{"component"}, "groupId = " + id, null, null);
            int component = cursor.getColumnIndexOrThrow("component");
            while (cursor.moveToNext()) {
                out.add(ComponentName.unflattenFromString(cursor.getString(component)));
            }
            cursor.close();
            // The cached set is the one later returned and edited, so its changes are visible to
            // every holder.
            this.cache.put(groupId, out);
        }
        return out;
    }

    public synchronized void loadGroups(ContentResolver cr) {
        if (!this.loaded) {
            // Rows come back sorted by tabOrder then title, which sets the order groups are met
            // and so which main apps tab is kept.
            Cursor cursor = cr.query(Groups.CONTENT_URI, null, null, null, "tabOrder, title");
            boolean hasApps = false;
            // A null or empty cursor leaves groups unset here; it is created empty further down.
            if (!(cursor == null || cursor.getCount() <= 0)) {
                int title = cursor.getColumnIndexOrThrow("title");
                int id = cursor.getColumnIndexOrThrow("_id");
                int tabOrdinal = cursor.getColumnIndex("tabOrder");
                int groupType = cursor.getColumnIndexOrThrow("groupType");
                int hideApps = cursor.getColumnIndexOrThrow("hideApps");
                int tabColor = cursor.getColumnIndexOrThrow("tabColor");
                // The column indices are held in a SizeSpec's fields, and each field is read back
                // below as that column's index.
                SizeSpec columns = new SizeSpec();
                columns.minSpanY = title;
                columns.spanY = id;
                columns.maxSpanY = tabOrdinal;
                columns.maxSpanX = groupType;
                columns.hideAppsColumn = hideApps;
                columns.spanX = tabColor;
                this.groups = new LongSparseArray<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    // Enum.valueOf throws IllegalArgumentException for a stored type name the enum
                    // does not know.
                    DrawerGroupType type = DrawerGroupType.valueOf(cursor.getString(columns.maxSpanX));
                    DrawerGroup group = type.createGroup(cursor.getString(columns.minSpanY), this);
                    group.id = cursor.getInt(columns.spanY);
                    group.order = cursor.getInt(columns.maxSpanY);
                    // A stored hide flag is honoured only for group types that support hiding
                    // apps.
                    group.hideApps = type.supportsHideApps() && cursor.getInt(columns.hideAppsColumn) != 0;
                    group.color = cursor.getInt(columns.spanX);
                    if (type == DrawerGroupType.TAB_APP_GROUP || type == DrawerGroupType.FOLDER_APP_GROUP) {
                        // Only app group types get a component set; other types keep a null
                        // appSource.
                        group.appSource = getComponentsOf(group);
                    }
                    // Only the first main apps tab is kept; widget groups are skipped.
                    if (!(group instanceof MainAppGroup)) {
                        if (!(group instanceof WidgetGroup)) {
                            this.groups.put(group.id, group);
                        }
                    } else if (!hasApps) {
                        hasApps = true;
                        this.groups.put(group.id, group);
                    }
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            if (this.groups == null) {
                this.groups = new LongSparseArray<>();
            }
            // With no main apps tab found, a default tab is inserted, which also registers it and
            // notifies listeners.
            if (!hasApps) {
                insertGroup(cr, LauncherAppState.getInstance().getAppContext().getString(R.string.group_applications), DrawerGroupType.TAB_APPS, Boolean.valueOf(false), Integer.valueOf(-1));
            }
            // Marked loaded even when the table was empty, so the default tab is inserted once per
            // process.
            this.loaded = true;
        }
    }

    /**
     * Writes only the database row; the in-memory group and listeners are left untouched, and a
     * null hideApps keeps the stored value.
     */
    static void updateGroup(ContentResolver cr, long groupId, String title, Boolean hideApps, int tabColor) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("tabColor", Integer.valueOf(tabColor));
        if (hideApps != null) {
            values.put("hideApps", hideApps);
        }
        cr.update(Groups.CONTENT_URI, values, "_id = ?", new String[]{Long.toString(groupId)});
    }

    /**
     * Inserts the row, then takes the new id from the returned URI's last path segment and
     * registers a matching in-memory group; nothing is registered when that segment is null.
     */
    public void insertGroup(ContentResolver cr, String title, DrawerGroupType type, Boolean hideApps, Integer tabColor) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("groupType", type.name());
        if (type == DrawerGroupType.FOLDER_APP_GROUP) {
            values.put("tabOrder", Integer.valueOf(-1));
        }
        if (tabColor != null) {
            values.put("tabColor", tabColor);
        }
        // Types that cannot hide apps always store false.
        values.put("hideApps", type.supportsHideApps() ? hideApps : Boolean.FALSE);
        Uri res = cr.insert(Groups.CONTENT_URI, values);
        if (type == DrawerGroupType.FOLDER_APP_GROUP) {
            String resId = res.getLastPathSegment();
            if (resId != null) {
                long groupId = Long.parseLong(resId);
                FolderGroup group = new FolderGroup(title);
                group.id = groupId;
                group.hideApps = hideApps;
                group.order = values.getAsInteger("tabOrder");
                // Registration and notification happen under the lock, while the folder item is
                // added to the model after the lock is released.
                synchronized (this) {
                    group.appSource = getComponentsOf(group);
                    this.groups.put(group.id, group);
                    notifyListeners();
                }
                FolderItem folderItem = new FolderItem(group);
                LauncherAppState.getInstance().getModel().addItem(folderItem);
            }
        } else {
            String resId = res.getLastPathSegment();
            if (resId != null) {
                long groupId = Long.parseLong(resId);
                DrawerGroup group2 = type.createGroup(title, this);
                if (tabColor != null) {
                    group2.color = tabColor;
                }
                group2.id = groupId;
                group2.hideApps = hideApps;
                // Only folder groups put tabOrder, so in this branch the order is always 100.
                if (values.containsKey("tabOrder")) {
                    group2.order = values.getAsInteger("tabOrder");
                } else {
                    group2.order = 100;
                }
                synchronized (this) {
                    if (type == DrawerGroupType.TAB_APP_GROUP || type == DrawerGroupType.FOLDER_APP_GROUP) {
                        group2.appSource = getComponentsOf(group2);
                    }
                    this.groups.put(group2.id, group2);
                    notifyListeners();
                }
            }
        }
    }

    /**
     * In-memory removal and notification happen first under the lock, then the component rows and
     * the group row are deleted from the database.
     */
    public void removeGroup(ContentResolver cr, DrawerGroup group) {
        synchronized (this) {
            if (group instanceof FolderGroup) {
                LauncherAppState.getInstance().getModel().deleteFolder(((FolderGroup) group).getFolderId());
            }
            this.groups.remove(group.id);
            // Only the group's own cached set is dropped; the sets under -1 and -2 are kept.
            this.cache.remove(group.id);
            notifyListeners();
        }
        String[] bindings = new String[]{Long.toString(group.id)};
        cr.delete(ComponentsTable.CONTENT_URI, "groupId = ?", bindings);
        cr.delete(Groups.CONTENT_URI, "_id = ?", bindings);
    }
}
