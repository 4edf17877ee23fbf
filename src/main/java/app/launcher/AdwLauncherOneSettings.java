/*
 * Points the base favorites import at another launcher's settings provider and package name. The
 * hotseat all-apps slot comes from an integer resource rather than the base implementation.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.net.Uri;

public class AdwLauncherOneSettings extends BaseFavoritesSource {

    @Override
    protected Uri getFavoritesUri() {
        return Uri.parse("content://org.adw.launcher.one.settings/favorites?notify=true");
    }

    @Override
    public String getPackageName() {
        return "org.adw.launcher.one";
    }

    @Override
    protected int getHotseatAllAppsIndex(Context context) {
        return context.getResources()
                .getInteger(R.integer.aosp_hotseat_all_apps_index);
    }
}
