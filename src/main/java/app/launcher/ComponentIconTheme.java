/*
 * Supplies built-in replacement icons for known apps by mapping flattened short component names
 * (the "package/.Class" form) to bundled drawable resources. The constructor fills the map from
 * string-array resources and a few fixed names. hasIcon and loadIcon then look components up by
 * cn.flattenToShortString(), so every key must be stored in that same short form. loadIcon hands
 * the resource id to the IconProvider to produce the bitmap. The other pack queries report
 * nothing: no shader, an empty package name, zero update time, no filters and no animation.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.qualemex.launcher.preferences.SettingsActivity;

import android.support.v4.util.ArrayMap;

public class ComponentIconTheme implements IconPack {
    /**
     * A later put for the same key replaces the earlier drawable, so the order of calls in the
     * constructor decides which icon wins for duplicates.
     */
    ArrayMap<String, Integer> componentIcons = new ArrayMap<String, Integer>();
    static String themeName = "Nova.IconTheme";

    public ComponentIconTheme(Context context) {
        Resources res = context.getResources();
        addComponentArray(res, R.array.components_calculator, R.drawable.ic_lptheme_calculator);
        addComponentArray(res, R.array.components_clock, R.drawable.ic_lptheme_clock);
        addComponentArray(res, R.array.components_contacts, R.drawable.ic_lptheme_contacts);
        addComponent("com.android.providers.downloads.ui/.DownloadList", R.drawable.ic_lptheme_download);
        addComponent("com.android.providers.downloads.ui/.DownloadsListTab", R.drawable.ic_lptheme_download);
        addComponentArray(res, R.array.components_email, R.drawable.ic_lptheme_email);
        addComponentArray(res, R.array.components_phone, R.drawable.ic_lptheme_phone);
        addComponentArray(res, R.array.components_system_settings, R.drawable.ic_lptheme_settings);
        addComponentArray(res, R.array.components_sms, R.drawable.ic_lptheme_sms);
        // Registered last, so this launcher's own settings activity keeps the settings mipmap even
        // if an array above also lists it.
        addComponent(SettingsActivity.componentName.flattenToShortString(),R.mipmap.ic_launcher_settings);
    }

    // Maps every flattened component name in the string array to the given drawable
    private final void addComponentArray(Resources res, int resid, int drawableId) {
        String arr[] = res.getStringArray(resid);
        // Every entry gets the same drawable, so walking the array backwards does not change the
        // resulting map.
        for (int i = arr.length - 1; i >= 0; --i) {
            componentIcons.put(arr[i], drawableId);
        }
    }

    private final void addComponent(String component, int drawableId) {
        componentIcons.put(component, drawableId);
    }




    @Override
    public boolean hasIcon(ComponentName cn) {
        return componentIcons.containsKey(cn.flattenToShortString());
    }

    @Override
    public Bitmap loadIcon(Context context, IconProvider iconCache, ComponentName cn) {
        final String componentName = cn.flattenToShortString();
        final Integer id = componentIcons.get(componentName);
        // A component with no mapping returns null rather than a bitmap.
        if (id != null) {
            return iconCache.loadResourceIcon(context.getResources(), id);
        }
        return null;
    }

    @Override
    public Bitmap applyShader(Context context, ComponentName cn, Bitmap originalIcon) {
        return null;
    }

    @Override
    public String getPackageName() {
        return "";
    }

    @Override
    public long getLastUpdateTime() {
        return 0;
    }

    @Override
    public String[] getAppFilters() {
        return null;
    }

    @Override
    public boolean supportsAnimation() {
        return false;
    }
}
