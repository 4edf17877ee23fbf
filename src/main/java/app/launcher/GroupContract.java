package app.launcher;

import android.net.Uri;

/**
 * The tables of the launcher's content provider, com.android.launcher3.LauncherProvider, and the
 * URIs that reach them.
 */
public final class GroupContract {
    public static final String AUTHORITY = "com.qualemex.launcher.settings";

    private GroupContract() {
    }

    /**
     * The home-screen items: apps, shortcuts, folders and widgets on the desktop pages, in the
     * dock and in folders, one row each.
     */
    public static final class Favorites {
        public static final String TABLE_NAME = "favorites";

        /**
         * Writes through this URI tell the provider's observers, so a running launcher hears of
         * changes made outside its model (an import, a restore).
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "?notify=true");

        /**
         * For the model's own writes, which it already holds in memory.
         */
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "?notify=false");

        private Favorites() {
        }

        /**
         * The row of one item, without notification.
         */
        public static Uri getContentUri(final long id) {
            return Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/" + id + "?notify=false");
        }
    }

    /**
     * The drawer groups: the tabs of the app drawer and the drawer folders, one row each, with
     * the columns title, groupType (a {@link DrawerGroupType} name), tabOrder, hideApps and
     * tabColor.
     */
    public static final class Groups {
        public static final String TABLE_NAME = "tabs";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        private Groups() {
        }

        /**
         * The stored entry (title, icon, lastUpdateTime, flags) of one component. profileTime is
         * -1 for the default profile, else the profile's serial number, so an entry saved for
         * another profile is not matched.
         */
        public static Uri buildUri(final String component, final long profileTime, final boolean notify) {
            return CONTENT_URI.buildUpon()
                    .appendQueryParameter("component", component)
                    .appendQueryParameter("profileTime", Long.toString(profileTime))
                    .appendQueryParameter("notify", Boolean.toString(notify))
                    .build();
        }

        /**
         * What a group is, as stored in groupType by name: the all-apps tab, a tab of chosen apps,
         * the widgets tab, or a drawer folder of chosen apps.
         */
        public enum DrawerGroupType {
            TAB_APPS,
            TAB_APP_GROUP,
            TAB_WIDGETS,
            FOLDER_APP_GROUP;

            /**
             * Only groups of chosen apps can hide their apps from the all-apps tab; the all-apps
             * tab and the widgets tab have no apps of their own to hide.
             */
            public boolean supportsHideApps() {
                return this == TAB_APP_GROUP || this == FOLDER_APP_GROUP;
            }

            public DrawerGroup createGroup(final String title, final GroupStore store) {
                switch (this) {
                    case TAB_APPS:
                        return new DrawerGroup.MainAppGroup(title, store);
                    case TAB_WIDGETS:
                        return new DrawerGroup.WidgetGroup(title);
                    case FOLDER_APP_GROUP:
                        return new DrawerGroup.FolderGroup(title);
                    default:
                        return new DrawerGroup.TabAppGroup(title);
                }
            }
        }
    }

    /**
     * The apps of each drawer group: one row per group and component, the component in short
     * flattened form. Group id -1 holds the apps hidden from the drawer.
     */
    public static final class ComponentsTable {
        public static final String TABLE_NAME = "components";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        private ComponentsTable() {
        }
    }
}
