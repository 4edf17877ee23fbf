/*
 * Imports favorites from Trebuchet through the com.android.launcher3 settings authority. It
 * queries every row and column and takes the hotseat all-apps slot from this launcher's resources.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

public class TrebuchetFavoritesSource extends BaseFavoritesSource
{
    @Override
    protected String getBaseUri() {
        return "content://" + "com.android.launcher3" + ".settings/";
    }
    
    @Override
    public Cursor queryItems(final ContentResolver cr) {
        // Column indexes are prepared only when a cursor comes back; a null cursor is returned
        // unchanged.
        final Cursor c = cr.query(getFavoritesUri(), null, null, null, null);
        if(c != null)
            prepareCursor(c);
        return c;
    }
    
    @Override
    protected int getHotseatAllAppsIndex(Context context) {
        return context.getResources().getInteger(R.integer.aosp_hotseat_all_apps_index);
    }

    @Override
    public String getPackageName() {
        return "com.cyanogenmod.trebuchet";
    }

}
