/*
 * Points the shared favorites import logic at another home app's favorites content provider. It
 * names that app's package, reports that the app has a hotseat, and reads the hotseat all-apps
 * index from an integer resource.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.net.Uri;

public class BlurHomeSettings extends BaseFavoritesSource {

    public BlurHomeSettings() {

    }

    @Override
    protected Uri getFavoritesUri() {
        return Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
    }

    @Override
    public String getPackageName() {
        return "com.motorola.blur.home";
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
