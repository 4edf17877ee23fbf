/*
 * Builds the list of widgets and shortcuts offered for placement and indexes them by package in
 * widgetsByPackage. loadWidgets gathers, in order, app widget providers, shortcut activities, an
 * optional direct-dial shortcut, vendor entries and the launcher's built-in entries, then passes
 * them to indexWidgets, which drops or clamps entries too large for the grid and files the rest
 * under a per-package key. A null PackageUser means a full reload that clears the index and
 * rebuilds the built-in list; a non-null one refreshes only that package and reuses the built-in
 * list from the last full reload.
 */
package app.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.qualemex.launcher.BulkAddAppActivity;
import com.qualemex.launcher.shortcut.DirectDialShortcutCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WidgetModel {

    /**
     * Map from package key to that package's providers; getWidgetsByPackage returns this live
     * instance, not a copy.
     */
    private final WidgetMap<PackageUser, HomeWidgetProvider> widgetsByPackage;
    private final WidgetFilter hostSettings;
    /**
     * The launcher's own package in the current profile; a partial reload with an equal key
     * re-adds the built-in entries.
     */
    private final PackageUser launcherPackageKey = new PackageUser("com.qualemex.launcher", ProfileHandle.current());
    /**
     * Built-in entries, rebuilt only on a full reload and empty until one has run.
     */
    private final List<HomeWidgetProvider> shortcuts = new ArrayList<>();

    public WidgetModel(IconProvider iconLoader, WidgetFilter hostSettings) {
        this.hostSettings = hostSettings;
        this.widgetsByPackage = new WidgetMap<>();
    }

    public WidgetMap<PackageUser, HomeWidgetProvider> getWidgetsByPackage() {
        return this.widgetsByPackage;
    }

    public boolean isEmpty() {
        return this.widgetsByPackage.isEmpty();
    }

    /**
     * Returns the list built during this call whether or not indexing finished: an exception is
     * logged and rethrown unless LauncherUtils.isIgnorable accepts it, in which case the entries
     * gathered before the failure are returned.
     */
    public ArrayList<HomeWidgetProvider> loadWidgets(Context pContext, PackageUser pPackageUser) {
        LogTimer timer = new LogTimer("Nova.LauncherModel");
        ArrayList widgets;
        if (pPackageUser == null) {
            // On a full reload the first built-in entry is the launcher's bulk-add activity,
            // resolved through a CREATE_SHORTCUT intent, followed by one entry per widget from the
            // built-in registry, all in the current profile.
            this.shortcuts.clear();
            PackageManager appPackageManager = pContext.getApplicationContext().getPackageManager();
            Intent bulkAddIntent = new Intent("android.intent.action.CREATE_SHORTCUT");
            bulkAddIntent.setClassName("com.qualemex.launcher", BulkAddAppActivity.class.getName());
            ResolveInfo outIcon = appPackageManager.resolveActivity(bulkAddIntent, 0);
            HomeWidgetProvider shortcut = new HomeWidgetProvider(ShortcutEntry.fromResolveInfo(appPackageManager, outIcon));
            this.shortcuts.add(shortcut);
            List pProfile = NovaWidgetRegistry.getWidgets();

            for (int i = 0; i < pProfile.size(); ++i) {
                HomeWidgetProvider novaShortcut = new HomeWidgetProvider(new WidgetConfig(pContext, (WidgetInfo) pProfile.get(i)), appPackageManager, ProfileHandle.current());
                this.shortcuts.add(novaShortcut);
            }
        }

        widgets = new ArrayList();
        try {
            PackageManager packageManager = pContext.getApplicationContext().getPackageManager();
            WidgetProviderHelper widgetProviderHelper = WidgetProviderHelper.getInstance(pContext);
            List pKey = widgetProviderHelper.getProviders(pPackageUser);

            for (Object aPKey : pKey) {
                AppWidgetProviderInfo shortcutProvider = (AppWidgetProviderInfo) aPKey;
                // getProfile exists only from API 21, so on older releases every provider is
                // attributed to the current profile.
                ProfileHandle comp = Build.VERSION.SDK_INT >= 21 ? ProfileHandle.of(shortcutProvider.getProfile()) : ProfileHandle.current();
                HomeWidgetProvider info = new HomeWidgetProvider(WidgetConfig.fromProviderInfo(pContext, shortcutProvider), packageManager, comp);
                widgets.add(info);
            }

            ShortcutProvider shortcutSource = ShortcutProvider.getInstance(pContext);
            Iterator pUser = shortcutSource.getShortcuts(pPackageUser).iterator();
            // Counts shortcut entries whose component belongs to the contacts package; the dial
            // entry below is added only when this is exactly one.
            int comp2 = 0;

            while (true) {
                if (!pUser.hasNext()) {
                    // Samsung phones get a direct-dial shortcut when contacts offers exactly one shortcut
                    if ((pPackageUser == null || "com.android.contacts".equals(pPackageUser.getPackageName())) && "samsung".equalsIgnoreCase(Build.MANUFACTURER) && packageManager.hasSystemFeature("android.hardware.telephony") && comp2 == 1) {
                        // Besides the manufacturer and telephony checks, the refresh must be
                        // either full or for the contacts package; the dial entry follows all
                        // other shortcut entries.
                        Intent dialIntent = new Intent(pContext, DirectDialShortcutCreator.class);
                        ResolveInfo dialInfo = packageManager.resolveActivity(dialIntent, 0);
                        HomeWidgetProvider dialShortcut = new HomeWidgetProvider(ShortcutEntry.fromResolveInfo(packageManager, dialInfo));
                        widgets.add(dialShortcut);
                    }
                    break;
                }

                ShortcutEntry entry = (ShortcutEntry) pUser.next();
                if ("com.android.contacts".equals(entry.getComponentName().getPackageName())) {
                    ++comp2;
                }

                HomeWidgetProvider entryWidget = new HomeWidgetProvider(entry);
                widgets.add(entryWidget);
            }

            widgets.addAll(VendorFeatures.getHomeWidgetProviders(pContext, packageManager, pPackageUser));
            // Built-in entries join on a full reload or when the refreshed key equals
            // launcherPackageKey, so the profile must match as well as the package.
            if (pPackageUser == null || this.launcherPackageKey.equals(pPackageUser)) {
                widgets.addAll(this.shortcuts);
            }

            this.indexWidgets(widgets, pContext, pPackageUser);
        } catch (Exception e) {
            ErrorLogger.log(e);
            if (!LauncherUtils.isIgnorable(e)) {
                throw e;
            }
        }

        timer.logElapsed("update widgetsAndShortcuts");
        return widgets;
    }

    /**
     * A full reload clears the index. A partial one finds the first existing key with the same
     * package name, whatever its profile, and removes from its list only providers of that package
     * in the refreshed profile, so the package's entries from other profiles stay.
     */
    private void indexWidgets(ArrayList<HomeWidgetProvider> pWidgets, Context pContext, PackageUser pPackageUser) {
        // Package name to the key chosen during this pass, seeded with the existing key on a
        // partial reload so new entries join its list.
        HashMap keysByName = new HashMap();
        if (pPackageUser != null) {
            PackageUser userKey = null;

            Iterator comp = this.widgetsByPackage.keySet().iterator();
            PackageUser modIter;
            while (true) {
                if (!comp.hasNext()) {
                    modIter = userKey;
                    break;
                }

                PackageUser candidate = (PackageUser) comp.next();
                if (candidate.getPackageName().equals(pPackageUser.getPackageName())) {
                    modIter = candidate;
                    break;
                }
            }

            if (modIter != null) {
                keysByName.put(modIter.getPackageName(), modIter);
                Iterator providerIterator = this.widgetsByPackage.get(modIter).iterator();

                while (providerIterator.hasNext()) {
                    HomeWidgetProvider provider = (HomeWidgetProvider) providerIterator.next();
                    if (provider.component.getPackageName().equals(pPackageUser.getPackageName()) && provider.user.equals(pPackageUser.getUser())) {
                        providerIterator.remove();
                    }
                }
            }
        } else {
            this.widgetsByPackage.clear();
        }

        // Screen size in pixels and the grid's maximum spans are fetched once and used to vet
        // every widget.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) pContext.getSystemService("window");
        LauncherUtils.getDisplayMetrics(windowManager.getDefaultDisplay(), metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        DynamicGrid grid = LauncherAppState.getInstance().getGridHolder().getGrid();
        ProfileHandle myUser = ProfileHandle.current();

        Iterator widgetIterator = pWidgets.iterator();
        while (true) {
            while (widgetIterator.hasNext()) {
                HomeWidgetProvider widget = (HomeWidgetProvider) widgetIterator.next();
                if (widget.widgetInfo != null) {
                    // Takes the smaller of minimum and default span per axis; only when that still
                    // exceeds the grid is the widget vetted further. E.g. minimum 5 and default 6
                    // on a 4-wide grid gives 5, so it is kept only if it fits the screen or
                    // matches the override, and then spanX becomes 4.
                    float smallestSpanX = Math.min(widget.widgetInfo.minSpanX, widget.widgetInfo.spanX);
                    float smallestSpanY = Math.min(widget.widgetInfo.minSpanY, widget.widgetInfo.spanY);
                    if (smallestSpanX > grid.maxWidth || smallestSpanY > grid.maxHeight) {
                        boolean fitsScreen = widget.widgetInfo.minWidth <= screenWidth && widget.widgetInfo.minHeight <= screenHeight;
                        // A fixed set of calendar and notes packages is kept anyway on devices
                        // whose brand matches the checked string, from API 23 on.
                        boolean samsungOverride = "com.android.calendar".equals(widget.widgetInfo.provider.getPackageName()) || "com.samsung.android.app.notes".equals(widget.widgetInfo.provider.getPackageName()) || "com.samsung.android.calendar".equals(widget.widgetInfo.provider.getPackageName());
                        samsungOverride = samsungOverride && "samsung".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT >= 23;
                        if (!fitsScreen && !samsungOverride) {
                            // Dropped widgets are neither clamped nor indexed, though they stay in
                            // the list loadWidgets returns.
                            continue;
                        }

                        // Clamp the span to the grid size
                        widget.widgetInfo.spanX = Math.min(widget.widgetInfo.spanX, grid.maxWidth);
                        widget.widgetInfo.spanY = Math.min(widget.widgetInfo.spanY, grid.maxHeight);
                    }
                }

                // hostSettings decides which components enter the index; rejected entries also
                // stay in the returned list.
                if (this.hostSettings.isValidWidget(widget.component)) {
                    String packageName = widget.component.getPackageName();
                    PackageUser key = (PackageUser) keysByName.get(packageName);
                    // A package's key is replaced unless it already belongs to the current
                    // profile, and its existing list moves under a key built from this widget's
                    // profile. E.g. a work-profile widget first creates (pkg, work); a later
                    // current-profile widget of the same package moves that list to (pkg,
                    // current), which then stays.
                    if (key == null || !myUser.equals(key.getUser())) {
                        List pKey = null;
                        if (key != null) {
                            pKey = this.widgetsByPackage.get(key);
                            this.widgetsByPackage.remove(key);
                        }

                        key = new PackageUser(packageName, widget.user);
                        keysByName.put(packageName, key);
                        if (pKey != null) {
                            this.widgetsByPackage.put(key, (ArrayList<HomeWidgetProvider>) pKey);
                        }
                    }

                    this.widgetsByPackage.add(key, widget);
                }
            }

            return;
        }
    }
}
