/*
 * Points the shared favorites import logic at another home app's settings provider and package
 * name. It reports that the app has a hotseat and reads the hotseat all-apps index from the same
 * integer resource the other sources use.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.net.Uri;

public class MotorolaHomescreenSettings extends BaseFavoritesSource {

    public MotorolaHomescreenSettings() {

    }

    @Override
    protected Uri getFavoritesUri() {
        return Uri.parse("content://com.motorola.homescreen.settings/favorites?notify=true");
    }

    @Override
    public String getPackageName() {
        return "com.motorola.homescreen";
    }

    @Override
    protected int getHotseatAllAppsIndex(Context context) {
        return context.getResources().getInteger(R.integer.aosp_hotseat_all_apps_index);
    }

    @Override
    public boolean hasHotseat() {
        return true;
    }
}
