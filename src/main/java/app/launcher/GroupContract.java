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
}
