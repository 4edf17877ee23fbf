/*
 * Reads favorites from another launcher's settings provider, choosing between its standard_ tables
 * and the base-class URIs. checkVersion must run before querying for the switch to take effect;
 * until then the standard_ paths are used.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

public class OnePlusLauncherSettings extends BaseFavoritesSource {

    /**
     * True selects the standard_favorites and standard_workspaceScreens paths; checkVersion can
     * clear it but nothing sets it back.
     */
    private boolean standardUris;

    public OnePlusLauncherSettings() {

        standardUris = true;
    }

    @Override
    public Cursor queryFavorites(ContentResolver cr) {
        // The same single favorites URI is used for the query, so the current standardUris value
        // decides which table is read.
        Cursor external = cr.query(getFavoritesUri(), null, null, null, null);

        if(external != null) {
            prepareCursor(external);
        }

        return external;
    }

    @Override
    protected String getBaseUri() {
        return "content://net.oneplus.launcher.settings/";
    }

    @Override
    public String getPackageName() {
        return "net.oneplus.launcher";
    }

    @Override
    protected int getHotseatAllAppsIndex(Context context) {
        return context.getResources().getInteger(R.integer.aosp_hotseat_all_apps_index);
    }

    @Override
    protected Uri getWorkspaceScreensUri() {
        return (standardUris) ? Uri.parse(getBaseUri() + "standard_workspaceScreens") : super.getWorkspaceScreensUri();
    }

    @Override
    protected Uri getFavoritesUri() {
        return (standardUris) ? Uri.parse(getBaseUri() + "standard_favorites") : super.getFavoritesUri();
    }

    // From version 2 on, the default URIs of the base class are used.
    @Override
    public void checkVersion(PackageInfo packageInfo) {
        // Either test alone clears the flag: versionName "1.9" with versionCode 190 keeps the
        // standard_ paths, while versionName "2.0" switches them.
        if(packageInfo.versionCode >= 2000000000 || packageInfo.versionName.startsWith("2"))
            standardUris = false;
    }
}
