/*
 * Builds, themes and caches launcher icon bitmaps and labels for app components per user profile,
 * plus the per-day icons of calendar apps. Item fillers such as fillItem, updateItem and
 * loadIntentIcon go through getOrCreateEntry while holding iconCache's monitor. A missing icon
 * comes from getIconForEntry, which tries the icon pack, then loadBadgedIcon (calendar arrays,
 * system theme icons, getActivityIcon and renderPackageIcon), then optional scaling via
 * detectShape and a profile badge. iconCache and calendarIconArrays are each guarded by their own
 * monitor, taken in that order when nested, while drawableCache holds one fallback bitmap per
 * profile that isFallbackIcon matches by identity. The constructor runs reloadThemeHelper last, so
 * pack, size and density are set before anything loads; reloadIconCache, clearCache and
 * clearPreviewCache later re-read them and each drop a different set of entries.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Pair;
import android.view.View;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;

import com.android.launcher3.BubbleTextView;
import com.qualemex.launcher.NovaLauncher;
import com.qualemex.launcher.preferences.SettingsActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class IconProvider {

    /**
     * Reused by updateDayOfMonth instead of allocating a Time per call; being static, it is shared
     * by every provider instance.
     */
    private static final Time sharedTime = new Time();

    /**
     * Pseudo components standing for the app drawer action: getAppDrawerIcon and
     * getAllAppsNightIcon ask the icon pack for them, and exportAndScale turns them into file
     * names, replacing the leading colon of the class name with an underscore.
     */
    private static final ComponentName APP_DRAWER_COMPONENT = new ComponentName("com.qualemex.launcher", ":LAUNCHER_ACTION_APP_DRAWER");
    private static final ComponentName APP_DRAWER_NIGHT_COMPONENT = new ComponentName("com.qualemex.launcher", ":LAUNCHER_ACTION_APP_DRAWER_NIGHT");

    /**
     * Scratch objects reused by scaleBitmap instead of allocating a Rect, RectF and Canvas per
     * icon; scaleBitmap detaches its output from the canvas afterwards so the reused canvas does
     * not keep it.
     */
    private static RectLocal rectPool = new RectLocal();
    private static RectFLocal rectFPool = new RectFLocal();
    private static CanvasLocal canvasPool = new CanvasLocal();
    /**
     * Gives each thread its own Paint, so scaleBitmap running on several worker threads never
     * shares one.
     */
    private static ThreadLocal<Paint> paintLocal = new ThreadLocal<Paint>() {
        @Override
        protected Paint initialValue() {
            return createPaint();
        }

        // Anti-aliasing and bitmap filtering keep edges smooth when scaleBitmap shrinks an icon
        // into a smaller rectangle.
        protected Paint createPaint() {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            return paint;
        }
    };

    /**
     * Bitmaps already shaped by applyThemeIcon. Weak keys let a mark vanish with its bitmap; while
     * marked, detectShape returns 1.0 at once and applyThemeIcon leaves the bitmap as it is, so an
     * icon is not shaped twice. Guarded by its own monitor because the helpers using it are
     * static.
     */
    private static WeakHashMap<Bitmap, Boolean> preparedBitmaps = new WeakHashMap<>();

    /**
     * Passed to BitmapUtils.decodeResource, to info.getIcon and to the default icon lookup; 0
     * until reloadIconCache first reads it from settingsSource.
     */
    private int iconSize;
    /**
     * Used as a pixel edge length as well as a density: loadResourceIconWithCallback shrinks any
     * decoded icon larger than it, getPreviewIcon draws a square of this edge and applyThemeIcon
     * passes it to the renderer.
     */
    private int iconDensity;

    private final Context context;
    private final PackageManager packageManager;

    /**
     * NullIconPack.getInstance() stands for no pack and is compared by identity; getIconForEntry
     * and the app drawer getters copy this field into a local so one call sees a single pack.
     */
    private IconPack themeIconPack;
    /**
     * True when the last getAppDrawerIcon build took its bitmap from the icon pack; read through
     * isAppDrawerFromTheme.
     */
    private boolean appDrawerFromTheme;

    /**
     * Supplies size, density and pack to every reload; the constructor stores it before
     * reloadThemeHelper reads it.
     */
    private IconSource settingsSource;

    private final UserProfileManager labelSource;
    private final LauncherAppsHelper themeHelper;

    private final ExecutorService workerExecutor = Utilities.THREAD_POOL_EXECUTOR;
    /**
     * One badged default icon per profile, built lazily by getFallbackIcon. isFallbackIcon
     * compares against these objects by identity, so once a reload clears the map, bitmaps handed
     * out earlier no longer count as fallbacks.
     */
    private final HashMap<ProfileHandle, Bitmap> drawableCache = new HashMap<ProfileHandle, Bitmap>();
    /**
     * Icon and label per component and profile; package-level entries use the keys made by
     * makeKeyFor. Its own monitor guards it, and getOrCreateEntry and loadAppEntry rely on their
     * callers holding it. The capacity of 50 only presizes the map.
     */
    private final ArrayMap<AppLaunchKey, CacheEntry> iconCache = new ArrayMap<AppLaunchKey, CacheEntry>(50);

    /**
     * Created by the first getCalendarSource call under cacheLock, with the icon density of that
     * moment.
     */
    private ColorFilterApplier calendarCache = null;

    private Object cacheLock = new Object();


    /**
     * Unset until the first loadBadgedIcon that reaches the system theme check stores
     * shouldUseThemeIcons here; no method in this class resets it.
     */
    private TriState iconMatcher = new TriState();

    /**
     * -1 until getDayOfMonth or updateDayOfMonth runs, then the day 1..31. loadBadgedIcon uses
     * calendar arrays only for 1..31, so before the first update every calendar app shows its
     * normal icon.
     */
    private int dayOfMonth = -1;

    /**
     * Per component, 31 drawable resource ids, one per day; storeCalendarIcons keeps only arrays
     * of exactly that length, so indexing with the day minus one stays in range. Guarded by its
     * own monitor.
     */
    private final ArrayMap<ComponentName, int[]> calendarIconArrays = new ArrayMap<ComponentName, int[]>();

    /**
     * Lazily loaded bitmaps for the launcher's own entries. clearPreviewCache resets appDrawerIcon
     * and allAppsIcon; the night icon and previewIcon are kept once built.
     */
    private Bitmap allAppsIcon;
    private Bitmap allAppsNightIcon;
    private Bitmap appDrawerIcon;
    private Bitmap previewIcon = null;

    /**
     * Shared launcher intent reused by getComponentIcon, which sets its component only for the
     * resolve call and clears it again.
     */
    private Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    /**
     * Whether the launcher's own icon is the round one: FALSE below N_MR1, which has no round
     * icons, otherwise null until isRoundIconEnabled looks it up.
     */
    private Boolean roundIconCache = Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 ? Boolean.FALSE : null;

    /**
     * Order matters: packageManager and settingsSource must be set before reloadThemeHelper, which
     * loads the icon pack and then, through reloadIconCache, replaces the density taken from
     * BadgePrefs and sets iconSize.
     */
    public IconProvider(Context context, IconSource settingsSource) {
        this.context = context;
        this.packageManager = context.getPackageManager();

        this.labelSource = UserProfileManager.getInstance(context);
        this.themeHelper = LauncherAppsHelper.getInstance(context);

        iconDensity = BadgePrefs.DEFAULT.getLargestIconSize(context).getDensity();

        this.settingsSource = settingsSource;

        reloadThemeHelper();
    }

    /**
     * Passes iconSize as the density argument of getIconForDensity; on the adaptive path the
     * argument is not used.
     */
    public Drawable getDefaultIcon() {
        return getIconForDensity(iconSize);
    }

    /**
     * An adaptive layer drawable when supportsAdaptiveIcons holds, otherwise the default launcher
     * mipmap picked for the given density.
     */
    public Drawable getIconForDensity(int density) {
        if (supportsAdaptiveIcons()) {
            return AdaptiveIconLayer.create(context.getResources(), R.drawable.ic_launcher_default_adaptive, null);
        } else {
            return context.getResources().getDrawableForDensity(R.mipmap.ic_launcher_default, density);
        }
    }

    /**
     * Decodes one drawable resource of another package through loadResourceIcon. An unknown
     * package, a resource id of 0 or a missing resource all end in getDefaultIcon, a drawable
     * without profile badge rather than the cached fallback bitmap.
     */
    public Drawable getPackageIcon(String packageName, int resource) {
        Bitmap icon = null;
        Resources res = null;
        try {
            res = packageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (res != null && resource != 0) {
            try {
                icon = loadResourceIcon(res, resource);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return icon != null ? new BitmapIconDrawable(icon) : getDefaultIcon();
    }

    public int getIconSize() {
        return iconSize;
    }

    public int getIconDensity() {
        return iconDensity;
    }

    /**
     * Drops the entry outright, including the component's calendar array.
     */
    public void invalidateEntry(ComponentName componentName, ProfileHandle userHandle) {
        invalidateEntryFlags(componentName, userHandle, true);
    }

    /**
     * With removeDayFlags false the calendar array survives, so the reloaded icon still follows
     * the day.
     */
    public void invalidateEntryFlags(ComponentName componentName, ProfileHandle userHandle, boolean removeDayFlags) {
        invalidateEntryFull(componentName, userHandle, removeDayFlags, false);
    }

    /**
     * With unloaded false the entry is removed. With unloaded true an entry keeps what was stored
     * in it: neither hasIcon nor updating removes it; updating without hasIcon clears only the
     * bitmap; hasIcon without updating clears only the title; both set leaves it untouched. A
     * cleared part is reloaded by the next getOrCreateEntry that has activity info.
     */
    void invalidateEntryFull(ComponentName componentName, ProfileHandle userHandle, boolean removeDayFlags, boolean unloaded) {
        AppLaunchKey key = new AppLaunchKey(componentName, userHandle);
        synchronized (iconCache) {
            if (unloaded) {
                CacheEntry entry = iconCache.get(key);
                if (entry != null) {
                    if (!entry.hasIcon() && !entry.isUpdating()) {
                        iconCache.remove(key);
                    } else if (!entry.hasIcon()) {
                        entry.setBitmap(null);
                    } else if (!entry.isUpdating()) {
                        entry.setTitle(null);
                    }
                }
            } else {
                iconCache.remove(key);
            }
            if (removeDayFlags) {
                // Nested lock order is iconCache then calendarIconArrays, the same as in
                // invalidatePackageFlags and in loadBadgedIcon reached under iconCache; taking
                // them the other way round elsewhere could deadlock.
                synchronized (calendarIconArrays) {
                    calendarIconArrays.remove(componentName);
                }
            }
        }
    }

    public void invalidatePackage(String packageName, ProfileHandle user) {
        invalidatePackageFlags(packageName, false, user);
    }

    /**
     * Applies the rules of invalidateEntryFull to every entry of the package in the given profile,
     * including the package-level entry from makeKeyFor. Example: with unloaded true, an entry
     * that has a stored icon and is not updating keeps its bitmap but loses its title.
     */
    public void invalidatePackageFlags(String packageName, boolean unloaded, ProfileHandle user) {
        synchronized (iconCache) {
            // Keys are collected first and removed after the walk, so the map is not changed while
            // its entry iterator runs.
            HashSet<AppLaunchKey> remove = new HashSet<>();
            Iterator<Map.Entry<AppLaunchKey, CacheEntry>> iterator = iconCache.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<AppLaunchKey, CacheEntry> entry = iterator.next();
                AppLaunchKey key = entry.getKey();

                CacheEntry infoEntry = entry.getValue();

                if (key.componentName.getPackageName().equals(packageName) && key.user.equals(user)) {
                    if (unloaded && (infoEntry.hasIcon() || infoEntry.isUpdating())) {
                        if (!infoEntry.hasIcon()) {
                            infoEntry.setBitmap(null);
                        } else if (!infoEntry.isUpdating()) {
                            infoEntry.setTitle(null);
                        }
                    } else {
                        remove.add(key);
                    }
                }
            }
            synchronized (calendarIconArrays) {
                Iterator<AppLaunchKey> remIter = remove.iterator();
                while (remIter.hasNext()) {
                    AppLaunchKey k = remIter.next();
                    // Removing a key also drops that component's calendar array.
                    calendarIconArrays.remove(k.componentName);
                    iconCache.remove(k);
                }
            }
        }
    }

    public void onIconsChanged(IconChangeEvent event) {
        synchronized (iconCache) {
        }
    }

    /**
     * Fills a shortcut from the cache without activity info: a missing entry is created with an
     * empty title and the fallback icon. Only an entry holding a non-fallback bitmap, such as one
     * put there by storeEntry or storeComponentEntry, is copied. The item must be a
     * ShortcutItemInfo, and its icon is set only when isIconLoadable allows it.
     */
    public synchronized void loadSynchronously(ItemDisplay info) {
        CacheEntry entry;
        synchronized (iconCache) {
            entry = getOrCreateEntry(info.getComponentName(), null, null, info.getIconInfo(), false, false);
        }
        if (entry.bitmap != null && !isFallbackIcon(entry.bitmap, info.getIconInfo())) {
            ShortcutItemInfo awesomeInfo = (ShortcutItemInfo) info;
            if (awesomeInfo.isCustomizable()) {
                awesomeInfo.title = Utilities.trimLabel(entry.title);
            }
            awesomeInfo.contentDescription = entry.contentDescription;
            if (awesomeInfo.isIconLoadable()) {
                awesomeInfo.iconBitmap = entry.bitmap == null ? getFallbackIcon(awesomeInfo.user) : entry.bitmap;
            }
        }
    }
    /**
     * Without a component the item is reset to the profile's fallback icon and blank texts.
     * Otherwise the entry is looked up with invalidatePackage true, so a new entry takes the
     * package's own icon and label from loadAppEntry and falls back to the default icon only when
     * the package cannot be found.
     */
    public synchronized void updateItem(ShortcutItemInfo itemInfo, boolean updateSaveUserHandle) {
        if (itemInfo.getComponentName() == null) {
            itemInfo.iconBitmap = getFallbackIcon(itemInfo.user);
            itemInfo.title = "";
            itemInfo.contentDescription = "";
            itemInfo.hasCustomBitmap = false;

        } else {
            synchronized (iconCache) {
                ProfileHandle user;
                if (itemInfo == null) {
                    user = itemInfo.user;
                } else {
                    user = itemInfo.user;
                }
                CacheEntry entry = getOrCreateEntry(itemInfo.getComponentName(), null, null, user, true, false);

                itemInfo.title = entry.title;
                itemInfo.iconBitmap = entry.bitmap;
                itemInfo.contentDescription = entry.contentDescription;
            }
        }

    }

    /**
     * Casts item to ShortcutItemInfo; any other ItemDisplay would throw ClassCastException.
     */
    public void fillItemWithMap(ItemDisplay item, AppInfoSource info, HashMap<Object, CharSequence> labelCache) {
        fillItem((ShortcutItemInfo) item, item.getComponentName(), info, labelCache);
    }

    /**
     * Loads synchronously on the calling thread while iconCache is held: a fresh or partly filled
     * entry gets its icon through getIconForEntry and its label through fillEntryLabel. info must
     * not be null, because its getFailure() supplies the profile of the key.
     */
    public void fillItem(ShortcutItemInfo itemInfo, ComponentName componentName, AppInfoSource info, HashMap<Object, CharSequence> labelCache) {
        ProfileHandle user = info == null ? itemInfo.user : info.getFailure();
        CacheEntry entry;
        synchronized (iconCache) {
            entry = getOrCreateEntry(componentName, info, labelCache, info.getFailure(), false, false);
        }

        itemInfo.title = entry.getTitle();
        itemInfo.iconBitmap = entry.getBitmap();
        itemInfo.contentDescription = entry.getContentDescription();
    }

    /**
     * The caller holds iconCache only while the entry is created; missing parts load on the worker
     * pool, which takes iconCache to fill them. The returned future copies title, icon and
     * description into itemInfo when get is called, and returns at once if nothing was missing.
     */
    public Future<? extends ShortcutItemInfo> fillItemAsync(ShortcutItemInfo itemInfo, ComponentName componentName, AppInfoSource info, Map<Object, CharSequence> labelCache) {
        CacheEntry entry;
        synchronized (iconCache) {
            entry = getOrCreateEntry(componentName, info, labelCache, info.getFailure(), false, true);
        }
        return new ResultFuture(itemInfo, entry);
    }


    /**
     * callCreate true lets a component that no longer resolves still show its package's icon
     * through loadAppEntry.
     */
    public Bitmap getIntentIcon(Intent intent, ProfileHandle userHandle) {
        return loadIntentIcon(intent, null, userHandle, true);
    }

    /**
     * Launcher actions never touch the cache: the app drawer uses the theme-aware
     * getAppDrawerIcon, the others their own resource. A folder component is looked up without
     * activity info, and when that entry holds only the fallback (loaded set) the rendered folder
     * preview is returned instead. Other components are resolved through themeHelper. A non-null
     * description overwrites the cached title and content description.
     */
    private Bitmap loadIntentIcon(Intent intent, String description, ProfileHandle userHandle, boolean callCreate) {
        Bitmap icon;
        synchronized (iconCache) {
            LauncherAction type = LauncherAction.fromIntent(intent);
            if (type != null) {
                if (type == LauncherAction.APP_DRAWER) {
                    icon = getAppDrawerIcon();
                } else {
                    icon = loadResourceIcon(context.getResources(), type.getIconRes());
                }
            } else {
                ComponentName cn = intent.getComponent();
                if (cn == null) {
                    icon = getFallbackIcon(userHandle);
                } else if (FolderItem.getItemIdForComponent(cn) != -1) {

                    CacheEntry entry = getOrCreateEntry(cn, null, null, userHandle, false, false);
                    if (entry.isLoaded()) {
                        icon = getPreviewIcon();
                    } else {
                        icon = entry.getBitmap();
                    }
                } else {
                    CacheEntry entry = getOrCreateEntry(cn, themeHelper.resolveActivity(intent, userHandle), null, userHandle, callCreate, false);
                    if (description != null) {
                        entry.setTitle(description);
                        entry.setContentDescription(labelSource.getLabelFor(description, userHandle));
                    }
                    icon = entry.getBitmap();
                }
            }
        }
        return icon;
    }

    /**
     * Same resolution as loadIntentIcon for plain components, but also fills the title;
     * usesFallbackIcon is true when the bitmap is the very object getFallbackIcon cached for the
     * profile.
     */
    public void fillInfoFromIntent(IntentItemInfo info, Intent intent, ProfileHandle user, boolean callCreate) {

        synchronized (iconCache) {
            ComponentName cn = intent.getComponent();
            if (cn == null) {
                info.setIcon(getFallbackIcon(user));
                info.title = "";
                info.usesFallbackIcon = true;
            } else {
                CacheEntry entry = getOrCreateEntry(cn, themeHelper.resolveActivity(intent, user), null, user, callCreate, false);

                info.setIcon(entry.getBitmap());
                info.title = entry.getTitle();
                info.usesFallbackIcon = isFallbackIcon(entry.getBitmap(), user);
            }

        }
    }

    /**
     * Drawn once per profile and reused. The default icon is badged for the profile by
     * labelSource, then rendered into an ARGB bitmap of its intrinsic size; the 1-pixel minimum
     * keeps createBitmap from rejecting a drawable that reports no intrinsic size (-1). Detaching
     * the canvas afterwards leaves the bitmap referenced only by the map.
     */
    public Bitmap getFallbackIcon(ProfileHandle user) {
        if (!drawableCache.containsKey(user)) {
            Drawable badged = labelSource.getIconFor(getDefaultIcon(), user);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(badged.getIntrinsicWidth(), 1),
                    Math.max(badged.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            badged.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            badged.draw(canvas);
            canvas.setBitmap(null);
            drawableCache.put(user, bitmap);
        }
        return drawableCache.get(user);
    }

    /**
     * Returns null rather than the fallback when info or componentName is missing; otherwise loads
     * missing parts synchronously and may return the profile's fallback bitmap.
     */
    public Bitmap getIconBitmapWithMap(ComponentName componentName, AppInfoSource info, HashMap<Object, CharSequence> labelCache) {
        if (info == null || componentName == null) {
            return null;
        }
        CacheEntry entry;
        synchronized (iconCache) {
            entry = getOrCreateEntry(componentName, info, labelCache, info.getFailure(), false, false);
        }
        return entry.getBitmap();
    }

    /**
     * Linear scan for the first cached entry of the package in any profile, skipping one
     * hard-coded activity class. With no match, includeFallback yields the current profile's
     * cached fallback, which is null if getFallbackIcon has not built it since the last clear.
     */
    public Bitmap getCachedPackageIcon(String packageName, boolean includeFallback) {
        if (!TextUtils.isEmpty(packageName)) {
            synchronized (iconCache) {
                int len = iconCache.size();
                for (int i = 0; i < len; ++i) {
                    AppLaunchKey key = iconCache.keyAt(i);
                    if (packageName.equals(key.componentName.getPackageName()) && !"com.google.android.googlequicksearchbox.VoiceSearchActivity".equals(key.componentName.getClassName())) {
                        return iconCache.valueAt(i).getBitmap();
                    }
                }
            }
        }
        return includeFallback ? drawableCache.get(ProfileHandle.current()) : null;
    }

    /**
     * Identity comparison with the object in drawableCache. A null bitmap also counts as fallback
     * when no fallback has been built for the profile, since both sides are null.
     */
    public boolean isFallbackIcon(Bitmap bitmap, ProfileHandle user) {
        return drawableCache.get(user) == bitmap;
    }

    /**
     * Callers must hold iconCache, since the map is read and written without further locking. A
     * new entry is inserted before anything loads. Without info it gets an empty title and, when
     * invalidatePackage is set, the package-level icon and label; if it still has no bitmap it
     * takes the fallback and is marked loaded. With info, only a null title or bitmap is filled,
     * on the calling thread or, with async, on workerExecutor.
     */
    private CacheEntry getOrCreateEntry(ComponentName componentName, AppInfoSource info, Map<Object, CharSequence> labelCache,
                                        ProfileHandle user, boolean invalidatePackage, boolean async) {

        AppLaunchKey key = new AppLaunchKey(componentName, user);
        CacheEntry entry = iconCache.get(key);

        if (entry == null) {
            entry = new CacheEntry();
            iconCache.put(key, entry);

            if (info == null) {
                entry.setTitle("");
                if (invalidatePackage) {
                    CacheEntry appEntry = loadAppEntry(componentName.getPackageName(), user);
                    if (appEntry != null) {
                        entry.setBitmap(appEntry.getBitmap());
                        entry.setTitle(appEntry.getTitle());
                    }
                }
                // Also reached when the package-level entry exists but holds no bitmap, as for a
                // package the package manager could not find.
                if (entry.getBitmap() == null) {
                    entry.setBitmap(getFallbackIcon(user));
                    entry.setLoaded(true);
                }
            }
        }


        if (info != null && (entry.getTitle() == null || entry.getBitmap() == null)) {
            if (async) {
                final CacheEntry fEntry = entry;
                // Only the caller gets the FutureEntry; iconCache keeps fEntry, which the worker
                // fills in place and returns. Since the caller still holds iconCache while
                // submitting, the worker's own synchronized block waits until the caller releases
                // it.
                entry = new FutureEntry(workerExecutor.submit(new Callable<CacheEntry>() {
                    @Override
                    public CacheEntry call() {
                        Resources resources = null;
                        try {
                            try {
                                // A missing package is only logged; getIconForEntry then still
                                // ends with the profile's fallback icon for this entry.
                                resources = packageManager.getResourcesForApplication(info.getApplicationInfo());
                            } catch (PackageManager.NameNotFoundException e) {
                                ErrorLogger.log(e);
                            }
                            // Filled under the cache's lock, which guards the entry, the fallback
                            // icons and the caller's label map against the other threads.
                            synchronized (iconCache) {
                                if (fEntry.getBitmap() == null) {
                                    getIconForEntry(fEntry, info);
                                }
                                if (fEntry.getTitle() == null) {
                                    fillEntryLabel(fEntry, info, labelCache);
                                }
                            }
                        } finally {
                            if (resources != null) {
                                resources.getAssets();
                            }
                        }
                        return fEntry;
                    }
                }));
            } else {
                // Synchronous twin of the worker above, run on the caller's thread under the
                // caller's lock on iconCache.
                Resources resources = null;
                try {
                    resources = packageManager.getResourcesForApplication(info.getApplicationInfo());
                } catch (PackageManager.NameNotFoundException e) {
                    ErrorLogger.log(e);
                }
                if (entry.getBitmap() == null) {
                    getIconForEntry(entry, info);
                }
                if (entry.getTitle() == null) {
                    fillEntryLabel(entry, info, labelCache);
                }
                if (resources != null) {
                    resources.getAssets();
                }
            }
        }
        return entry;
    }


    /**
     * labelCache is keyed by the activity's ComponentName from info and shared across calls: the
     * first item of a component calls info.getLabel() and stores the label, later items reuse it.
     * A null labelCache means the label is always loaded. The content description is derived from
     * the title and the profile by labelSource.
     */
    private void fillEntryLabel(CacheEntry entry, AppInfoSource info, Map<Object, CharSequence> labelCache) {
        ComponentName key = info.getComponentName();
        if (labelCache != null && labelCache.containsKey(key)) {
            entry.setTitle(labelCache.get(key).toString());
        } else {
            entry.setTitle(info.getLabel().toString());
            if (labelCache != null) {
                labelCache.put(key, entry.getTitle());
            }
        }
        entry.setContentDescription(labelSource.getLabelFor(entry.getTitle(), info.getFailure()));
    }

    /**
     * No entry is passed, so nothing is cached or flagged; without an icon pack the result is null
     * when the activity has no loadable icon, while with a pack the fallback is substituted.
     */
    public Bitmap getIconForInfo(AppInfoSource info) {
        return getIconForEntry(null, info);
    }

    /**
     * Order: the pack's own icon for the component; else the activity's icon (fallback when
     * missing) passed through the pack's shader, keeping the unshaded icon when the shader returns
     * null; without a pack the activity icon alone. Then, with sanifyIconSize, exportAndScale
     * shrinks it to its detected shape, and on Lollipop and later the package manager adds the
     * profile badge. A non-null entry receives the bitmap and is marked loaded whenever the
     * fallback was used.
     */
    private Bitmap getIconForEntry(CacheEntry entry, AppInfoSource info) {
        IconPack themePack = themeIconPack;
        Bitmap icon;
        if (themePack == NullIconPack.getInstance()) {
            icon = loadInfoIcon(info);
            if (icon == null && entry != null) {
                entry.setLoaded(true);
                icon = getFallbackIcon(info.getFailure());
            }
        } else {
            ComponentName component = info.getComponentName();
            Bitmap themedIcon = themePack.loadIcon(context, this, component);
            if (themedIcon == null) {
                Bitmap baseIcon = loadInfoIcon(info);
                if (baseIcon == null) {
                    if (entry != null) {
                        entry.setLoaded(true);
                    }
                    baseIcon = getFallbackIcon(info.getFailure());
                }
                icon = themePack.applyShader(context, component, baseIcon);
                if (icon == null) {
                    icon = baseIcon;
                }
            } else {
                icon = themedIcon;
            }
        }
        if (icon != null) {
            if (BadgePrefs.DEFAULT.sanifyIconSize) {
                icon = exportAndScale(info.getComponentName(), icon);
            }
        }

        if (icon != null) {
            ProfileHandle user = info.getFailure();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // For a profile that needs no badge the package manager returns the drawable it
                // was given; only a BitmapDrawable result is unwrapped, so any other drawable type
                // leaves the unbadged icon in place.
                Drawable badged = packageManager.getUserBadgedIcon(new BitmapIconDrawable(icon), user.handle);
                if (badged instanceof BitmapDrawable) {
                    icon = ((BitmapDrawable) badged).getBitmap();
                }

            }
        }

        if (entry != null) {
            entry.setBitmap(icon);
        }
        return icon;
    }

    private Bitmap loadInfoIcon(AppInfoSource info) {
        return loadBadgedIcon(info, null);
    }

    /**
     * Three stages, each able to replace the last: today's drawable from the component's calendar
     * array, a system or vendor icon when useVendorIcon holds, and getActivityIcon if there is
     * still nothing. A chosen vendor icon replaces the calendar drawable even when it comes out
     * null. No icon pack is applied here; getIconForEntry does that.
     */
    private Bitmap loadBadgedIcon(AppInfoSource info, WallpaperHolder imageListener) {
        Bitmap icon = null;

        synchronized (calendarIconArrays) {
            int[] iconArray = calendarIconArrays.get(info.getComponentName());
            // Example: on day 15 the drawable at index 14 is rendered. A resource failure is
            // reported or ignored and leaves icon null.
            if (iconArray != null && (dayOfMonth > 0 && dayOfMonth <= 31)) {
                Resources res = null;
                try {
                    res = packageManager.getResourcesForApplication(info.getApplicationInfo());
                } catch (PackageManager.NameNotFoundException ignored) {
                } catch (StringIndexOutOfBoundsException ignored) {
                } catch (Exception e) {
                    NovaLauncher.reportError(e);
                }
                if (res != null) {
                    icon = renderPackageIcon(info.getApplicationInfo().packageName, res, iconArray[dayOfMonth - 1], 0, imageListener);
                }
            }
        }
        boolean isOemCalendarApp = TextUtils.equals(VendorFeatures.getCalendarPackage(), info.getComponentName().getPackageName());
        String iconPackage = info.getComponentName().getPackageName();
        // On devices whose Build.MANUFACTURER matches the hard-coded name, a fixed list of system
        // packages and the OEM calendar package take the system icon; on any other device only the
        // OEM calendar package does.
        boolean useVendorIcon = "huawei".equalsIgnoreCase(Build.MANUFACTURER) ? (
                "com.android.browser".equals(iconPackage) ||
                        "com.android.calculator2".equals(iconPackage) ||
                        "com.android.calendar".equals(iconPackage) ||
                        "com.android.deskclock".equals(iconPackage) ||
                        "com.android.contacts".equals(iconPackage) ||
                        "com.huawei.camera".equals(iconPackage) ||
                        "com.android.providers.downloads.ui".equals(iconPackage) ||
                        "com.huawei.android.FMRadio".equals(iconPackage) ||
                        "com.huawei.magnifier".equals(iconPackage) ||
                        "com.android.hwmirror".equals(iconPackage) ||
                        "com.huawei.systemmanager".equals(iconPackage) ||
                        "com.android.keyguard".equals(iconPackage) ||
                        "com.android.settings".equals(iconPackage) ||
                        "com.android.stk".equals(iconPackage) ||
                        "com.huawei.hwvplayer".equals(iconPackage) ||
                        isOemCalendarApp
        ) : isOemCalendarApp;
        // the system icon theme check is cached, it only runs without an icon pack
        if (!useVendorIcon && !LauncherPrefs.getInstance().bypassSystemTheme.get()
                && getThemeIconPack() instanceof NullIconPack) {
            // The answer is kept for the provider's lifetime, so a later system theme change is
            // seen only by a new provider.
            if (!iconMatcher.isSet()) {
                iconMatcher.set(shouldUseThemeIcons(context));
            }
            useVendorIcon = iconMatcher.isTrue();
        }
        // The OEM calendar gets a drawn calendar icon under one VendorFeatures flag, or the
        // package manager's activity icon under another; everything else uses the activity's own
        // icon at iconSize. Each result then goes through applyThemeIcon for the adaptive plate.
        if (useVendorIcon) {

            if (VendorFeatures.hasHwThemeManager && isOemCalendarApp) {
                icon = CalendarIconLoader.createCalendarIcon(
                        context.getResources(),
                        info.getComponentName().getPackageName(),
                        iconDensity);
            } else if (isOemCalendarApp && VendorFeatures.hasSamsungOverlayTheme) {
                try {
                    icon = Utilities.createIconBitmap(packageManager.getActivityIcon(info.getComponentName()), context);
                } catch (PackageManager.NameNotFoundException e) {
                    ErrorLogger.log(e);
                }
            } else {
                icon = Utilities.createIconBitmap(info.getIcon(iconSize), context);
            }
            if (icon != null) {
                icon = applyThemeIcon(iconPackage, info.getComponentName().getClassName(), icon, imageListener);
            }
        }

        if (icon == null) {
            icon = getActivityIcon(info, false, imageListener);
        }
        return icon;
    }

    /**
     * Operator precedence groups this as (API 23 or later and the first vendor flag) or (the
     * second vendor flag and a non-empty value in one system setting).
     */
    public static boolean shouldUseThemeIcons(Context context) {
        return Build.VERSION.SDK_INT >= 23 && VendorFeatures.hasHwThemeManager
                || VendorFeatures.hasSamsungOverlayTheme && !TextUtils.isEmpty(Settings.System.getString(context.getContentResolver(), "current_sec_appicon_theme_package"));
    }



    /**
     * Stores an icon and label under the package-level key. A new entry is marked prepared so
     * reloadIconCache keeps it; an empty label or null icon leaves the stored value untouched, and
     * the icon is resized by Utilities.resizeIconBitmap before it is stored.
     */
    public void storeEntry(String packageName, ProfileHandle u, Bitmap icon, CharSequence label) {
        AppLaunchKey key = makeKeyFor(packageName, u);
        synchronized (iconCache) {
            CacheEntry entry = iconCache.get(key);
            if (entry == null) {
                entry = new CacheEntry();
                iconCache.put(key, entry);
                entry.setPrepared(true);
            }
            if (!TextUtils.isEmpty(label)) {
                entry.title = label;
            }
            if (icon != null) {
                entry.bitmap = Utilities.resizeIconBitmap(icon, context);
            }
        }
    }

    /**
     * Caller holds iconCache. The entry is inserted with an empty title before the lookup, so a
     * package the package manager cannot find stays cached as an empty entry with no bitmap, and
     * is not looked up again until invalidated or cleared.
     */
    private CacheEntry loadAppEntry(String packageName, ProfileHandle u) {
        AppLaunchKey k = makeKeyFor(packageName, u);
        CacheEntry entry = iconCache.get(k);
        if (entry == null) {
            entry = new CacheEntry();
            entry.setTitle("");
            iconCache.put(k, entry);

            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);

                entry.setTitle(info.loadLabel(packageManager));
                entry.setBitmap(Utilities.createIconBitmap(info.loadIcon(packageManager), context));
            } catch (PackageManager.NameNotFoundException ignored) {
            }

        }
        return entry;
    }


    /**
     * Package-level key: a component whose class is the package plus a dot, e.g. "com.example"
     * gives class "com.example.". Package matches in invalidatePackageFlags and
     * getCachedPackageIcon therefore include it.
     */
    private static AppLaunchKey makeKeyFor(String packageName, ProfileHandle user) {
        ComponentName key = new ComponentName(packageName, packageName + ".");
        return new AppLaunchKey(key, user);
    }

    /**
     * Like getIconBitmapWithMap without a label cache, but returns null instead of the profile's
     * fallback bitmap.
     */
    public Bitmap getIconBitmap(ComponentName componentName, AppInfoSource info) {
        Bitmap bitmap = getIconBitmapWithMap(componentName, info, null);
        return !isFallbackIcon(bitmap, info.getFailure()) ? bitmap : null;
    }

    /**
     * Re-reads size and density, drops every fallback bitmap so getFallbackIcon rebuilds them at
     * the new size, and prunes entries that are neither hasIcon nor prepared. Kept entries keep
     * their old bitmaps; calendar arrays and the app drawer bitmaps are not touched.
     */
    public void reloadIconCache() {
        iconSize = settingsSource.getIconSize(context);
        iconDensity = settingsSource.getIconDensity(context);

        drawableCache.clear();

        synchronized (iconCache) {
            Iterator<Map.Entry<AppLaunchKey, CacheEntry>> iterator = iconCache.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<AppLaunchKey, CacheEntry> entry = iterator.next();
                CacheEntry infoEntry = entry.getValue();
                if (!infoEntry.hasIcon && !infoEntry.prepared) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Swaps the icon pack before reloading so entries loaded after the prune use the new pack.
     * appDrawerIcon is not rebuilt here; clearPreviewCache resets it.
     */
    public void reloadThemeHelper() {
        themeIconPack = settingsSource.getIconPack(context);
        reloadIconCache();
    }

    public long getLastUpdateTime() {
        return themeIconPack.getLastUpdateTime();
    }

    /**
     * A pack that supports animation counts every component as themed; otherwise only components
     * the pack has an icon for.
     */
    public boolean isThemed(ComponentName componentName) {
        return themeIconPack.supportsAnimation() || themeIconPack.hasIcon(componentName);
    }

    /**
     * Unlike reloadIconCache, removes every entry including stored (hasIcon) and prepared ones;
     * the icon pack, calendar arrays and app drawer bitmaps stay.
     */
    public void clearCache() {
        iconSize = settingsSource.getIconSize(context);
        iconDensity = settingsSource.getIconDensity(context);
        drawableCache.clear();
        synchronized (iconCache) {
            iconCache.clear();
        }
    }

    /**
     * Sets the fields only: nothing is pruned, so cached bitmaps and fallbacks keep their old size
     * until a reload runs, and that reload overwrites these values from settingsSource.
     */
    public void setDensityAndSize(int density, int size) {
        this.iconDensity = density;
        this.iconSize = size;
    }

    /**
     * Android O and later always; Lollipop to Nougat only when the adaptive icon backport
     * preference is on; older versions never.
     */
    public boolean supportsAdaptiveIcons() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && LauncherPrefs.getInstance().adaptiveIconBackport.get());
    }

    public Bitmap getShortcutIcon(IconResource icon, boolean safe) {
        return getShortcutIconWithCallback(icon, safe, null);
    }

    /**
     * Decodes a shortcut's icon resource through renderPackageIcon, so the same adaptive and plate
     * processing as for activity icons applies. A resource id of 0 or an unknown package gives
     * null, or with safe the current profile's fallback rather than one for the shortcut's own
     * profile.
     */
    public Bitmap getShortcutIconWithCallback(IconResource icon, boolean safe, WallpaperHolder callback) {
        Resources res = null;
        try {
            res = packageManager.getResourcesForApplication(icon.getApplicationInfo());
        } catch (PackageManager.NameNotFoundException | StringIndexOutOfBoundsException ignored) {
        } catch (Exception e) {
            NovaLauncher.reportError(e);
            res = null;
        }
        Bitmap decoded = null;
        int resourceId = icon.getResourceId();
        if (resourceId != 0) {
            decoded = renderPackageIcon(icon.getApplicationInfo().packageName, res, resourceId, 0, callback);
        }
        if (decoded == null && safe) {
            return getFallbackIcon(ProfileHandle.current());
        } else {
            return decoded;
        }
    }

    /**
     * info must be non-null. The launcher's own components load from this app's resources, and its
     * settings activity gets a launcher action's regular and round ids. When round or adaptive
     * icons are wanted, AdaptiveIconRenderer.loadIconIds may swap in another pair of ids if its
     * first id is non-zero. Any rendering exception is reported and treated as no icon; with safe
     * a null result becomes the current profile's fallback.
     */
    public Bitmap getActivityIcon(AppInfoSource info, boolean safe, WallpaperHolder imageListener) {
        if (info == null) {
            throw new IllegalStateException("LauncherActivityInfoCompat info cannot be null");
        }

        Resources res = null;

        if (info != null && info.getComponentName() != null
                && "com.qualemex.launcher".equals(info.getComponentName().getPackageName())) {
            res = context.getResources();
        } else {
            try {
                res = packageManager.getResourcesForApplication(info.getApplicationInfo());
            } catch (PackageManager.NameNotFoundException | StringIndexOutOfBoundsException ignored) {
            } catch (Exception e) {
                NovaLauncher.reportError(e);
                res = null;
            }
        }

        Bitmap decoded = null;

        int resourceId = info.getIconResource();
        int roundIconResId = 0;

        if (res != null) {
            boolean useRound = LauncherPrefs.getInstance().adaptiveIconPreferLegacy.get();

            if (SettingsActivity.componentName.equals(info.getComponentName())) {
                resourceId = LauncherAction.NOVA_SETTINGS.getIconRes();
                roundIconResId = LauncherAction.NOVA_SETTINGS.getRoundIconRes();
            }

            // Three reasons to look for alternative ids: the legacy preference, the backport
            // preference, or adaptive support with the launcher's own round icon off and a
            // circle-or-default shape preference.
            boolean checkRound = useRound
                    || LauncherPrefs.getInstance().adaptiveIconBackport.get()
                    || (supportsAdaptiveIcons() && !isRoundIconEnabled() &&
                    LauncherPrefs.getInstance().adaptiveIconShape.get().isCircleOrDefault());
            if (checkRound && roundIconResId == 0) {
                kotlin.Pair<Integer, Integer> altResId = AdaptiveIconRenderer.INSTANCE
                        .loadIconIds(info, res);
                if (((Integer) altResId.getFirst()).intValue() != 0) {
                    resourceId = (Integer) altResId.getFirst();
                    roundIconResId = (Integer) altResId.getSecond();
                }
            }

            if (decoded == null) {
                try {
                    decoded = renderPackageIcon(info.getApplicationInfo().packageName, res, resourceId, roundIconResId, imageListener);
                } catch (Exception e) {
                    NovaLauncher.reportError(e);
                    ErrorLogger.log(e);
                    decoded = null;
                }
            }
        }

        return decoded == null && safe ? getFallbackIcon(ProfileHandle.current()) : decoded;

    }

    public Bitmap loadResourceIcon(Resources res, int resource) {
        return loadResourceIconWithCallback(res, resource, null);
    }

    /**
     * Decodes at iconSize and iconDensity, then caps both edges at iconDensity pixels: with
     * iconDensity 192 a 256×256 decode becomes 192×192, a 144×144 one is kept, and a 256×128 one
     * is scaled to 192×192. DENSITY_NONE stops later canvas drawing from rescaling the bitmap by
     * density.
     */
    private Bitmap loadResourceIconWithCallback(Resources res, int resource, WallpaperHolder listener) {
        Bitmap decoded = null;
        if (resource != 0) {
            if (decoded == null) {
                decoded = BitmapUtils.decodeResource(res, resource, iconSize, iconDensity, iconDensity, null, listener);
            }
            if (decoded != null) {
                if (decoded.getWidth() > iconDensity
                        || decoded.getHeight() > iconDensity) {
                    decoded = Bitmap.createScaledBitmap(decoded, iconDensity,
                            iconDensity, true);
                }
                decoded.setDensity(Bitmap.DENSITY_NONE);
            }
        }
        return decoded;
    }

    /**
     * Returns null for resource 0 or missing resources. The launcher's own bulk-add icon and
     * action icons, except the settings action, are decoded plainly, without adaptive processing.
     * Example for other icons: with the backport off and no system icon theme, adaptive XML is
     * skipped and, without the legacy preference, nothing is decoded there, so the plain decode
     * plus applyThemeIcon runs.
     */
    private Bitmap renderPackageIcon(String packageName, Resources res, int resource, int roundResource, WallpaperHolder imageListener) {
        if (resource == 0 || res == null) {
            return null;
        } else if ("com.qualemex.launcher".equals(packageName)) {
            if (resource == R.mipmap.ic_launcher_bulkadd) {
                return loadResourceIcon(res, resource);
            } else {
                for (LauncherAction action : LauncherAction.values()) {
                    if (action != LauncherAction.NOVA_SETTINGS
                            && (action.getIconRes() == resource || action.getRoundIconRes() == resource)) {
                        return loadResourceIcon(res, resource);
                    }
                }
            }
        }

        Bitmap decoded = null;

        // Round is preferred with adaptive support and a circle-or-default shape, or without
        // adaptive support when the launcher's own icon is the round one; the round id is used
        // only when it is non-zero.
        boolean preferRound =
                supportsAdaptiveIcons() && LauncherPrefs.getInstance().adaptiveIconShape.get().isCircleOrDefault()
                        || !supportsAdaptiveIcons() && isRoundIconEnabled();

        int finalResource = !preferRound || roundResource == 0 ? resource : roundResource;

        // Legacy rendering runs only with the legacy preference on and the backport off; adaptive
        // XML rendering runs when the backport is on, or when a system icon theme is in use and
        // the legacy preference is off.
        if (!LauncherPrefs.getInstance().adaptiveIconBackport.get() &&
                (!(VendorFeatures.usesSystemIconTheme())
                        || (LauncherPrefs.getInstance().adaptiveIconPreferLegacy.get()))
                ) {
            if (LauncherPrefs.getInstance().adaptiveIconPreferLegacy.get()) {
                decoded = AdaptiveIconRenderer.INSTANCE.loadLegacyIcon(this, packageName, resource, roundResource, res);
            }
        } else {
            decoded = AdaptiveIconRenderer.INSTANCE.loadAdaptiveXmlIcon(this, packageName, finalResource, res, imageListener);
        }

        // Reached when neither renderer ran or the one that ran returned null.
        if (decoded == null) {
            decoded = loadResourceIconWithCallback(res, finalResource, imageListener);
            decoded = applyThemeIcon(packageName, null, decoded, imageListener);
        }

        return decoded;
    }

    /**
     * Puts the icon on the adaptive plate only when adaptive icons are supported, the plate
     * preference is on and the bitmap is not already marked; otherwise it is returned as is.
     * detectShape always fills nr[0] here, since its early return for marked bitmaps is excluded.
     * The result is marked so later calls and detectShape leave it alone; a null result from the
     * renderer keeps the input.
     */
    private Bitmap applyThemeIcon(String packageName, String activityName, Bitmap icon, WallpaperHolder callback) {
        if (icon != null
                && supportsAdaptiveIcons()
                && LauncherPrefs.getInstance().adaptiveIconPlate.get()
                && !isPrepared(icon)) {
            IconConfig[] nr = new IconConfig[1];
            detectShape(icon, nr);
            IconShape shape = LauncherPrefs.getInstance().adaptiveIconShape.get();

            // Support color stays 0 for most packages; one hard-coded package prefix, the store
            // package and the browser packages get -1, except one hard-coded activity, which gets
            // a color resource.
            int supportColor = 0;
            if (packageName != null) {
                if (packageName.startsWith("com.google.")
                        || "com.android.vending".equals(packageName)
                        || BrowserPackages.chromePackages
                        .contains(packageName)) {
                    if ("com.google.android.apps.docs".equals(packageName)
                            && "com.google.android.apps.docs.app.NewMainProxyActivity".equals(activityName)) {
                        supportColor = ContextCompat.getColor(context, R.color.resolve_item_google_drive_icon_bg_tint);
                    } else {
                        supportColor = -1;
                    }
                }
            }

            // For one hard-coded package the detected shape is replaced by NONE while scale,
            // offsets and corner colors stay.
            if ("com.whatsapp".equals(packageName)) {
                nr[0] = new IconConfig(nr[0].getScale(), nr[0].getHorizontalOffset(), nr[0].getVerticalOffset(), IconShape.NONE, nr[0].getCornerColors());
            }
            Bitmap adapted = AdaptiveIconRenderer.INSTANCE.processIcon(shape, icon, getIconDensity(), nr[0], true, supportColor, packageName, callback);
            if (adapted != null) {
                markPrepared(adapted);
                icon = adapted;
            }
        }
        return icon;
    }

    /**
     * Computes the day lazily; afterwards only updateDayOfMonth changes it.
     */
    public int getDayOfMonth() {
        if (dayOfMonth == -1) {
            updateDayOfMonth();
        }
        return dayOfMonth;
    }

    /**
     * Returns true when the day changed, so callers can refresh calendar icons. time.set
     * normalizes the shared Time to midnight of the current day; that value is not read here.
     * monthDay runs 1..31.
     */
    public boolean updateDayOfMonth() {
        Time time = sharedTime;
        time.timezone = Time.getCurrentTimezone();
        time.setToNow();
        if (time.monthDay != dayOfMonth) {
            dayOfMonth = time.monthDay;
            time.set(0, 0, 0, time.monthDay, time.month, time.year);
            return true;
        }
        return false;
    }

    /**
     * Reads the 31-day drawable array from the activity's meta-data: the launcher's own key first,
     * then a calendar app's dynamic-icons key. Slots without a resource read as 0, which
     * getCalendarIcon then skips. A package that disappeared is ignored; storeCalendarIcons
     * decides whether the array is kept.
     */
    public void readCalendarIcons(ResolveInfo resolveInfo) {
        if (resolveInfo.activityInfo.metaData != null) {
            int arrayId = resolveInfo.activityInfo.metaData.getInt("com.qualemex.launcher.calendarIconArray");
            if (arrayId == 0) {
                arrayId = resolveInfo.activityInfo.metaData.getInt("com.google.android.calendar.dynamic_icons");
            }
            if (arrayId != 0) {
                try {
                    TypedArray array = packageManager
                            .getResourcesForApplication(
                                    resolveInfo.activityInfo.applicationInfo)
                            .obtainTypedArray(arrayId);
                    int[] intArray = new int[array.length()];
                    for (int i = 0; i < intArray.length; i++) {
                        intArray[i] = array.getResourceId(i, 0);
                    }
                    array.recycle();

                    storeCalendarIcons(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name), intArray);
                } catch (PackageManager.NameNotFoundException ex) {
                }
            }
        }
    }

    /**
     * Drops the package's calendar arrays only; its cache entries must be invalidated separately.
     */
    void removePackage(String packageName) {
        synchronized (calendarIconArrays) {
            Iterator<ComponentName> iterator = calendarIconArrays.keySet().iterator();
            while (iterator.hasNext()) {
                ComponentName key = iterator.next();
                if (packageName.equals(key.getPackageName())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Marks the component's entries in every profile as unloaded first, so stored icons stay while
     * the rest reloads with the new days. Then keeps the array only at exactly 31 ids: a 30-id
     * array removes any earlier one and the component shows its normal icon. The two locks are
     * taken one after the other here, not nested.
     */
    private void storeCalendarIcons(ComponentName cn, int[] iconArray) {
        for (ProfileHandle user : UserProfileManager.getInstance(context).getAllItems()) {
            invalidateEntryFull(cn, user, false, true);
        }

        synchronized (calendarIconArrays) {
            if (iconArray != null && iconArray.length == 31) {
                calendarIconArrays.put(cn, iconArray);
            } else {
                calendarIconArrays.remove(cn);
            }
        }
    }

    public boolean hasCalendarIcons(ComponentName comp) {
        synchronized (calendarIconArrays) {
            return calendarIconArrays.containsKey(comp);
        }
    }

    /**
     * The calendar app's own icon for today, from the array readCalendarIcons stored, bypassing
     * the icon pack; the intent's themed icon when the component has no array or no drawable for
     * today.
     */
    public Bitmap getCalendarIcon(Intent intent, ProfileHandle user) {
        final ComponentName cn = intent.getComponent();
        int[] icons = null;
        if (cn != null) {
            synchronized (calendarIconArrays) {
                icons = calendarIconArrays.get(cn);
            }
        }
        if (icons != null) {
            // getDayOfMonth is 1..31 once computed, so the index is 0..30 within the 31-id array.
            // A 0 id falls through to getIntentIcon. The decoded drawable is returned without
            // profile badge or cache entry.
            final int resId = icons[getDayOfMonth() - 1];
            if (resId != 0) {
                try {
                    return loadResourceIcon(packageManager.getResourcesForApplication(cn.getPackageName()), resId);
                } catch (PackageManager.NameNotFoundException e) {
                    // Gone since the array was read: fall through to the intent's icon.
                }
            }
        }
        return getIntentIcon(intent, user);
    }

    /**
     * Packages whose icons come from somewhere other than the activity: the pack's app filters,
     * then the package of each component with a calendar array, then the OEM calendar package
     * last. Example: 3 filters, 2 arrays and a calendar package give 6 slots [f0, f1, f2, p0, p1,
     * cal]. Duplicates are kept; with no pack, no arrays and no calendar package the result is
     * null.
     */
    public String[] getIconPackageNames() {
        String[] themeIcons = themeIconPack == NullIconPack.getInstance() ? null : themeIconPack.getAppFilters();
        String calendarPackage = VendorFeatures.getCalendarPackage();
        int calendarSize = TextUtils.isEmpty(calendarPackage) ? 0 : 1;

        synchronized (calendarIconArrays) {
            // Without calendar arrays only the filters and, if set, the calendar package in the
            // last slot are returned.
            if (calendarIconArrays.size() == 0) {
                if (calendarSize > 0 ) {
                    String[] withCalendar = new String[calendarSize + (themeIcons == null ? 0 : themeIcons.length)];
                    if (themeIcons != null) {
                        for (int i = 0; i < themeIcons.length; i++) {
                            withCalendar[i] = themeIcons[i];
                        }
                    }
                    withCalendar[withCalendar.length - 1] = calendarPackage;
                    return withCalendar;
                }
                return themeIcons;
            }

            String[] allIcons;
            int offset;
            if (themeIcons == null) {
                allIcons = new String[calendarIconArrays.size() + calendarSize];
                offset = 0;
            } else {
                allIcons = new String[themeIcons.length + calendarIconArrays.size() + calendarSize];
                offset = 0;
                // offset advances with i so the calendar components start right after the pack's
                // filters.
                for (int i = 0; i < themeIcons.length; i++, offset++) {
                    allIcons[i] = themeIcons[i];
                }
            }
            Iterator<ComponentName> iterator = calendarIconArrays.keySet().iterator();
            while (iterator.hasNext()) {
                ComponentName cn = iterator.next();
                allIcons[offset] = cn.getPackageName();
                offset++;
            }

            if (calendarSize > 0) {
                allIcons[allIcons.length - 1] = calendarPackage;
            }
            return allIcons;
        }


    }

    /**
     * Peeks at the cache without loading; null when no entry exists, and either part of the pair
     * may be null.
     */
    public Pair<CharSequence, Bitmap> getCachedPair(ComponentName componentName, ProfileHandle u) {

        synchronized (iconCache) {
            AppLaunchKey key = new AppLaunchKey(componentName, u);
            CacheEntry entry = iconCache.get(key);
            return entry == null ? (Pair<CharSequence, Bitmap>) null : Pair.create(entry.getTitle(), entry.getBitmap());
        }
    }

    /**
     * Whether any profile has a cache entry for the component, so a stored copy of it is not
     * needed to show it.
     */
    public boolean contains(ComponentName componentName) {
        synchronized (iconCache) {
            for (int i = iconCache.size() - 1; i >= 0; i--) {
                if (componentName.equals(iconCache.keyAt(i).componentName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * May return the profile's fallback bitmap; getCachedIcon returns a bitmap only for entries
     * flagged hasIcon.
     */
    public Bitmap getCachedBitmap(ComponentName componentName, ProfileHandle u) {
        synchronized (iconCache) {
            AppLaunchKey key = new AppLaunchKey(componentName, u);
            CacheEntry entry = iconCache.get(key);
            return entry == null ? null : entry.getBitmap();
        }
    }

    /**
     * Only entries flagged hasIcon, which storeComponentEntry sets, yield a bitmap.
     */
    public Bitmap getCachedIcon(ComponentName componentName, ProfileHandle u) {
        CacheEntry entry = getCachedEntry(componentName, u);
        return entry != null && entry.hasIcon() ? entry.getBitmap() : null;
    }

    /**
     * Returns the live cached object; updateItemFromCache changes it while still holding
     * iconCache.
     */
    private CacheEntry getCachedEntry(ComponentName componentName, ProfileHandle u) {
        synchronized (iconCache) {
            AppLaunchKey key = new AppLaunchKey(componentName, u);
            CacheEntry entry = iconCache.get(key);
            return entry == null ? null : entry;
        }
    }

    /**
     * Built once and kept: a square of iconDensity pixels with the folder preview laid out at
     * iconDensity/1.2 rounded, e.g. 192 gives 160. Each preview slot is a BubbleTextView showing
     * the current profile's fallback icon, as many as the folder preview preference counts.
     * Nothing in this class resets previewIcon, so later size changes do not reach it.
     */
    public Bitmap getPreviewIcon() {
        if (previewIcon == null) {
            FolderPreview renderer = new FolderPreview(context);
            final int maxIconSize = iconDensity;
            int iconSize = MathUtil.round(maxIconSize / 1.2f);


            Bitmap bitmap = Bitmap.createBitmap(maxIconSize, maxIconSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            List<View> dummyItems = new ArrayList<>();
            Bitmap fallback = getFallbackIcon(ProfileHandle.current());
            BitmapIconDrawable drawable = new BitmapIconDrawable(fallback);

            for (int i = 0; i < BadgePrefs.DEFAULT.folderPreview.getItemCount(); ++i) {
                BubbleTextView icon = new BubbleTextView(context);
                icon.setIcon(drawable);
                dummyItems.add(icon);
            }
            renderer.setLayout(maxIconSize, iconSize, maxIconSize);
            renderer.draw(canvas, dummyItems, null, true, false, null);

            canvas.setBitmap(null);
            previewIcon = bitmap;
        }
        return previewIcon;
    }

    /**
     * A folder component is served from the cache only and is null when absent. Any other
     * component is resolved as a launcher activity: unresolvable ones get the profile's fallback,
     * resolvable ones go through getOrCreateEntry with invalidatePackage set.
     */
    public Bitmap getComponentIcon(ComponentName componentName, ProfileHandle userHandle) {
        Bitmap icon;
        if (FolderItem.isFolderComponent(componentName)) {
            CacheEntry entry = getCachedEntry(componentName, userHandle);
            icon = entry != null && entry.getBitmap() != null ? entry.getBitmap() : null;
        } else {
            // Setting and clearing the component around the resolve leaves the shared intent empty
            // between calls.
            mainIntent.setComponent(componentName);
            AppInfoSource info = LauncherAppsHelper.getInstance(LauncherAppState.getInstance().getAppContext()).resolveActivity(mainIntent, userHandle);
            mainIntent.setComponent(null);
            if (info == null) {
                icon = getFallbackIcon(userHandle);
            } else {
                synchronized (iconCache) {
                    icon = getOrCreateEntry(componentName, info, null, userHandle, true, false).getBitmap();
                }
            }
        }
        return icon;
    }

    /**
     * Overwrites an entry from stored data: flags and bitmap are always replaced, even by null,
     * loaded is cleared, and the title changes only when one is given. hasIcon keeps the entry
     * through reloadIconCache but makes clearPreviewCache remove it; updating stops
     * updateItemFromCache from refreshing its label.
     */
    public void storeComponentEntry(ComponentName componentName, ProfileHandle userHandle,
                                    Bitmap bitmap, String title, boolean hasIcon, boolean updating) {
        synchronized (iconCache) {
            AppLaunchKey key = new AppLaunchKey(componentName, userHandle);
            CacheEntry entry = iconCache.get(key);
            if (entry == null) {
                entry = new CacheEntry();
                iconCache.put(key, entry);
            }
            entry.setHasIcon(hasIcon);
            entry.setUpdating(updating);
            entry.setBitmap(bitmap);
            entry.setLoaded(false);
            if (title != null) {
                entry.setTitle(title);
            }
        }
    }

    /**
     * Matches the launcher's own all-apps icon by either of its two resource names.
     */
    public static final boolean isAllAppsShortcut(Intent.ShortcutIconResource iconResource) {
        return "com.qualemex.launcher:drawable/ic_allapps".equals(iconResource.resourceName)
                || "com.qualemex.launcher:mipmap/ic_allapps".equals(iconResource.resourceName);
    }

    private void loadAllAppsIcon() {
        if (allAppsIcon == null) {
            allAppsIcon = loadResourceIcon(context.getResources(), R.mipmap.ic_allapps);
        }
    }

    /**
     * Built once: the pack's icon for the app drawer pseudo component, scaled when sanifyIconSize
     * is set, else the launcher's own all-apps icon; appDrawerFromTheme records which.
     * clearPreviewCache resets it so the next call rebuilds it.
     */
    public Bitmap getAppDrawerIcon() {
        if (appDrawerIcon == null) {
            Bitmap icon = null;
            IconPack iconPack = themeIconPack;
            if (iconPack != NullIconPack.getInstance()) {
                icon = iconPack.loadIcon(context, this, APP_DRAWER_COMPONENT);
                if (icon != null && BadgePrefs.DEFAULT.sanifyIconSize) {
                    icon = exportAndScale(APP_DRAWER_COMPONENT, icon);
                }
            }

            if (icon == null) {
                appDrawerFromTheme = false;
                loadAllAppsIcon();
                appDrawerIcon = allAppsIcon;
            } else {
                appDrawerFromTheme = true;
                appDrawerIcon = icon;
            }
        }
        return appDrawerIcon;
    }

    /**
     * Same lookup with the night pseudo component and the night resource, cached separately; no
     * method in this class resets it.
     */
    public Bitmap getAllAppsNightIcon() {
        if (allAppsNightIcon == null) {
            Bitmap icon = null;
            IconPack iconPack = themeIconPack;
            if (iconPack != NullIconPack.getInstance()) {
                icon = iconPack.loadIcon(context, this, APP_DRAWER_NIGHT_COMPONENT);
                if (icon != null && BadgePrefs.DEFAULT.sanifyIconSize) {
                    icon = exportAndScale(APP_DRAWER_NIGHT_COMPONENT, icon);
                }
            }
            if (icon == null) {
                icon = loadResourceIcon(context.getResources(), R.mipmap.ic_allapps_night);
            }
            allAppsNightIcon = icon;
        }
        return allAppsNightIcon;
    }

    public Bitmap getAllAppsIcon() {
        loadAllAppsIcon();
        return allAppsIcon;
    }

    public boolean isAppDrawerFromTheme() {
        return appDrawerFromTheme;
    }

    /**
     * Uncached variant: launcher actions as in loadIntentIcon, otherwise the activity icon from
     * loadInfoIcon, which applies neither the icon pack nor the profile badge of getIconForEntry.
     * No component or no resolution gives the fallback.
     */
    public Bitmap getIconForIntent(Intent intent, ProfileHandle user) {
        LauncherAction action = LauncherAction.fromIntent(intent);
        Bitmap icon;
        if (action != null) {
            if (action == LauncherAction.APP_DRAWER) {
                icon = getAppDrawerIcon();
            } else {
                icon = loadResourceIcon(context.getResources(), action.getIconRes());
            }
        } else {
            ComponentName cn = intent.getComponent();
            AppInfoSource info = themeHelper.resolveActivity(intent, user);
            if (info == null || cn == null) {
                icon = getFallbackIcon(user);
            } else {
                icon = loadInfoIcon(info);
            }
        }

        return icon;
    }

    public IconPack getThemeIconPack() {
        return themeIconPack;
    }

    /**
     * Re-reads size and density, drops fallbacks and the app drawer and all-apps bitmaps, and
     * removes entries flagged hasIcon, the opposite of reloadIconCache, which keeps them; other
     * entries keep their bitmaps.
     */
    public void clearPreviewCache() {
        iconSize = settingsSource.getIconSize(context);
        iconDensity = settingsSource.getIconDensity(context);
        drawableCache.clear();
        appDrawerIcon = allAppsIcon = null;
        synchronized (iconCache) {
            Iterator<CacheEntry> iterator = iconCache.values().iterator();
            while (iterator.hasNext()) {
                CacheEntry entry = iterator.next();
                if (entry.hasIcon()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Uses item.getIconInfo() as the profile of the key, and falls back to fillItemWithMap when
     * there is no entry. Otherwise the label is reloaded unless the entry is updating, and the
     * icon unless the entry has a stored one. For an AppItem, usesFallbackIcon is set when the
     * title is null or equals the activity class name, or when the entry is marked loaded; it is
     * never cleared here.
     */
    public void updateItemFromCache(ItemDisplay item, AppInfoSource info) {
        synchronized (iconCache) {
            CacheEntry entry = getCachedEntry(item.getComponentName(), item.getIconInfo());
            if (entry == null) {
                fillItemWithMap(item, info, null);
            } else {
                if (!entry.isUpdating()) {
                    fillEntryLabel(entry, info, null);
                }
                if (!entry.hasIcon()) {
                    getIconForEntry(entry, info);
                }
                item.setTitle(entry.getTitle());
                if (item instanceof AppItem) {
                    AppItem appInfo = (AppItem) item;
                    appInfo.iconBitmap = entry.getBitmap();
                    if (entry.getTitle() == null || entry.getTitle().equals(appInfo.componentName.getClassName())) {
                        appInfo.usesFallbackIcon = true;
                    }
                    if (entry.isLoaded()) {
                        appInfo.usesFallbackIcon = true;
                    }
                }
            }
        }
    }

    /**
     * Shrinks the icon by computeShapeRadius and returns the result. When the export preference is
     * on and a component is given, it also writes the original and, if scaling changed it, the
     * scaled bitmap as PNG under the external storage folder. Example: component ("a.b",
     * "a.b.Main") gives ic_a.b___a.b.Main_orig.png and ic_a.b___a.b.Main_scaled.png. A missing
     * folder or write error is logged and the scaled bitmap is still returned.
     */
    public static Bitmap exportAndScale(ComponentName componentName, Bitmap bitmap) {
        Bitmap scaled = scaleBitmap(bitmap, computeShapeRadius(bitmap));
        if (BadgePrefs.DEFAULT.exportIcons && componentName != null) {
            StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getPath() + "/novaIconExport/");
            sb.append("ic_").append(componentName.getPackageName()
                    .replace(':', '_')).append("___").append(componentName.getClassName().replace(':', '_'));
            sb.append("_orig.png");
            try (FileOutputStream out = new FileOutputStream(new File(sb.toString()))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
            if (scaled != bitmap) {
                // Cuts the _orig.png suffix off the reused builder so the scaled file shares the
                // base name.
                sb.setLength(sb.length() - "_orig.png".length());
                sb.append("_scaled.png");
                try (FileOutputStream out = new FileOutputStream(new File(sb.toString()))) {
                    scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    ErrorLogger.log(e);
                }
            }
        }
        return scaled;
    }

    /**
     * A radius of 0.99 or more returns the same bitmap object. Otherwise the icon is drawn centred
     * into a new bitmap of the same size at radius times its edges: for 192×192 and radius 0.75
     * the margin is (192 − 144) / 2 = 24, so the destination spans 24..168 on both axes.
     */
    public static Bitmap scaleBitmap(Bitmap icon, float radius) {
        int w = icon.getWidth();
        int h = icon.getHeight();
        if (radius < 0.99f) {
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = (Canvas) canvasPool.get();

            canvas.setBitmap(out);
            Paint p = paintLocal.get();

            Rect src = (Rect) rectPool.get();
            src.set(0, 0, w, h);

            final float destDelta = (w - (w * radius)) / 2f;
            final float destDelta2 = (h - (h * radius)) / 2f;
            RectF dst = (RectF) rectFPool.get();
            dst.set(destDelta, destDelta2, w - destDelta, h - destDelta2);
            canvas.drawBitmap(icon, src, dst, p);

            // Detaching keeps the reused canvas from holding the output bitmap.
            canvas.setBitmap(null);
            icon = out;
        }
        return icon;
    }

    public static void markPrepared(Bitmap bitmap) {
        synchronized (preparedBitmaps) {
            preparedBitmaps.put(bitmap, Boolean.TRUE);
        }
    }

    private static boolean isPrepared(Bitmap bitmap) {
        synchronized (preparedBitmaps) {
            return Boolean.TRUE.equals(preparedBitmaps.get(bitmap));
        }
    }

    /**
     * The scale detectShape finds, with no shape record kept.
     */
    public static float computeShapeRadius(Bitmap icon) {
        return detectShape(icon, null);
    }

    private static boolean approxEquals(float a, float b, float diff) {
        return Math.abs(a - b) <= diff;
    }

    /**
     * Estimates how far an icon's visible shape can be scaled to fill its square. From each edge
     * every row or column is scanned inward across its outer half to the first pixel with alpha
     * above 160; each hit gives, per reference shape, a ratio between that shape's radius and the
     * hit's distance from the centre, capped at 1. For each shape the threshold falls from 1.0 in
     * steps of 0.01 until enough samples reach it; the tall rectangle sets the floor, and each
     * later shape wins only by beating the value so far.
     */
    @SuppressLint("RtlHardcoded")
    public static float detectShape(Bitmap icon, IconConfig[] resultStore) {
        if (isPrepared(icon)) {
            return 1.0f;
        }

        // Only the top-left square of a non-square bitmap is scanned.
        final int size = Math.min(icon.getWidth(), icon.getHeight());

        IconScanner lscanner = new IconScanner(size);
        IconScanner tscanner = new IconScanner(size);
        IconScanner rscanner = new IconScanner(size);
        IconScanner bscanner = new IconScanner(size);

        int lRun = size / 4;
        int htri = size / 2;
        int rRun = size - lRun;

        // Left and right samples are indexed by row and preset to 1, so a row without an opaque
        // pixel counts as reaching any threshold up to 1. The right scan stops before the middle
        // column.
        for (int y = 0; y < size; ++y) {
            lscanner.circle.setSample(y, 1);
            lscanner.square.setSample(y, 1);
            for (int x = 0; x < size / 2; ++x) {
                int px = icon.getPixel(x, y);
                if (Color.alpha(px) > 160) {
                    lscanner.addPixel(px, x, y, true);
                    break;
                }
            }
            rscanner.circle.setSample(y, 1);
            rscanner.square.setSample(y, 1);
            for (int x = size - 1; x > size / 2; --x) {
                int px = icon.getPixel(x, y);
                if (Color.alpha(px) > 160) {
                    rscanner.addPixel(px, x, y, true);
                    break;
                }
            }
        }

        // Top and bottom samples are indexed by column and preset to 1.3, so an empty column
        // passes every threshold tried.
        for (int x = 0; x < size; ++x) {
            tscanner.circle.setSample(x, 1.3f);
            tscanner.square.setSample(x, 1.3f);
            for (int y = 0; y < size / 2; ++y) {
                int px = icon.getPixel(x, y);
                if (Color.alpha(px) > 160) {
                    tscanner.addPixel(px, x, y, false);
                    break;
                }
            }
            bscanner.circle.setSample(x, 1.3f);
            bscanner.square.setSample(x, 1.3f);
            for (int y = size - 1; y > size / 2; --y) {
                int px = icon.getPixel(x, y);
                if (Color.alpha(px) > 160) {
                    bscanner.addPixel(px, x, y, false);
                    break;
                }
            }
        }

        // Middle checkpoint (index 4 of 9): the left and right hit positions at that row give
        // xOffset, e.g. size 192 with hits at x 20 and 171 gives 191 − 171 − 20 = 0, a centred
        // shape; the top and bottom hits give yOffset the same way. A side with no hit at that row
        // leaves 0 there.
        final int run = lscanner.checkpoints.length / 2;
        final int xOffset = size - 1 - rscanner.checkpoints[run] - lscanner.checkpoints[run];
        final int yOffset = size - 1 - bscanner.checkpoints[run] - tscanner.checkpoints[run];

        // Samples per side that must reach the threshold: 121/192 of the edge with integer
        // division, e.g. 121 of 192 or 60 of 96. Opposite sides must together reach twice this.
        final int minFill = size * 121 / 192;

        IconShape bestShape = IconShape.NONE;

        float maxRadius;

        // tall rectangle: lower bound for the other shapes
        float ldist = 1.0f;
        for (; ldist > 0.5f; ldist -= 0.01f) {
            final int l_rdist = lscanner.tallRect.countAbove(ldist);
            final int t_rdist = tscanner.tallRect.countAbove(ldist);
            final int r_rdist = rscanner.tallRect.countAbove(ldist);
            final int b_rdist = bscanner.tallRect.countAbove(ldist);
            if (l_rdist >= minFill && t_rdist >= minFill
                    && r_rdist + l_rdist >= minFill * 2 && b_rdist + t_rdist >= minFill * 2) {
                break;
            }
        }
        // When no threshold above 0.5 works, the floor is 0.5.
        if (!(ldist > 0.5f)) {
            ldist = 0.5f;
        }
        maxRadius = Math.max(0.5f, ldist);

        // wide rectangle
        ldist = 1.0f;
        for (; ldist > maxRadius; ldist -= 0.01f) {
            final int l_rdist = lscanner.wideRect.countAbove(ldist);
            final int t_rdist = tscanner.wideRect.countAbove(ldist);
            final int r_rdist = rscanner.wideRect.countAbove(ldist);
            final int b_rdist = bscanner.wideRect.countAbove(ldist);
            if (l_rdist >= minFill && t_rdist >= minFill
                    && r_rdist + l_rdist >= minFill * 2 && b_rdist + t_rdist >= minFill * 2) {
                break;
            }
        }

        // The wide rectangle raises the floor only when it passes above it.
        if (ldist > maxRadius) {
            maxRadius = ldist;
        }

        // circle, rounded square and squircle
        ldist = 1.0f;
        // At the first threshold that passes, the shape is classified once. canroundRect needs all
        // four edge runs to move outward toward the middle symmetrically, the left and right
        // samples at the quarter points to agree within 0.04, and the middle sample to exceed the
        // quarter. A circle also needs each side's circle ratios to vary by less than 0.05; the
        // squircle flag needs a threshold below 0.91, the end checkpoints at about half their
        // neighbours, and ranges within 0.08 of 0.097.
        boolean isCircle = false;
        boolean isSamsungShape = false;
        for (; ldist > maxRadius; ldist -= 0.01f) {
            final int l_rdist = lscanner.circle.countAbove(ldist);
            final int t_rdist = tscanner.circle.countAbove(ldist);
            final int r_rdist = rscanner.circle.countAbove(ldist);
            final int b_rdist = bscanner.circle.countAbove(ldist);
            if (l_rdist >= minFill && t_rdist >= minFill
                    && r_rdist + l_rdist >= minFill * 2 && b_rdist + t_rdist >= minFill * 2) {
                boolean canroundRect = IconScanner.isEdgeRunValid(lscanner, true)
                        && IconScanner.isEdgeRunValid(tscanner, true)
                        && IconScanner.isEdgeRunValid(rscanner, false)
                        && IconScanner.isEdgeRunValid(bscanner, false)
                        && approxEquals(lscanner.circle.samples[lRun],
                        lscanner.circle.samples[rRun], 0.04f)
                        && approxEquals(rscanner.circle.samples[lRun],
                        rscanner.circle.samples[rRun], 0.04f)
                        && approxEquals(lscanner.circle.samples[lRun],
                        rscanner.circle.samples[lRun], 0.04f)
                        && approxEquals(lscanner.circle.samples[rRun],
                        rscanner.circle.samples[rRun], 0.04f)
                        && lscanner.circle.samples[htri] > lscanner.circle.samples[lRun]
                        && rscanner.circle.samples[htri] > rscanner.circle.samples[lRun]
                        && approxEquals(lscanner.circle.samples[htri],
                        rscanner.circle.samples[htri], 0.04f);
                isCircle = canroundRect
                        && lscanner.circle.getRange() < 0.05f
                        && rscanner.circle.getRange() < 0.05f
                        && tscanner.circle.getRange() < 0.05f
                        && bscanner.circle.getRange() < 0.05f;
                final float edgeTolerance = size / 72.0f;
                isSamsungShape = canroundRect
                        && ldist < 0.91f
                        && approxEquals(lscanner.checkpoints[0] / 2,
                        lscanner.checkpoints[1], edgeTolerance)
                        && approxEquals(lscanner.checkpoints[lscanner.checkpoints.length - 1] / 2,
                        lscanner.checkpoints[lscanner.checkpoints.length - 2], edgeTolerance)
                        && approxEquals(tscanner.checkpoints[0] / 2,
                        tscanner.checkpoints[1], edgeTolerance)
                        && approxEquals(tscanner.checkpoints[tscanner.checkpoints.length - 1] / 2,
                        tscanner.checkpoints[tscanner.checkpoints.length - 2], edgeTolerance)
                        && approxEquals(lscanner.circle.getRange(), 0.097f, 0.08f)
                        && approxEquals(tscanner.circle.getRange(), 0.097f, 0.08f)
                        && approxEquals(rscanner.circle.getRange(), 0.097f, 0.08f)
                        && approxEquals(bscanner.circle.getRange(), 0.097f, 0.08f);
                break;
            }
        }
        // A failed search sets 0.5, which wins the next test only when the floor is also 0.5; then
        // the icon is labelled ROUNDED_SQUARE at 0.5.
        if (!(ldist > maxRadius)) {
            ldist = 0.5f;
        }

        if (ldist >= maxRadius) {
            bestShape = isCircle ? IconShape.CIRCLE : isSamsungShape ? IconShape.SAMSUNG_SQUIRCLE : IconShape.ROUNDED_SQUARE;
            maxRadius = ldist;
        }

        // square
        ldist = 1.0f;
        boolean isSquare = false;
        // Square wins only above the best value so far; passing the fill test without flat ranges,
        // straight edge runs and matching quarter samples labels the icon ROUNDED_SQUARE instead.
        for (; ldist > maxRadius; ldist -= 0.01f) {
            final int l_rdist = lscanner.square.countAbove(ldist);
            final int t_rdist = tscanner.square.countAbove(ldist);
            final int r_rdist = rscanner.square.countAbove(ldist);
            final int b_rdist = bscanner.square.countAbove(ldist);
            if (l_rdist >= minFill && t_rdist >= minFill
                    && r_rdist + l_rdist >= minFill * 2 && b_rdist + t_rdist >= minFill * 2) {
                isSquare = lscanner.square.getRange() < 0.05f
                        && rscanner.square.getRange() < 0.05f
                        && tscanner.square.getRange() < 0.05f
                        && bscanner.square.getRange() < 0.05f
                        && IconScanner.isEdgeRunValidAlt(lscanner)
                        && IconScanner.isEdgeRunValidAlt(tscanner)
                        && IconScanner.isEdgeRunValidAlt(rscanner)
                        && IconScanner.isEdgeRunValidAlt(bscanner)
                        && approxEquals(lscanner.square.samples[lRun],
                        lscanner.square.samples[rRun], 0.04f)
                        && approxEquals(rscanner.square.samples[lRun],
                        rscanner.square.samples[rRun], 0.04f)
                        && approxEquals(lscanner.square.samples[lRun],
                        rscanner.square.samples[lRun], 0.04f)
                        && approxEquals(lscanner.square.samples[rRun],
                        rscanner.square.samples[rRun], 0.04f)
                        && approxEquals(lscanner.square.samples[htri],
                        rscanner.square.samples[htri], 0.04f);
                break;
            }
        }
        if (ldist > maxRadius) {
            bestShape = isSquare ? IconShape.SQUARE : IconShape.ROUNDED_SQUARE;
            maxRadius = ldist;
        }

        // Values from 0.98 up count as full size, so exportAndScale and scaleBitmap leave such
        // icons untouched.
        if (maxRadius >= 0.98f) {
            maxRadius = 1;
        }

        // Only SQUARE records the edge and opaque colours of the left and right scans; every other
        // shape gets an IconConfig without them. The returned scale is the same either way.
        if (resultStore != null) {
            if (bestShape == IconShape.SQUARE) {
                resultStore[0] = new IconConfig(maxRadius, xOffset, yOffset, bestShape,
                        new ShadowConfig(lscanner.edgeColor, lscanner.opaqueColor,
                                rscanner.edgeColor, rscanner.opaqueColor)
                );
                return maxRadius;
            }
            resultStore[0] = new IconConfig(maxRadius, xOffset, yOffset, bestShape);
        }


        return maxRadius;
    }

    /**
     * Hit data for one side: checkpoints hold the hit depth at 9 evenly spaced rows or columns,
     * edgeColor the first hit with the highest alpha, opaqueColor the last hit with alpha of at
     * least 240; the four Scanlines keep one ratio per row or column for each reference shape.
     */
    static class IconScanner {
        int size;
        int edgeColor = 0;
        int opaqueColor = 0;
        int[] checkpoints = new int[9];
        Scanline circle;
        Scanline square;
        Scanline tallRect;
        Scanline wideRect;

        /**
         * Straight edge test: neighbouring checkpoints may differ by at most max(1, size/32), e.g.
         * 6 pixels at size 192.
         */
        private static boolean isEdgeRunValidAlt(IconScanner scanner) {
            int threshold = Math.max(1, scanner.size / 32);
            int last = 0;
            for (int i = 0; i < scanner.checkpoints.length; i++) {
                if (i == 0)
                    last = scanner.checkpoints[i];
                if (Math.abs(scanner.checkpoints[i] - last) > threshold)
                    return false;
                last = scanner.checkpoints[i];
            }
            return true;
        }

        /**
         * Walks inward from both ends at once, i and its mirror. With forward, for left and top,
         * each step before the middle must strictly lower both positions, so the edge bulges
         * outward toward the centre; without forward, for right and bottom, both must strictly
         * rise. Mirrored pairs must agree within (9 − i) × threshold, e.g. at size 192 from 54
         * pixels for the outer pair down to 36 for the pair beside the middle.
         */
        private static boolean isEdgeRunValid(IconScanner scanner, boolean forward) {
            int threshold = Math.max(1, scanner.size / 32);
            int last = forward ? scanner.size : 0;
            int lastTwo = forward ? scanner.size : 0;
            for (int i = 0; i < scanner.checkpoints.length / 2 + 1; i++) {
                int lawl = scanner.checkpoints.length - 1 - i;
                if (forward ? (scanner.checkpoints[i] > last
                        || scanner.checkpoints[lawl] > lastTwo) : (scanner.checkpoints[i] < last
                        || scanner.checkpoints[lawl] < lastTwo))
                    return false;
                if ((i == scanner.checkpoints.length / 2) || !(scanner.checkpoints[i] == last
                        || scanner.checkpoints[lawl] == lastTwo)) {
                    if (Math.abs(scanner.checkpoints[i] - scanner.checkpoints[lawl]) > (scanner.checkpoints.length - i)
                            * threshold)
                        return false;
                    last = scanner.checkpoints[i];
                    lastTwo = scanner.checkpoints[lawl];
                } else
                    return false;
            }
            return true;
        }

        IconScanner(int size) {
            this.size = size;

            circle = new Scanline(size);
            square = new Scanline(size);
            tallRect = new Scanline(size);
            wideRect = new Scanline(size);

            // An odd count gives a single middle checkpoint, which detectShape and isEdgeRunValid
            // rely on.
            if (checkpoints.length % 2 != 1)
                throw new IllegalStateException("Checkpointresults must have odd size");
        }

        /**
         * xyRoll swaps coordinates for the left and right scans, so x2 is always the index along
         * the edge and y2 the hit depth. A checkpoint is stored when x2 equals size·(i+1)/10, e.g.
         * rows 19, 38, … 172 at size 192. At size 192 (radii 76, 64, 88, 88), a hit at x 20, y 60
         * lies 76 and 36 from the centre: circle min(1, 88/84.1) = 1, square 1, tall rectangle
         * min(64/76, 88/36) ≈ 0.84, wide rectangle 1. Hits on a centre line get 1.8.
         */
        void addPixel(int px, int x, int y, boolean xyRoll) {
            if (Color.alpha(this.edgeColor) < Color.alpha(px))
                this.edgeColor = px;
            if (Color.alpha(px) >= 240)
                this.opaqueColor = px;

            final float aRadius = size * 152F / 192 / 2;
            final float bRadius = size * 128F / 192 / 2;
            final float cRadius = size * 176F / 192 / 2;
            final float dRadius = size * 176F / 192 / 2;
            float xDist = Math.abs(size / 2f - x);
            float yDist = Math.abs(size / 2f - y);
            int x2 = xyRoll ? y : x, y2 = xyRoll ? x : y;

            int iterations = ((checkpoints.length + 1));
            for (int i = 0; i < iterations - 1; i++) {
                if (x2 == (size * (i + 1)) / iterations) {
                    checkpoints[i] = y2;
                }
            }
            if (xDist > 0 && yDist > 0) {
                float aVal = Math.min(1, dRadius / (float) Math.sqrt(xDist * xDist + yDist * yDist));
                float bVal = Math.min(1, Math.min(aRadius / yDist, aRadius / xDist));
                float cVal = Math.min(1, Math.min(bRadius / xDist, cRadius / yDist));
                float dVal = Math.min(1, Math.min(cRadius / xDist, bRadius / yDist));

                circle.addSample(x2, aVal);
                square.addSample(x2, bVal);
                tallRect.addSample(x2, cVal);
                wideRect.addSample(x2, dVal);

            } else {
                circle.setSample(x2, 1.8F);
                square.setSample(x2, 1.8F);
                tallRect.setSample(x2, 1.8F);
                wideRect.setSample(x2, 1.8F);
            }
        }
    }

    /**
     * One ratio per row or column for one reference shape. min and max track only values passed
     * through addSample, so preset values do not affect getRange; the first added value seeds
     * both, which works because every ratio is positive.
     */
    static class Scanline {

        float min = 0;
        float max = 0;
        float[] samples;

        Scanline(int size) {
            samples = new float[size];
        }

        void addSample(int x, float distance) {
            if (min == 0F && max == 0F) {
                max = distance;
                min = distance;
            }
            if (distance < min)
                min = distance;
            if (distance > max)
                max = distance;

            setSample(x, distance);
        }

        void setSample(int x, float distance) {
            samples[x] = distance;
        }

        /**
         * Counts samples at or above the threshold, preset ones included.
         */
        int countAbove(float threshold) {
            int t = 0;
            int c = samples.length;
            for (int i = 0; i < c; i++) {
                if (samples[i] >= threshold)
                    t++;
            }
            return t;
        }

        float getRange() {
            return max - min;
        }

    }

    /**
     * Cached state of one component and profile. loaded is set when the fallback icon was used,
     * and storeComponentEntry clears it; callers then treat the item as a fallback. hasIcon and
     * updating come only from storeComponentEntry and steer invalidation and refresh; prepared
     * comes from storeEntry and keeps the entry through reloadIconCache.
     */
    static class CacheEntry {
        private boolean loaded;
        CharSequence title;
        private CharSequence contentDescription;
        Bitmap bitmap;
        boolean hasIcon;
        private boolean updating;
        boolean prepared = false;

        private CacheEntry() {
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public CharSequence getTitle() {
            return title;
        }

        public void setTitle(CharSequence title) {
            this.title = title;
        }

        public CharSequence getContentDescription() {
            return contentDescription;
        }

        public void setContentDescription(CharSequence contentDescription) {
            this.contentDescription = contentDescription;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        public boolean hasIcon() {
            return hasIcon;
        }

        public void setHasIcon(boolean hasIcon) {
            this.hasIcon = hasIcon;
        }

        public boolean isUpdating() {
            return updating;
        }

        public void setUpdating(boolean updating) {
            this.updating = updating;
        }

        public void setPrepared(boolean prepared) {
            this.prepared = prepared;
        }
    }

    /**
     * Placeholder returned by async getOrCreateEntry. Every overridden accessor first blocks until
     * the worker's result is in and then acts on that result, the entry kept in iconCache; a
     * worker failure is rethrown as RuntimeException. Once the result is taken the inner future is
     * dropped, so isDone turns true and cancel returns false.
     */
    static class FutureEntry extends CacheEntry implements Future {
        private Future<CacheEntry> future = null;
        private CacheEntry result = null;

        @Override
        public CacheEntry get() throws InterruptedException,
                ExecutionException {
            return awaitResult();
        }

        @Override
        public CacheEntry get(long timeout, TimeUnit unit) throws InterruptedException,
                ExecutionException, TimeoutException {
            return awaitResultTimeout(timeout, unit);
        }

        public FutureEntry(Future<CacheEntry> future) {
            super();
            this.future = future;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return future == null ? false : future.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return future == null ? false : future.isCancelled();
        }

        @Override
        public boolean isDone() {
            return future == null ? true : future.isDone();
        }

        /**
         * The first call waits and stores the result; later calls return it at once.
         */
        public CacheEntry awaitResult() throws InterruptedException,
                ExecutionException {
            if (future != null) {
                result = future.get();
                future = null;
            }
            return result;
        }

        /**
         * A timeout leaves the future in place, so a later get can still wait for it.
         */
        public CacheEntry awaitResultTimeout(long timeout, TimeUnit unit) throws InterruptedException,
                ExecutionException, TimeoutException {
            if (future != null) {
                result = future.get(timeout, unit);
                future = null;
            }
            return result;
        }

        private void ensureResult() {
            if (result == null) {
                try {
                    result = future.get();
                    future = null;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        @Override
        public Bitmap getBitmap() {
            ensureResult();
            return result.getBitmap();
        }

        @Override
        public void setBitmap(Bitmap bitmap) {
            ensureResult();
            result.setBitmap(bitmap);
        }

        @Override
        public CharSequence getTitle() {
            ensureResult();
            return result.getTitle();
        }

        @Override
        public void setTitle(CharSequence title) {
            ensureResult();
            result.setTitle(title);
        }

        @Override
        public CharSequence getContentDescription() {
            ensureResult();
            return result.getContentDescription();
        }

        @Override
        public void setContentDescription(CharSequence contentDescription) {
            ensureResult();
            result.setContentDescription(contentDescription);
        }

        @Override
        public boolean isLoaded() {
            ensureResult();
            return result.isLoaded();
        }

        @Override
        public void setLoaded(boolean loaded) {
            ensureResult();
            result.setLoaded(loaded);
        }

        @Override
        public boolean hasIcon() {
            ensureResult();
            return result.hasIcon();
        }

        @Override
        public void setHasIcon(boolean hasIcon) {
            ensureResult();
            result.setHasIcon(hasIcon);
        }

        @Override
        public boolean isUpdating() {
            ensureResult();
            return result.isUpdating();
        }

        @Override
        public void setUpdating(boolean updating) {
            ensureResult();
            result.setUpdating(updating);
        }
    }

    /**
     * Checks once whether the launcher's own application icon is the round home mipmap and caches
     * the answer; a failed lookup returns false without caching, so it is tried again next time.
     */
    public boolean isRoundIconEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            if (roundIconCache == null) {
                try {
                    roundIconCache = packageManager.getApplicationInfo("com.qualemex.launcher", 0).icon
                            == R.mipmap.ic_launcher_round_home;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
            return roundIconCache;
        }
        return false;
    }

    /**
     * Created once under cacheLock with the density of that moment; later density changes keep the
     * same object.
     */
    public ColorFilterApplier getCalendarSource() {
        synchronized(cacheLock) {
            if (calendarCache == null) {
                calendarCache = new ColorFilterApplier(iconDensity);
            }
        }
        return calendarCache;
    }

    /**
     * Reads preferences on every call, so each reload sees current values. getIconPack builds a
     * new pack from the stored pack preference, an empty string when none is set, sized to the
     * largest icon size.
     */
    public static class DefaultIconSource implements IconSource {

        @Override
        public int getIconSize(Context context) {
            return BadgePrefs.DEFAULT.getLargestIconSize(context).getSize();
        }

        @Override
        public int getIconDensity(Context context) {
            return BadgePrefs.DEFAULT.getLargestIconSize(context).getDensity();
        }

        @Override
        public IconPack getIconPack(Context context) {
            IconPack pack = IconPackFactory.create(context, PreferenceManager
                    .getDefaultSharedPreferences(context).getString(
                            "theme_icon_pack", ""), getIconSize(context));
            return pack;
        }

    }

    /**
     * Values fixed at construction; the pack is created once from the application context, so
     * every reload reuses the same pack object.
     */
    public static class FixedIconSource implements IconSource {
        private final int iconSize;
        private final int iconDensity;
        private final IconPack iconPack;

        public FixedIconSource(int iconSize, int iconDensity, String iconPack) {
            this.iconSize = iconSize;
            this.iconDensity = iconDensity;
            this.iconPack = IconPackFactory.create(LauncherAppState.getInstance().getAppContext(), iconPack, iconSize);
        }

        @Override
        public int getIconSize(Context context) {
            return iconSize;
        }

        @Override
        public int getIconDensity(Context context) {
            return iconDensity;
        }

        @Override
        public IconPack getIconPack(Context context) {
            return iconPack;
        }

    }

    /**
     * The constructor and the reload methods take size, density and icon pack from this.
     */
    public interface IconSource {

        int getIconSize(Context context);
        int getIconDensity(Context context);
        IconPack getIconPack(Context context);
    }

    /**
     * Each get overwrites the item's title, icon and content description again from the entry.
     * With a timeout the exception comes before any copy, leaving the item unchanged.
     */
    static class ResultFuture implements Future {
        private ShortcutItemInfo item;
        private CacheEntry entry;

        @Override
        public ShortcutItemInfo get() throws InterruptedException,
                ExecutionException {
            return awaitItem();
        }

        @Override
        public ShortcutItemInfo get(long timeout, TimeUnit unit) throws InterruptedException,
                ExecutionException, TimeoutException {
            return awaitItemTimeout(timeout, unit);
        }

        ResultFuture(ShortcutItemInfo item, CacheEntry entry) {
            this.item = item;
            this.entry = entry;
        }

        private FutureEntry getFutureEntry() {
            return entry instanceof FutureEntry ? (FutureEntry) entry : null;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            FutureEntry futureEntry = getFutureEntry();
            return futureEntry != null ? futureEntry.cancel(mayInterruptIfRunning) : false;
        }

        @Override
        public boolean isCancelled() {
            FutureEntry futureEntry = getFutureEntry();
            return futureEntry != null ? futureEntry.isCancelled() : false;
        }

        @Override
        public boolean isDone() {
            FutureEntry futureEntry = getFutureEntry();
            return futureEntry != null ? futureEntry.isDone() : true;
        }

        public ShortcutItemInfo awaitItem() throws InterruptedException,
                ExecutionException {
            FutureEntry futureEntry = getFutureEntry();
            if (futureEntry != null) futureEntry.awaitResult();
            copyToResult();
            return item;
        }

        public ShortcutItemInfo awaitItemTimeout(long timeout, TimeUnit unit) throws InterruptedException,
                ExecutionException, TimeoutException {
            FutureEntry futureEntry = getFutureEntry();
            if (futureEntry != null) futureEntry.awaitResultTimeout(timeout, unit);
            copyToResult();
            return item;
        }

        /**
         * Reads through the entry's accessors, which for a FutureEntry reach the worker's filled
         * entry.
         */
        private void copyToResult() {
            item.title = entry.getTitle();
            item.iconBitmap = entry.getBitmap();
            item.contentDescription = entry.getContentDescription();
        }
    }
}
