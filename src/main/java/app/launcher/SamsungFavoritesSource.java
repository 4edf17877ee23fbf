/*
 * Imports items from the Samsung launcher's favorites provider under its settings authority.
 * Unlike ContainerFavoritesSource, it keeps container values as stored and recognises the provider
 * by a title column.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public class SamsungFavoritesSource extends BaseFavoritesSource
{
    @Override
    public Uri getFavoritesUri() {
        return Uri.parse("content://" + "com.sec.android.app.launcher.settings" + "/"
                + "favorites" + "?" + "notify" + "=true");
    }

    @Override
    public String getPackageName() {
        return "com.sec.android.app.launcher";
    }

    @Override
    protected int getHotseatAllAppsIndex(final Context context) {
        return 4;
    }

    @Override
    protected void fixIntent(final IntentItemInfo ii, final Cursor c) {
        final Intent intent = ii.intent;
        // The system-only CALL_PRIVILEGED action is swapped for the public CALL action before the
        // base class runs.
        if("android.intent.action.CALL_PRIVILEGED".equals(intent.getAction()))
            intent.setAction("android.intent.action.CALL");
        
        super.fixIntent(ii, c);
        
        // Shortcuts keep no stored art, so their icon is written from the intent's component.
        if(ii.isShortcut()) {
            ii.hasCustomBitmap = false;
            ii.iconResource = null;
            ii.componentName = ii.getIntent().getComponent();
        }
    }

    @Override
    public boolean isAvailable(final Context context) {
        boolean available = false;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(getFavoritesUri(), null, "0", null, null);
            // The provider counts as present only if the query returns a cursor that has a title
            // column.
            available = (c != null && c.getColumnIndex("title") != -1);
            
        }
        finally {
            if(c != null) c.close();
        }
        return available;
    }
    
    
}
