/*
 * Queries another launcher's favorites through a provider under its own base URI, prepares the
 * returned cursor, and supplies no default item.
 */
package app.launcher;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

public class NexusLauncherSettings extends BaseFavoritesSource {

    @Override
    public Cursor queryFavorites(ContentResolver cr) {
        // Null projection, selection and sort request every column and row in provider order; a
        // null cursor is returned without preparation.
        Cursor external = cr.query(getFavoritesUri(), null, null, null, null);

        if(external != null) {
            prepareCursor(external);
        }

        return external;
    }

    @Override
    protected String getBaseUri() {
        return "content://com.google.android.apps.nexuslauncher.settings/";
    }

    @Override
    public String getPackageName() {
        return "com.google.android.apps.nexuslauncher";
    }

    @Override
    public IconCache getDefaultItem(Context ctx) {
        // Returning null means this source offers no fallback item.
        return null;
    }

}
