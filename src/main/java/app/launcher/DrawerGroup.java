/*
 * Models app-drawer groups (tabs, the widget tab, the hidden-apps group and folders) and the
 * staged editing of their titles, colors, hide-apps flags and component membership. A group's
 * appSource holds its membership. An Editor records pending per-component choices in a map and
 * leaves appSource untouched until saveInternal. That method applies the choices, writes provider
 * rows on a worker thread and notifies GroupStore listeners once. MainAppGroup's editor works on
 * the hidden-apps set instead of its own appSource, and reads other hide-apps groups through a
 * GroupResolver session, preferring that session's pending editors over persisted membership.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.android.launcher3.LauncherModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Editors mutate these public fields directly on save. id stays -1 until assigned: HiddenAppsGroup
 * also carries -1, and TabAppGroup.setItems rejects -1 when a group has an appSource.
 */
public class DrawerGroup {

    public static class SizeSpec {
        public int spanX;
        public int spanY;
        public int minSpanX;
        public int minSpanY;
        public int maxSpanX;
        public int maxSpanY;
        public int hideAppsColumn;
    }
    public GroupContract.Groups.DrawerGroupType type;
    public boolean hideApps = false;
    public long id = -1;
    public int sortIndex = -1;
    public int order;
    /**
     * DrawerGroupDialog treats a stored 0 as no color and shows the default tab color instead.
     */
    public int color = 0x00000000;
    public String title;
    public GroupStore.ComponentSet appSource = null;

    private DrawerGroup(String title) {
        this.title = title;
    }

    public String toString() {
        return title;
    }

    /**
     * Subclasses override this to return editors that can use the session; the base editor ignores
     * it.
     */
    public Editor createEditor(GroupStore.GroupResolver session) {
        return new Editor();
    }

    /**
     * edit() passes a null session, so editors that need one (MainAppEditor.addSmartComponent and
     * isHiddenByFolder) cannot use those methods when created here.
     */
    public final Editor edit() {
        return createEditor(null);
    }

    /**
     * A null title, hideApps or color means leave that field unchanged. changes maps a component
     * to true for a pending add or false for a pending removal, and a component already in its
     * target state gets no entry.
     */
    public class Editor {
        protected final ArrayMap<ComponentName, Boolean> changes = new ArrayMap<ComponentName, Boolean>();
        protected String title = null;
        private Boolean hideApps = null;
        protected Integer color = null;

        public String toString() {
            return "DrawerGroup.Editor {" + DrawerGroup.this + "}";
        }

        public DrawerGroup getGroup() {
            return DrawerGroup.this;
        }

        public Editor setTitle(String title) {
            this.title = title;
            return this;
        }

        public Editor setHideApps(Boolean hideApps) {
            this.hideApps = hideApps;
            return this;
        }

        public Editor setColor(Integer color) {
            this.color = color;
            return this;
        }

        /**
         * The entry is dropped first and re-added only when the component is absent from
         * appSource. Adding an existing member therefore cancels any pending removal instead of
         * storing a no-op.
         */
        public Editor add(ComponentName component) {
            changes.remove(component);
            if (!appSource.contains(component)) {
                changes.put(component, true);
            }
            return this;
        }

        /**
         * Returns true when appSource has at least one component of the package for that user, and
         * stages a removal for each of them. An empty list leaves changes untouched and returns
         * false.
         */
        public boolean excludeMatching(String packageName, ProfileHandle user) {
            boolean changed = false;
            List<ComponentName> components = appSource.getComponentsForPackage(packageName, user);
            if (components.size() > 0) {
                for (ComponentName c : components) {
                    exclude(c);
                    changed = true;
                }
            }
            return changed;
        }

        public Editor include(ComponentName component) {
            return exclude(component);
        }

        public Editor exclude(ComponentName component) {
            changes.remove(component);
            if (appSource.contains(component)) {
                changes.put(component, false);
            }
            return this;
        }

        /**
         * Clears pending work, then marks every current member false. Components added earlier
         * through this editor are simply dropped, since they never reached appSource.
         */
        public Editor excludeAll() {
            changes.clear();
            for (ComponentName c : appSource.getComponents()) {
                changes.put(c, false);
            }
            return this;
        }

        /**
         * A pending entry overrides appSource, so the answer is the state a save would produce.
         */
        public boolean isIncluded(ComponentName component) {
            return changes.containsKey(component)
                    ? changes.get(component)
                    : appSource.contains(component);
        }

        /**
         * Always notifies listeners when something changed; saveInternal with notify false lets
         * callers defer that notification.
         */
        public final boolean save(ContentResolver resolver) {
            return saveInternal(resolver, true);
        }

        protected boolean saveInternal(ContentResolver resolver, boolean notify) {
            // update title
            boolean changed = false;

            // Fields are copied and persisted only when at least one staged value differs from the
            // current one. All three current values go to updateGroup together. Example: staged
            // title equals the current one and staged color 0xFF00FF00 differs from 0, so only
            // color changes, but the old title is still written alongside it.
            if ((hideApps != null && DrawerGroup.this.hideApps != hideApps)
                    || (title != null && !TextUtils.equals(DrawerGroup.this.title, title))
                    || (color != null && DrawerGroup.this.color != color)) {
                if (title != null) DrawerGroup.this.title = title;
                if (hideApps != null) DrawerGroup.this.hideApps = hideApps;
                if (color != null) DrawerGroup.this.color = color;
                GroupStore.updateGroup(resolver, id, DrawerGroup.this.title, DrawerGroup.this.hideApps, DrawerGroup.this.color);
                changed = true;
            }

            // update components
            for (int i = 0, e = changes.size(); i < e; i++) {
                // Only entries whose appSource add or remove reports a change produce a provider
                // write, so saving the same editor twice writes nothing new.
                final ComponentName c = changes.keyAt(i);
                // An autoboxed true is the cached Boolean.TRUE, so this identity check matches the
                // values stored by add.
                final boolean isChecked = changes.valueAt(i) == Boolean.TRUE;
                if (isChecked) {
                    if (appSource.add(c)) {
                        updateComponent(resolver, c, id, true);
                        changed = true;
                    }
                } else {
                    if (appSource.remove(c)) {
                        updateComponent(resolver, c, id, false);
                        changed = true;
                    }
                }
            }

            // update store
            if (changed && notify) {
                // Only one notification per save, sent after both the group fields and the
                // membership are applied.
                GroupStore.getInstance().notifyListeners();
            }

            return changed;
        }

        /**
         * Queues the provider write on LauncherModel's worker thread and returns before the row
         * exists, after the caller has already updated the in-memory set. Rows are keyed by the
         * group id as text and the component's short flattened name. Deletion matches both values.
         */
        protected void updateComponent(final ContentResolver resolver, final ComponentName c, final long groupId, final boolean add) {
            LauncherModel.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    if (add) {
                        final ContentValues values = new ContentValues();
                        values.put("groupId", Long.toString(groupId));
                        values.put("component", c.flattenToShortString());
                        resolver.insert(GroupContract.ComponentsTable.CONTENT_URI, values);
                    } else {
                        resolver.delete(GroupContract.ComponentsTable.CONTENT_URI,
                                "component= ? AND groupId= ?",
                                new String[]{c.flattenToShortString(), Long.toString(groupId)});
                    }
                }
            });
        }

    }

    /**
     * Counts membership; the tab and widget subclasses count their display lists instead.
     */
    public int getItemCount() {
        return appSource.size();
    }

    /**
     * The all-apps tab. Its display list is filtered by the smart group store, while its editor
     * edits catalog, the hidden-apps set, so that checked means hidden.
     */
    public static final class MainAppGroup extends TabAppGroup {
        final GroupStore.ComponentSet catalog;
        final GroupStore repository;
        /**
         * The last full list passed to setItems, kept so setShowAll can refilter it without
         * receiving a new list.
         */
        List<ItemDisplay> allApps;

        boolean showAll = false;

        public MainAppGroup(String title, GroupStore repository) {
            super(title);
            type = GroupContract.Groups.DrawerGroupType.TAB_APPS;
            catalog = repository.getComponentsFor(HiddenAppsGroup.getInstance(LauncherAppState.getInstance().getAppContext()));
            appSource = repository.getSmartGroupStore();
            this.repository = repository;
        }

        /**
         * Before the first setItems there is nothing to refilter, so the flag takes effect on the
         * next setItems.
         */
        public void setShowAll(boolean showAll) {
            this.showAll = showAll;
            if (allApps != null)
                setItems(allApps);
        }

        public boolean isShowAll()
        {
            return showAll;
        }

        public Editor createEditor(GroupStore.GroupResolver session) {
            return new MainAppEditor(session);
        }

        /**
         * With showAll, every item is shown. Otherwise TabAppGroup.setItems keeps only the items
         * in appSource, and throws if id is still -1.
         */
        public void setItems(List<ItemDisplay> items) {
            allApps = items;
            this.items.clear();
            int N = items.size();
            this.items.ensureCapacity(N);
            if (showAll) {
                this.items.addAll(items);
            } else {
                repository.getSmartGroupStore();
                super.setItems(items);
            }
        }

        public class MainAppEditor extends Editor {
            private final GroupStore.GroupResolver session;

            MainAppEditor(GroupStore.GroupResolver session) {
                this.session = session;
            }

            public String toString() {
                return "SmartMainAppGroupEditor {" + MainAppGroup.this + "}";
            }

            /**
             * Add this app to this Group.
             * Removes it from hidden tabs if needed.
             */
            public MainAppEditor addSmartComponent(ComponentName component) {
                // Reaching other groups needs a session. edit() supplies none, so editors made
                // that way throw here.
                if (session == null) throw new NullPointerException();
                // Only a component that is not currently visible is processed. It is unchecked in
                // the hidden-apps set, and then each hide-apps group with an id other than -1 and
                // -2 that holds it gets an include. A pending session editor is used when one
                // exists. Otherwise an editor is created only if the persisted appSource contains
                // the component.
                if (!isIncluded(component)) {
                    excludeComponent(component);
                    final GroupStore store = session.getGroupStore();
                    for (int i = store.groups.size() - 1; i >= 0; i--) {
                        long groupId = store.groups.keyAt(i);
                        if (groupId != -1 && groupId != -2) {
                            final DrawerGroup hiddenGroup = store.groups.valueAt(i);
                            if (!hiddenGroup.hideApps) continue;
                            final DrawerGroup.Editor hiddenEditor = session.peekState(hiddenGroup);
                            if (hiddenEditor != null) {
                                if (hiddenEditor.isIncluded(component)) {
                                    hiddenEditor.include(component);
                                }
                            } else {
                                if (hiddenGroup.appSource != null && hiddenGroup.appSource.contains(component)) {
                                    session.getState(hiddenGroup).include(component);
                                }
                            }
                        }
                    }
                }
                return this;
            }

            /**
             * @see #addSmartComponent(ComponentName)
             */
            public Editor add(ComponentName component) {
                return addSmartComponent(component);
            }

            /**
             * Acts only on a component that is currently included. It then records true, a pending
             * add to catalog, unless catalog already holds the component.
             */
            public MainAppEditor includeComponent(ComponentName component) {
                if (!isIncluded(component)) return this;
                changes.remove(component);
                if (!catalog.contains(component)) {
                    changes.put(component, true);
                }
                return this;
            }

            /**
             * @see #includeComponent(ComponentName)
             */
            public Editor include(ComponentName component) {
                return includeComponent(component);
            }

            /**
             * Cancels any pending entry, and stages a removal from catalog only for a member, so
             * excluding a non-member leaves no entry.
             */
            private void excludeComponent(ComponentName component) {
                changes.remove(component);
                if (catalog.contains(component)) {
                    changes.put(component, false);
                }
            }

            /**
             * @see #excludeComponent(ComponentName)
             */
            public Editor exclude(ComponentName component) {
                excludeComponent(component);
                return this;
            }

            /**
             * Checked means present in catalog once pending changes are applied.
             */
            public boolean isChecked(ComponentName component) {
                return changes.containsKey(component)
                        ? changes.get(component)
                        : catalog.contains(component);
            }

            /**
             * Example: a component absent from catalog but held by a folder group with hideApps
             * set is not included.
             */
            public boolean isIncluded(ComponentName component) {
                return !isChecked(component) && !isHiddenByFolder(component);
            }


            /**
             * Unlike the base version, this never changes hideApps. Membership writes go to
             * catalog under group id -1, the id that HiddenAppsGroup carries.
             */
            @Override
            protected boolean saveInternal(ContentResolver resolver, boolean notify) {
                // update title
                boolean changed = false;

                if ((title != null && !TextUtils.equals(MainAppGroup.this.title, title))
                        || (color != null && MainAppGroup.this.color != color)) {
                    if (title != null) MainAppGroup.this.title = title;
                    if (color != null) MainAppGroup.this.color = color;
                    GroupStore.updateGroup(resolver, id, MainAppGroup.this.title, MainAppGroup.this.hideApps, MainAppGroup.this.color);
                    changed = true;
                }

                // update components
                for (int i = 0, e = changes.size(); i < e; i++) {
                    final ComponentName c = changes.keyAt(i);
                    final boolean isChecked = changes.valueAt(i) == Boolean.TRUE;
                    if (isChecked) {
                        if (catalog.add(c)) {
                            updateComponent(resolver, c, -1, true);
                            changed = true;
                        }
                    } else {
                        if (catalog.remove(c)) {
                            updateComponent(resolver, c, -1, false);
                            changed = true;
                        }
                    }
                }

                // update store
                if (changed && notify) {
                    GroupStore.getInstance().notifyListeners();
                }

                return changed;
            }

            /**
             * Scans hide-apps groups with ids other than -1 and -2, and uses the session's pending
             * editor when one exists so unsaved choices count. A session is required.
             */
            public boolean isHiddenByFolder(ComponentName component) {
                final GroupStore store = session.getGroupStore();

                for (int i = store.groups.size() - 1; i >= 0; i--) {
                    long groupId = store.groups.keyAt(i);
                    if (groupId != -1 && groupId != -2) {
                        final DrawerGroup hiddenGroup = store.groups.valueAt(i);
                        if (!hiddenGroup.hideApps) continue;
                        final DrawerGroup.Editor hiddenEditor = session.peekState(hiddenGroup);
                        if (hiddenEditor != null) {
                            if (hiddenEditor.isIncluded(component)) {
                                return true;
                            }
                        } else {
                            if (hiddenGroup.appSource != null && hiddenGroup.appSource.contains(component)) {
                                return true;
                            }
                        }
                    }
                }

                return false;
            }

        }
    }

    public abstract static class BaseGroup extends DrawerGroup {
        /**
         * Defaults to -1.
         */
        public int rank = -1;

        public BaseGroup(String title) {
            super(title);
        }

        abstract public int getItemCount();
    }

    public static class TabAppGroup extends BaseGroup {
        /**
         * The display list produced by setItems, with an initial capacity of 128.
         */
        public ArrayList<ItemDisplay> items = new ArrayList<ItemDisplay>(128);

        public TabAppGroup(String title) {
            super(title);
            type = GroupContract.Groups.DrawerGroupType.TAB_APP_GROUP;
        }

        public int getItemCount() {
            return items.size();
        }

        /**
         * With no appSource, the call leaves items as they were. Input order is kept, and only
         * items whose component is in appSource are copied.
         */
        public void setItems(List<ItemDisplay> items) {
            if (appSource != null) {
                // A group with membership must have a real id before its items can be filtered.
                if (id == -1)
                    throw new RuntimeException("Invalid group id for drawer tab " + title);

                this.items.clear();
                for (int i = 0, m = items.size(); i < m; i++) {
                    final ItemDisplay c = items.get(i);
                    if (appSource.contains(c.getComponentName())) {
                        this.items.add(c);
                    }
                }
            }
        }

    }

    /**
     * The widget tab shows every provider it is given, and starts with sortIndex 0 instead of -1.
     */
    public static class WidgetGroup extends BaseGroup {
        public ArrayList<HomeWidgetProvider> items = new ArrayList<HomeWidgetProvider>(32);

        public WidgetGroup(String title) {
            super(title);
            type = GroupContract.Groups.DrawerGroupType.TAB_WIDGETS;
            sortIndex = 0;
        }

        public int getItemCount() {
            return items.size();
        }

        public void setItems(List<HomeWidgetProvider> items) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    /**
     * A process-wide instance with id -1 and hideApps set; its membership comes from
     * GroupStore.getComponentsFor.
     */
    public static class HiddenAppsGroup extends TabAppGroup {
        private static HiddenAppsGroup instance = null;

        private HiddenAppsGroup(String title) {
            super(title);
            id = -1;
            hideApps = true;
            type = GroupContract.Groups.DrawerGroupType.TAB_APP_GROUP;
            appSource = GroupStore.getInstance().getComponentsFor(this);
        }

        /**
         * Built lazily under the class lock. The title comes from the first caller's context, and
         * later contexts are ignored.
         */
        public static HiddenAppsGroup getInstance(Context context) {
            synchronized (HiddenAppsGroup.class) {
                if (instance == null) {
                    instance = new HiddenAppsGroup(context.getResources().getString(R.string.hidden_apps));
                }
                return instance;
            }
        }
    }

    public static class FolderGroup extends DrawerGroup {

        public FolderGroup(String title) {
            super(title);
            type = GroupContract.Groups.DrawerGroupType.FOLDER_APP_GROUP;
        }

        public Editor createEditor(GroupStore.GroupResolver session) {
            return createFolderEditor(session);
        }

        /**
         * Maps group ids into a separate negative range: group 5 gives -205, and group 0 gives
         * -200.
         */
        public static final long folderIdFor(long groupId) {
            return -200 - groupId;
        }

        public long getFolderId() {
            return folderIdFor(id);
        }

        public FolderEditor createFolderEditor(GroupStore.GroupResolver session) {
            return new FolderEditor();
        }

        /**
         * A normal save mirrors each membership change into GroupStore's in-memory state.
         * saveQuietly suppresses that mirroring.
         */
        public class FolderEditor extends Editor {
            private boolean updating = false;

            /**
             * updating is set for the whole save and reset in finally even if saving throws. Both
             * methods lock the editor, so updateComponent reads the flag of the save running on
             * it.
             */
            public synchronized boolean saveQuietly(ContentResolver resolver, boolean notify) {
                updating = true;
                try {
                    return super.saveInternal(resolver, notify);
                } finally {
                    updating = false;
                }
            }

            @Override
            protected synchronized void updateComponent(ContentResolver resolver, ComponentName c, long groupId, boolean add) {
                super.updateComponent(resolver, c, groupId, add);
                if (!updating) {
                    if (add) {
                        GroupStore.getInstance().addComponent(FolderGroup.this, c);
                    } else {
                        GroupStore.getInstance().removeComponent(FolderGroup.this, c);
                    }
                }
            }
        }
    }

}
