/*
 * Gathers the theme choices for a ThemePickerFragment2 on a background thread and then shows them
 * on the UI thread. For each ThemeApp intent, loadThemes asks the package manager for matching
 * activities. It keeps exported ones whose package passes the fragment's themeType availability
 * check, adds the theme type's extra built-in items, and sorts by sortOrder and then label. For
 * the icon type it also fills the fragment's defaultIcons from extras in the fragment's
 * launchIntent. showThemes then stores the list on the fragment and installs a ThemeAdapter in its
 * recyclerView.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.TextView;

import app.launcher.ThemePickerFragment2.BuiltinThemeInfo;
import app.launcher.ThemePickerFragment2.IconChoices;
import app.launcher.ThemePickerFragment2.ThemeApp;
import app.launcher.ThemePickerFragment2.ThemeInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * An asynchronous task that loads the list of installed theme packages
 * and shows the available choices in a sorted list.
 */
class ThemeLoadTask extends AsyncTask<Void, Void, List<ThemeInfo>> {

    /**
     * This task reads the fragment's themeType and launchIntent and writes its themes,
     * defaultIcons and adapter fields.
     */
    final ThemePickerFragment2 fragment;
    final PackageManager packageManager;

    ThemeLoadTask(ThemePickerFragment2 fragment, PackageManager packageManager) {
        this.fragment = fragment;
        this.packageManager = packageManager;
    }

    @Override
    protected List<ThemeInfo> doInBackground(Void... params) {
        return loadThemes(params);
    }

    @Override
    protected void onPostExecute(List<ThemeInfo> themeInfos) {
        showThemes(themeInfos);
    }

    /**
     * Returns null if the fragment has no activity, either at the start or after sorting, so no
     * icons are built for a detached fragment.
     */
    protected List<ThemeInfo> loadThemes(Void... params) {
        if (fragment.getActivity() == null) {
            return null;
        }

        final Resources res = fragment.getResources();
        // Night mode is passed into each ThemeInfo, where it decides which text color its accent
        // color is picked for.
        boolean dark = NightModeUtils.nightModeOf(res.getConfiguration()) == Configuration.UI_MODE_NIGHT_YES;

        ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
        // packages already matched through an earlier theme app
        HashMap<String, Boolean> success = new HashMap<String, Boolean>();
        // success is merged only after each theme app's results are scanned. A package accepted
        // under one theme app is skipped for later ones, but it is not deduplicated within the
        // same app's results.
        for (ThemeApp theme : ThemeApp.values()) {
            Intent intent = theme.createIntent();
            // Entries whose action string is empty, and which do not override createIntent, yield
            // null and are skipped.
            if (intent == null)
                continue;
            HashMap<String, Boolean> successTmp = new HashMap<String, Boolean>();
            List<ResolveInfo> rii = packageManager.queryIntentActivities(intent,
                    PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RESOLVED_FILTER);
            for (Iterator<ResolveInfo> it = rii.iterator(); it.hasNext(); ) {
                ResolveInfo info = it.next();
                // Only exported activities from packages not yet accepted by an earlier theme app
                // go on; all others are removed from rii.
                if (info.activityInfo.exported && !success.containsKey(info.activityInfo.packageName)) {
                    String packageName = info.activityInfo.packageName;
                    Resources resources;
                    Intent launchIntent;
                    boolean isNew;

                    isNew = false;
                    // If the theme type has its own picker intent and the package resolves it, the
                    // first resolved activity becomes an explicit component. The ThemeInfo keeps
                    // that intent only in this case (isNew).
                    launchIntent = fragment.themeType.getPickerIntent();
                    if (launchIntent != null) {
                        launchIntent.setPackage(packageName);
                        List<ResolveInfo> launchInfos = packageManager.queryIntentActivities(launchIntent, 0);
                        if (launchInfos != null && launchInfos.size() > 0) {
                            ResolveInfo launchInfo = launchInfos.get(0);
                            launchIntent.setComponent(new ComponentName(
                                    launchInfo.activityInfo.packageName,
                                    launchInfo.activityInfo.name));
                            isNew = true;
                        }
                    }

                    try
                    {
                        // A package whose resources cannot be loaded is skipped, and continue
                        // moves on to the next ResolveInfo.
                        resources = packageManager.getResourcesForApplication(packageName);
                    } catch(PackageManager.NameNotFoundException e) {
                        continue;
                    }

                    final ThemeInfo themePackageInfo = new ThemeInfo(packageName,
                            info.loadLabel(packageManager),
                            info.getIconResource(),
                            info.loadIcon(packageManager),
                            isNew ? launchIntent : null,
                            dark);
                    // The package must pass the theme type's check against its own resources
                    // before it is listed and recorded as accepted for this pass.
                    if (fragment.themeType.isAvailable(resources, packageName)) {
                        themes.add(themePackageInfo);
                        successTmp.put(info.activityInfo.packageName, true);
                    }
                }
                else
                {
                    // drop entries that are not exported or already matched
                    it.remove();
                }
            }
            success.putAll(successTmp);
        }

        // Extras are appended after the scan, so each isAvailable call sees the themes gathered so
        // far. Items for which it returns false are left out.
        Collection<BuiltinThemeInfo> extraItems = fragment.themeType.getExtraItems(res);
        if (extraItems != null) {
            for (BuiltinThemeInfo ti : extraItems) {
                if (ti.isAvailable(packageManager, themes)) {
                    themes.add(ti);
                }
            }
        }

        // Collator.getInstance uses the default locale, so labels with equal sortOrder sort in
        // that locale's order.
        final Collator collator = Collator.getInstance();
        Collections.sort(themes, new ThemeLabelComparator(this, collator));

        // The fragment may have detached during the package scan, and the default-icon code below
        // needs an activity for resources.
        final Activity activity = fragment.getActivity();
        if (activity == null)
        {
            return null;
        }

        // Only the icon type builds a row of default choices. It starts with the optional
        // "defaultIcons" bitmap, then adds icons rendered for "defaultIconIntent".
        // DefaultChoiceViewHolder treats the first child as the "use default" choice.
        if (fragment.themeType == ThemeType.ICON) {
            Intent intent = fragment.launchIntent;

            fragment.defaultIcons = new ArrayList<Bitmap>();

            Bitmap bitmap = intent.getParcelableExtra("defaultIcons");
            if (bitmap != null)
                fragment.defaultIcons.add(bitmap);
            Intent defaultIconIntent = intent.getParcelableExtra("defaultIconIntent");
            if (defaultIconIntent != null) {
                // Without an "iconSize" extra, the largest configured badge icon size is used. The
                // density for that size and the "iconTheme" extra configure the IconProvider that
                // renders the icons.
                int iconSize = intent.getIntExtra("iconSize",
                        BadgePrefs.DEFAULT.getLargestIconSize().getSize());
                IconProvider iconCache = new IconProvider(fragment.getActivity(),
                        new IconProvider.FixedIconSource(BadgePrefs.SettingsTypes.IconSize
                                .densityForSize(iconSize), iconSize, intent.getStringExtra("iconTheme")));
                LauncherAction APP_DRAWER = LauncherAction.APP_DRAWER;
                LauncherAction action = LauncherAction.fromIntent(defaultIconIntent);
                // The app-drawer action offers several alternatives: the current all-apps icon,
                // the drawer icon when it comes from a theme, then four bundled all-apps variants.
                if (action == APP_DRAWER) {
                    fragment.defaultIcons.add(iconCache.getAllAppsIcon());
                    if (iconCache.getAppDrawerIcon() != null && iconCache.isAppDrawerFromTheme()) {
                        fragment.defaultIcons.add(iconCache.getAppDrawerIcon());
                    }
                    fragment.defaultIcons.add(iconCache.
                            loadResourceIcon(activity.getResources(), R.mipmap.ic_allapps_night));
                    fragment.defaultIcons.add(iconCache.
                            loadResourceIcon(activity.getResources(), R.mipmap.ic_allapps_color));
                    fragment.defaultIcons.add(iconCache.
                            loadResourceIcon(activity.getResources(), R.mipmap.ic_allapps_kk));
                    fragment.defaultIcons.add(iconCache.
                            loadResourceIcon(activity.getResources(), R.mipmap.ic_allapps_ics));
                } else if (action != null) {
                    fragment.defaultIcons.add(iconCache.
                            loadResourceIcon(activity.getResources(), action.getIconRes()));
                } else if (defaultIconIntent.getComponent() != null && iconCache.hasCalendarIcons(defaultIconIntent.getComponent())) {
                    fragment.defaultIcons.add(iconCache.getIntentIcon(defaultIconIntent, ProfileHandle.current()));
                    if (iconCache.isThemed(defaultIconIntent.getComponent())) {
                        fragment.defaultIcons.add(iconCache.getCalendarIcon(defaultIconIntent, ProfileHandle.current()));
                    }
                } else {
                    // Any other intent contributes a single icon.
                    fragment.defaultIcons.add(iconCache.getIntentIcon(defaultIconIntent, ProfileHandle.current()));
                }
            }
        }
        return themes;
    }

    /**
     * Builds the adapter rows: an IconChoices row first when default icons exist, then every
     * theme. ThemeAdapter adds its two trailing rows itself.
     */
    protected void showThemes(List<ThemeInfo> themes) {
        if (fragment.getActivity() == null)
            return;
        fragment.themes = themes;

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The search query is the fixed prefix followed by the theme type name in title case. For
        // example, ICON is lowercased to "icon" and its first letter is raised, giving "Icon".
        intent.setData(Uri.parse("market://search?q=%23Nova.Theme+" +
                Character.toUpperCase(fragment.themeType.name().toLowerCase(Locale.US).charAt(0)) + fragment.themeType.name().toLowerCase(Locale.US).substring(1)));
        // Limiting the intent to the Play Store package makes moreIcon that app's icon, or null
        // when nothing resolves.
        intent.setPackage("com.android.vending");

        PackageManager pm = fragment.getActivity().getPackageManager();

        List<ResolveInfo> resolvables = pm.queryIntentActivities(intent, 0);
        Drawable moreIcon = resolvables != null && resolvables.size() > 0 ?
                resolvables.get(0).loadIcon(pm) : null;
        List<Object> items = new ArrayList<Object>();
        if (fragment.defaultIcons != null && fragment.defaultIcons.size() > 0)
        {
            items.add(new IconChoices(fragment.defaultIcons));
        }
        items.addAll(fragment.themes);
        fragment.adapter =  fragment.new ThemeAdapter(items, moreIcon);
        TextView gpThemesView = new TextView(fragment.getActivity());
        gpThemesView.setAllCaps(true);

        int pad8 = DimenUtils.dpToPx(8);
        int pad24 = DimenUtils.dpToPx(24);

        gpThemesView.setPadding(pad24, pad8, pad8, pad8);
        gpThemesView.setTextSize(18.0f);
        gpThemesView.setCompoundDrawablePadding(pad24);
        gpThemesView.setGravity(Gravity.CENTER_VERTICAL);
        gpThemesView.setTextColor(Color.LTGRAY);
        gpThemesView.setText(R.string.theme_picker_more_themes);
        gpThemesView.setTypeface(null, Typeface.BOLD);
        gpThemesView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_market, 0, 0, 0);
        // The adapter is set only after items and defaultIcons are complete, so the first layout
        // already shows every row.
        fragment.recyclerView.setAdapter(fragment.adapter);
    }
}
