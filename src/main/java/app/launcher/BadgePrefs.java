/*
 * Loads the launcher's settings from SharedPreferences into one shared Settings2 object, DEFAULT,
 * and defines the value types those settings use. init must run first: it stores the preferences,
 * registers the object as their change listener, works out a few derived flags and then calls the
 * change handler with the key "_all", which loads every field. After that, each stored change
 * reloads only the fields tied to that key and is passed on to any extra listeners. SettingsTypes
 * turns stored strings and numbers into behaviour such as animations, icon sizes, badge styles,
 * the dock background and clock hiding. StringSetPref keeps one string-set preference in memory,
 * and dumpPrefs writes all stored values out as sorted text.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.view.View;

import com.android.launcher3.DragLayer;
import com.android.launcher3.Launcher;
import com.qualemex.launcher.NovaLauncher;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Functions for loading/saving settings.
 */
public class BadgePrefs {
    /**
     * Shared settings instance that the rest of this file reads (for example the unlock flag, the
     * largest icon size and the preferences used when clock hiding fails). Its fields hold the
     * built-in defaults until init has been called.
     */
    public static final Settings2 DEFAULT = new Settings2();

    // Rounds half up to the nearest int.
    static int roundHalfUp(float f) {
        // Adding 0.5 and then truncating rounds the positive sizes it gets: 57.6 gives 58, 47.5
        // gives 48 and 47.4 gives 47.
        return (int) (0.5F + f);
    }

    /**
     * Keeps an in-memory copy of one string-set preference and writes the whole set back after
     * every change. The stored set is read only once, in the constructor, so later changes made to
     * the key from elsewhere are not seen by this instance; Settings2 builds a fresh one on each
     * full reload.
     */
    public static class StringSetPref {
        private final SharedPreferences prefs;
        private final String key;
        private final ArraySet<String> values;

        public StringSetPref(SharedPreferences pref, String key) {
            this.prefs = pref;
            this.key = key;
            // A missing or empty stored set both start as an empty ArraySet. A stored set is
            // copied into a new ArraySet rather than kept, because the set returned by
            // getStringSet must not be changed in place.
            Set<String> tmp = pref.getStringSet(key, null);
            if (tmp == null || tmp.size() == 0) this.values = new ArraySet<String>();
            else this.values = new ArraySet<String>(tmp);
        }

        public boolean contains(String val) {
            return values.contains(val);
        }

        /**
         * Writes even when the value was already present, so adding a duplicate leaves the set
         * unchanged but still triggers a write and a change notification.
         */
        public void add(String val) {
            values.add(val);
            save();
        }

        /**
         * As with add, removing a value that is not in the set still writes the set back.
         */
        public void remove2(String val) {
            values.remove(val);
            save();
        }

        private void save() {
            // apply() hands the write to a background thread and returns at once, so the change
            // listener for this key runs later, not inside add or remove2.
            prefs.edit().putStringSet(key, Collections.unmodifiableSet(values)).apply();
        }

        /**
         * Writes the values as a bracketed, comma-separated list: {"a", "b"} gives "[a, b]" and an
         * empty set gives "[]". The order is the ArraySet's own index order, not the order in
         * which values were added.
         */
        public void appendTo(StringBuilder sb) {
            sb.append('[');
            int N = values.size();
            for (int i = 0; i < N; ++i) {
                sb.append(values.valueAt(i));
                if (i < N - 1) sb.append(", ");
            }
            sb.append(']');
        }
    }

    /**
     * Mirrors stored preferences into public fields. Each field starts at a built-in default and
     * is replaced when its key is loaded. Fields read with their own current value as the fallback
     * keep that value when the key is missing; fields read with a literal fallback are reset to
     * that literal instead.
     */
    public static class Settings2 implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Static, so it is shared by every instance and survives a second init. It is only set
         * when the vendor system property read in init is non-empty, and a non-null value keeps
         * unreadCountActive true.
         */
        public static String pkgOverride = null;
        /**
         * Set in init and used to look up the icon size dimension while loading, so no preference
         * change may be delivered before init has run.
         */
        private Context appContext;
        /**
         * Null until init; every method that reads or writes preferences needs init to have run
         * first.
         */
        public SharedPreferences prefs;

        /**
         * Null until the first full reload, which rebuilds it from "countless_blacklist"; a single
         * change to that key does not rebuild it.
         */
        public StringSetPref blacklist;

        public boolean statusBarFlag = false;
        public boolean rootHelper = false;
        public boolean rootRebindWidgets = true;
        public boolean restoreWidgetContinuous = false;

        /**
         * -1 means no page was chosen; getDefaultPage passes -1 through unchanged because it is
         * below any non-negative screen count.
         */
        public int desktopDefaultPage = -1;
        /**
         * Read only in init, not in the change handler, so a later change to
         * "workspace_screen_count" is not seen until init runs again.
         */
        public int workspaceScreenCount = 1;
        public SettingsTypes.ScrollEffect scrollEffect = SettingsTypes.ScrollEffect.SIMPLE;
        public SettingsTypes.ScrollEffect dockScrollEffect = SettingsTypes.ScrollEffect.SIMPLE;
        public SettingsTypes.ScrollEffect drawerScrollEffect = SettingsTypes.ScrollEffect.SIMPLE;

        public boolean drawerFoldersFirst = true;
        /**
         * The vertical drawer list fades out under the status and navigation bars instead of
         * being cut off there. No preference screen offers it, so it stays on.
         */
        public boolean fadeEdges = true;
        /**
         * A drawer item edited with its own icon also keeps a scaled copy of the bitmap on the
         * item, besides the icon cache. No preference screen offers it, so it stays off.
         */
        public boolean storeBitmapIcons = false;
        /**
         * A widget whose provider declares no resize directions gets no resize entry in the quick
         * menu. No preference screen offers it, so every widget stays resizable.
         */
        public boolean respectWidgetResizeMode = false;
        public SettingsTypes.DrawerStyle drawerStyle = SettingsTypes.DrawerStyle.VERTICAL;
        public final SettingsTypes.DrawerStyle drawerGroupedStyle = SettingsTypes.DrawerStyle.GROUPED;

        public boolean drawerEnableTabs = false;

        public boolean drawerPersistentSearch = true;
        public boolean drawerPullToSearch = true;
        public SettingsTypes.TabStyle drawerTabStyle = SettingsTypes.TabStyle.MATERIAL;
        /**
         * The colour a drawer tab or folder group shows while it has none of its own (a stored 0),
         * the same opaque white that the group dialogs start from.
         */
        public int defaultTabColor = 0xFFFFFFFF;
        /**
         * The drawer search bar fades away when the search closes, instead of shrinking back
         * into its icon as a circle (the default).
         */
        public boolean fadeSearchBackground = false;
        public EnumSet<SettingsTypes.DrawerMenuAction> drawerMenuActions = EnumSet.of(SettingsTypes.DrawerMenuAction.SEARCH, SettingsTypes.DrawerMenuAction.MENU);
        /**
         * Private so that readers go through getDrawerAnimation, which may swap CIRCLE_CARD for
         * SLIDE.
         */
        private SettingsTypes.DrawerAnimation drawerAnimation = SettingsTypes.DrawerAnimation.CIRCLE_CARD;
        public boolean drawerPredictiveApps = true;
        public boolean drawerUserReset = true;
        public boolean drawerShowAllApps = false;
        public boolean drawerSearchEnabled = true;
        /**
         * False until the first load; after that it is true when the stored side is "END" or
         * missing, and false for any other stored string.
         */
        public boolean drawerFastscrollEnd;

        public boolean desktopGridSubgrid = true;
        public int desktopGridRows = 5;
        public int desktopGridCols = 4;
        public SettingsTypes.WidthMargin desktopWidthMargin = SettingsTypes.WidthMargin.NONE;
        public SettingsTypes.HeightMargin desktopHeightMargin = SettingsTypes.HeightMargin.NONE;
        public boolean desktopInfiniteScroll = false;
        public SettingsTypes.ScrollIndicator desktopScrollIndicator = SettingsTypes.ScrollIndicator.CIRCLE;
        public int desktopScrollIndicatorColor = 0xFFFFFFFF;

        public boolean drawerInfiniteScroll = false;
        /**
         * Private; only isDrawerJoined reads it, and only when tabs are enabled.
         */
        private boolean drawerJoinTabs = true;
        public int drawerAppGridRows = 5;
        public int drawerAppGridCols = 4;
        public int drawerAppGridLandRows = 3;
        public int drawerAppGridLandCols = 6;

        public SettingsTypes.DrawerAnimation folderAnimation = SettingsTypes.DrawerAnimation.CIRCLE;
        public SettingsTypes.FolderBackground folderBackground = SettingsTypes.FolderBackground.PEEPHOLE;
        public SettingsTypes.FolderPreview folderPreview = SettingsTypes.FolderPreview.GRID;
        public int dockGridCols = 5;
        public SettingsTypes.WidthMargin dockWidthMargin = SettingsTypes.WidthMargin.NONE;
        public SettingsTypes.HeightMargin dockHeightMargin = SettingsTypes.HeightMargin.MEDIUM;
        public int dockPagesCount = 1;
        public SettingsTypes.WallpaperScrolling wallpaperScrolling = SettingsTypes.WallpaperScrolling.ON;
        /**
         * 0 for both force sizes means nothing is forced; loading always falls back to 0, not to
         * the current value.
         */
        public int wallpaperScrollingForceWidth = 0;
        public int wallpaperScrollingForceHeight = 0;

        public SettingsTypes.ScreenOrientation screenOrientation = SettingsTypes.ScreenOrientation.NOSENSOR;

        public boolean qsbEnabled = false;
        public boolean showNotificationBar = true;
        /**
         * These two defaults hold only until the first load: getIntent returns null when nothing
         * is stored, so after init both are null unless a value was saved under their keys.
         */
        public Intent homeButtonIntent = LauncherAction.SHOW_PREVIEWS.toIntent();
        public Intent longMenuIntent = LauncherAction.TEXT_SEARCH.toIntent();
        public boolean homeButtonDefaultPageOnly = true;
        public boolean dockShowShadow = false;
        public SettingsTypes.ScrollSpeed scrollSpeed = SettingsTypes.ScrollSpeed.STOCK;
        public SettingsTypes.AnimationSpeed animationSpeed = SettingsTypes.AnimationSpeed.NOVA;
        /**
         * Notification listeners start at API 18, the same test notificationsSupported uses, so
         * older devices default to the provider that is not built in.
         */
        public SettingsTypes.UnreadProvider unreadCountProvider = Build.VERSION.SDK_INT >= 18
                ? SettingsTypes.UnreadProvider.COUNTLESS : SettingsTypes.UnreadProvider.TESLA;

        /**
         * unreadCount is the user's stored toggle; unreadCountEnabled is true only when that
         * toggle is on and DEFAULT.unreadCountActive was set by init.
         */
        public boolean unreadCount = false;
        public boolean unreadCountEnabled = false;
        public SettingsTypes.BadgeStyle unreadCountBadgeStyle = SettingsTypes.BadgeStyle.DEFAULT;

        public SettingsTypes.BadgePosition unreadCountPosition = SettingsTypes.BadgePosition.BOTTOM_RIGHT;
        /**
         * The reload fallback is -1, which as an int has the same bits as 0xFFFFFFFF, so a missing
         * key gives the same colour as this initial value.
         */
        public int themeHoloColor = 0xFFFFFFFF;

        public boolean sanifyIconSize = true;
        /**
         * Debug aid: normalized icons are also written as PNG files to external storage.
         */
        public boolean exportIcons = false;
        /**
         * Debug aid: settings screens open their advanced section even after the quickstart.
         */
        public boolean forceAdvanced = false;
        public boolean widgetOverlap = false;
        public boolean widgetOverlapWhenPlacing = false;
        public boolean widgetRestartOnStart = false;
        /**
         * The stored lock; desktopUnlocked can lift it temporarily without touching the stored
         * value (see isDesktopLocked).
         */
        private boolean desktopLock = false;
        public boolean desktopUnlocked = false;
        public SettingsTypes.ActivityAnimation activityAnimation = SettingsTypes.ActivityAnimation.SYSTEM;
        public boolean analyticsEnabled = true;

        public boolean aggressiveDesktop = false;

        public SettingsTypes.NotificationClockMode notificationBarHideClock = SettingsTypes.NotificationClockMode.DISABLED;
        public boolean notificationBarTransparency = false;

        public boolean notificationBarDarkIcons = false;

        public boolean expandNotificationsRoot = false;
        /**
         * Notification listeners exist from Android 4.3 (API 18).
         */
        public final boolean notificationsSupported = Build.VERSION.SDK_INT >= 18;
        public final NotificationAccess notificationListener =
                new NotificationAccess(com.qualemex.launcher.notificationlistener.NotificationListener.listenerComponent);
        /**
         * When set, the Google Now page is opened by the bezel swipe as well. Off: no setting
         * turns it on yet.
         */
        public boolean useBezelForGoogleNowPage = false;
        public boolean strictFolderCreation = false;
        public boolean autoAddShortcuts = false;
        public int autoAddShortcutsToScreen = -1;

        public boolean searchOverlay;
        public boolean searchOverlayFlag = false;

        public boolean dockRememberPosition = false;

        /**
         * Loaded only on a full reload, so a single change to one of its "dock_*" keys does not
         * update this object.
         */
        public SettingsTypes.DockStyle dockStyle = new SettingsTypes.DockStyle();
        /**
         * Copied from the launcher by updateFromLauncher; it does not come from preferences.
         */
        public boolean fixedFlag = false;
        /**
         * Computed in init from the unlock value and pkgOverride, never from the change handler.
         */
        public boolean unreadCountActive = false;

        public boolean dockInfiniteScroll = false;
        public boolean dockShowDivider = true;
        public boolean drawerAutoclose = false;
        public boolean dockEnable = true;
        public boolean dockOverlay = false;
        public final boolean dockFlag = false;
        public boolean dockAutoclose = false;
        public final boolean legacyFlag = true;

        public final int pendingIndex = -1;
        public boolean localFlag = false;
        public boolean localOverride = true;

        /**
         * Both icon sizes are null until the first load; getLargestIconSize copes with either or
         * both being null.
         */
        public SettingsTypes.IconSize desktopIconSize = null;
        public SettingsTypes.IconSize drawerIconSize = null;
        public boolean tabsFlag = true;
        public boolean pendingFlag = false;
        /**
         * Widget images (UriImageView) are kept in memory by URI, so a widget that sets the same
         * image again is not decoded again. No setting changes these three yet.
         */
        public boolean cacheWidgetDrawables = true;
        /** Images in widgets' list views are decoded on a background task when set. */
        public boolean asyncListImageLoading = false;
        /** Images in other widget views are decoded on a background task when set. */
        public boolean asyncWidgetImageLoading = false;

        public boolean statusBarPolicy = true;

        /**
         * Used as a set, the Boolean value is only a placeholder. Keys are held weakly, so a
         * listener that nothing else references can be dropped without removeListener; callers
         * must keep their own strong reference for as long as they want updates.
         */
        private Map<SharedPreferences.OnSharedPreferenceChangeListener, Boolean> listeners = Collections.synchronizedMap(new WeakHashMap<SharedPreferences.OnSharedPreferenceChangeListener, Boolean>());

        /**
         * The stored page is used when the screen count is non-negative and the page is below it,
         * otherwise the middle screen is chosen. With 5 screens and page 2 the result is 2; with 3
         * screens and page 4 it is (3 - 1) / 2 = 1; with page -1 it is -1.
         */
        public int getDefaultPage() {
            return workspaceScreenCount >= 0 && desktopDefaultPage < workspaceScreenCount
                    ? desktopDefaultPage : (workspaceScreenCount - 1) / 2;
        }

        /**
         * The drawer search bar shows when search is set to persistent or when tabs are on, even
         * if persistent search is off.
         */
        public boolean showSearchBar() {
            return drawerPersistentSearch || drawerEnableTabs;
        }

        /**
         * The quickstart writes did_quickstart when it ends, whether finished or backed out of.
         */
        public boolean isSetupDone() {
            // False until the quickstart writes the key; reading it needs init to have set prefs.
            return prefs.getBoolean("did_quickstart", false);
        }

        /**
         * CIRCLE_CARD falls back to SLIDE whenever drawer cards are turned off in LauncherPrefs.
         * That flag is read on every call, so the result can change without a reload of this
         * object.
         */
        public SettingsTypes.DrawerAnimation getDrawerAnimation() {
            SettingsTypes.DrawerAnimation animation = drawerAnimation;
            return animation == SettingsTypes.DrawerAnimation.CIRCLE_CARD
                    && !LauncherPrefs.getInstance().drawerSettings.drawerCards.get().booleanValue()
                    ? SettingsTypes.DrawerAnimation.SLIDE : animation;
        }

        /**
         * With tabs off the drawer always counts as joined; with tabs on it depends on the stored
         * join option.
         */
        public boolean isDrawerJoined() {
            return !drawerEnableTabs || drawerJoinTabs;
        }

        /**
         * Locked only when the stored lock is on and no temporary unlock is in effect.
         */
        public final boolean isDesktopLocked() {
            return desktopLock && !desktopUnlocked;
        }

        /**
         * A snapshot only: it must be called again whenever the launcher's orientation lock
         * changes.
         */
        public void updateFromLauncher(Launcher launcher) {
            fixedFlag = launcher.isScreenOrientationFixed();
        }

        /**
         * A listener only hears about single-key changes, never the "_all" reload, and it is
         * called after this object has updated its own fields, so it sees the new values.
         */
        public void addListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
            listeners.put(listener, Boolean.TRUE);
        }

        public void removeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
            listeners.remove(listener);
        }

        /**
         * Each block reloads the fields tied to one key when that key changed or when key is
         * "_all". Some blocks also react to related keys, and a few adjust the stored value to the
         * API level. Registered listeners are told about the key only after all blocks have run.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // "_all" reloads every setting
            boolean all = "_all".equals(key);
            // The blacklist is rebuilt only on a full reload, never for a single key.
            if (all) {
                blacklist = new StringSetPref(sharedPreferences, "countless_blacklist");
            }
            if ("root_helper".equals(key) || all) {
                rootHelper = prefs.getBoolean("root_helper", rootHelper);
            }
            if ("root_rebind_widgets".equals(key) || all) {
                rootRebindWidgets = prefs.getBoolean("root_rebind_widgets", rootRebindWidgets);
            }
            if ("restore_widget_continuous".equals(key) || all) {
                restoreWidgetContinuous = prefs.getBoolean("restore_widget_continuous", restoreWidgetContinuous);
            }
            if ("scroll_effect".equals(key) || all) {
                scrollEffect = getEnum(prefs, "scroll_effect", scrollEffect);
            }
            if ("desktop_infinite_scroll".equals(key) || all) {
                desktopInfiniteScroll = prefs.getBoolean("desktop_infinite_scroll", desktopInfiniteScroll);
            }
            if ("desktop_scroll_indicator".equals(key) || all) {
                desktopScrollIndicator = getEnum(prefs, "desktop_scroll_indicator", desktopScrollIndicator);
            }
            if ("desktop_scroll_indicator_color".equals(key) || all) {
                desktopScrollIndicatorColor = prefs.getInt("desktop_scroll_indicator_color", desktopScrollIndicatorColor);
            }
            if ("drawer_infinite_scroll".equals(key) || all) {
                drawerInfiniteScroll = prefs.getBoolean("drawer_infinite_scroll", drawerInfiniteScroll);
            }
            if ("drawer_join_tabs".equals(key) || all) {
                drawerJoinTabs = prefs.getBoolean("drawer_join_tabs", drawerJoinTabs);
            }
            if ("drawer_scroll_effect".equals(key) || all) {
                drawerScrollEffect = getEnum(prefs, "drawer_scroll_effect", drawerScrollEffect);
            }
            if ("drawer_folders_before_apps".equals(key) || all) {
                // Always falls back to true when the key is missing, whatever the field held
                // before.
                drawerFoldersFirst = prefs.getBoolean("drawer_folders_before_apps", true);
            }
            if ("drawer_style".equals(key) || all) {
                drawerStyle = getEnum(prefs, "drawer_style", drawerStyle);
            }
            if ("drawer_tab_style".equals(key) || all) {
                drawerTabStyle = getEnum(prefs, "drawer_tab_style", drawerTabStyle);
            }
            if ("drawer_enable_tabs".equals(key) || all) {
                drawerEnableTabs = prefs.getBoolean("drawer_enable_tabs", drawerEnableTabs);
            }
            if ("drawer_menu_action_set".equals(key) || all) {
                // A missing stored set gives SEARCH and MENU; a stored but empty set gives an
                // empty EnumSet; unknown names in the set are dropped.
                drawerMenuActions = getEnumSet(prefs, "drawer_menu_action_set",
                        new SettingsTypes.DrawerMenuAction[]{SettingsTypes.DrawerMenuAction.SEARCH, SettingsTypes.DrawerMenuAction.MENU});
            }
            if ("drawer_animation".equals(key) || all) {
                drawerAnimation = getEnum(prefs, "drawer_animation", drawerAnimation);
                // CIRCLE is swapped for ZOOM when BuildVersionFlags.isLollipop is false. Only
                // CIRCLE is affected; CIRCLE_CARD is left for getDrawerAnimation to handle.
                if (!BuildVersionFlags.isLollipop && drawerAnimation == SettingsTypes.DrawerAnimation.CIRCLE) {
                    drawerAnimation = SettingsTypes.DrawerAnimation.ZOOM;
                }
            }
            if ("drawer_predictive_apps".equals(key) || all) {
                drawerPredictiveApps = prefs.getBoolean("drawer_predictive_apps", true);
            }
            if ("drawer_fastscroll_side".equals(key) || all) {
                // Stored "END" or no value gives true; any other string gives false.
                drawerFastscrollEnd = prefs.getString("drawer_fastscroll_side", "END").equals("END");
            }
            if ("desktop_icon_size".equals(key) || all) {
                // The stored percentage becomes a scale: 120 gives 1.2F, and with a 48 px base
                // dimension the IconSize size is roundHalfUp(57.6) = 58. The drawer uses the same
                // base dimension with its own percentage.
                float scale = prefs.getInt("desktop_icon_size", 100) / 100.0F;
                desktopIconSize = new SettingsTypes.IconSize(appContext.getResources().getDimensionPixelSize(R.dimen.app_icon_size), scale);
            }
            if ("drawer_icon_size".equals(key) || all) {
                float scale = prefs.getInt("drawer_icon_size", 100) / 100.0F;
                drawerIconSize = new SettingsTypes.IconSize(appContext.getResources().getDimensionPixelSize(R.dimen.app_icon_size), scale);
            }
            if ("dock_enable".equals(key) || all) {
                dockEnable = prefs.getBoolean("dock_enable", dockEnable);
            }
            if ("dock_overlay".equals(key) || all) {
                dockOverlay = prefs.getBoolean("dock_overlay", dockOverlay);
            }
            if ("scroll_effect_dock".equals(key) || all) {
                dockScrollEffect = getEnum(prefs, "scroll_effect_dock", dockScrollEffect);
            }
            if ("dock_show_divider".equals(key) || all) {
                dockShowDivider = prefs.getBoolean("dock_show_divider", dockShowDivider);
            }
            if ("dock_infinite_scroll".equals(key) || all) {
                dockInfiniteScroll = prefs.getBoolean("dock_infinite_scroll", dockInfiniteScroll);
            }
            // dockAutoclose needs dockOverlay as well, so this block also runs when "dock_overlay"
            // changes. It comes after the dock_overlay block, so it reads the fresh value; with
            // the overlay off it is false whatever is stored.
            if ("dock_autoclose".equals(key) || "dock_overlay".equals(key) || all) {
                dockAutoclose = dockOverlay && prefs.getBoolean("dock_autoclose", false);
            }
            if ("drawer_autoclose".equals(key) || all) {
                drawerAutoclose = prefs.getBoolean("drawer_autoclose", false);
            }
            if ("drawer_user_reset".equals(key) || all) {
                drawerUserReset = prefs.getBoolean("drawer_user_reset", true);
            }
            if ("drawer_persistent_search".equals(key) || all) {
                drawerPersistentSearch = prefs.getBoolean("drawer_persistent_search", true);
            }
            if ("drawer_pull_to_search".equals(key) || all) {
                drawerPullToSearch = prefs.getBoolean("drawer_pull_to_search", true);
            }
            // Falls back to -1, so removing the key clears the chosen page.
            if ("desktop_default_page".equals(key) || all) {
                desktopDefaultPage = prefs.getInt("desktop_default_page", -1);
            }
            if ("desktop_grid_cols".equals(key) || all) {
                desktopGridCols = prefs.getInt("desktop_grid_cols", desktopGridCols);
            }
            if ("desktop_grid_rows".equals(key) || all) {
                desktopGridRows = prefs.getInt("desktop_grid_rows", desktopGridRows);
            }
            if ("desktop_grid_subgrid".equals(key) || all) {
                desktopGridSubgrid = prefs.getBoolean("desktop_grid_subgrid", desktopGridSubgrid);
            }
            if ("desktop_width_margin".equals(key) || all) {
                // The margins fall back to their literal defaults, not to the current value, so a
                // missing or unknown stored name resets them.
                desktopWidthMargin = getEnum(prefs, "desktop_width_margin", SettingsTypes.WidthMargin.NONE);
            }
            if ("desktop_height_margin".equals(key) || all) {
                desktopHeightMargin = getEnum(prefs, "desktop_height_margin", SettingsTypes.HeightMargin.NONE);
            }
            if ("drawer_app_grid_cols".equals(key) || all) {
                drawerAppGridCols = prefs.getInt("drawer_app_grid_cols", drawerAppGridCols);
            }
            if ("drawer_app_grid_rows".equals(key) || all) {
                drawerAppGridRows = prefs.getInt("drawer_app_grid_rows", drawerAppGridRows);
            }
            if ("drawer_app_grid_land_cols".equals(key) || all) {
                drawerAppGridLandCols = prefs.getInt("drawer_app_grid_land_cols", drawerAppGridLandCols);
            }
            if ("drawer_app_grid_land_rows".equals(key) || all) {
                drawerAppGridLandRows = prefs.getInt("drawer_app_grid_land_rows", drawerAppGridLandRows);
            }
            if ("folder_animation".equals(key) || all) {
                folderAnimation = getEnum(prefs, "folder_animation", folderAnimation);
            }
            if ("folder_background".equals(key) || all) {
                folderBackground = getEnum(prefs, "folder_background", folderBackground);
            }
            if ("folder_preview".equals(key) || all) {
                folderPreview = getEnum(prefs, "folder_preview", folderPreview);
            }
            if ("dock_grid_cols".equals(key) || all) {
                dockGridCols = prefs.getInt("dock_grid_cols", dockGridCols);
            }
            if ("dock_width_margin".equals(key) || all) {
                dockWidthMargin = getEnum(prefs, "dock_width_margin", SettingsTypes.WidthMargin.NONE);
            }
            if ("dock_height_margin".equals(key) || all) {
                dockHeightMargin = getEnum(prefs, "dock_height_margin", SettingsTypes.HeightMargin.MEDIUM);
            }
            if ("dock_pages_count".equals(key) || all) {
                dockPagesCount = prefs.getInt("dock_pages_count", dockPagesCount);
            }
            if ("wallpaper_scrolling".equals(key) || all) {
                wallpaperScrolling = getEnum(prefs, "wallpaper_scrolling", SettingsTypes.WallpaperScrolling.ON);
            }
            if ("wallpaper_scrolling_force_width".equals(key) || all) {
                wallpaperScrollingForceWidth = prefs.getInt("wallpaper_scrolling_force_width", 0);
            }
            if ("wallpaper_scrolling_force_height".equals(key) || all) {
                wallpaperScrollingForceHeight = prefs.getInt("wallpaper_scrolling_force_height", 0);
            }
            if ("screen_orientation".equals(key) || all) {
                screenOrientation = getEnum(prefs, "screen_orientation", screenOrientation);
            }
            if ("qsb_enabled".equals(key) || all) {
                qsbEnabled = prefs.getBoolean("qsb_enabled", false);
            }
            if ("show_notification_bar".equals(key) || all) {
                showNotificationBar = prefs.getBoolean("show_notification_bar", true);
            }
            if ("home_button_intent".equals(key) || all) {
                // Null when the key is missing, empty or cannot be parsed; the parse error is
                // reported.
                homeButtonIntent = getIntent(prefs, "home_button_intent");
            }
            if ("long_menu_intent".equals(key) || all) {
                longMenuIntent = getIntent(prefs, "long_menu_intent");
            }
            if ("home_button_action_default_page_only".equals(key) || all) {
                homeButtonDefaultPageOnly = prefs.getBoolean("home_button_action_default_page_only", homeButtonDefaultPageOnly);
            }
            if ("dock_show_shadow".equals(key) || all) {
                dockShowShadow = prefs.getBoolean("dock_show_shadow", dockShowShadow);
            }
            if ("scroll_speed".equals(key) || all) {
                scrollSpeed = getEnum(prefs, "scroll_speed", scrollSpeed);
            }
            if ("animation_speed".equals(key) || all) {
                animationSpeed = getEnum(prefs, "animation_speed", animationSpeed);
            }
            if ("unread_count_provider".equals(key) || all) {
                unreadCountProvider = getEnum(prefs, "unread_count_provider", unreadCountProvider);
                // The built-in providers need API 18; on older devices a stored built-in choice is
                // replaced by TESLA.
                if (Build.VERSION.SDK_INT < 18 && unreadCountProvider.isBuiltIn()) {
                    unreadCountProvider = SettingsTypes.UnreadProvider.TESLA;
                }
            }
            // Runs for each key that can change whether badges should show, including the unlock
            // key "1". It combines the stored toggle with DEFAULT.unreadCountActive, which is only
            // worked out in init, so a later change to "1" re-evaluates this using the flag init
            // computed.
            if ("unread_count_apk_installed".equals(key) || "unread_count".equals(key) || "1".equals(key)
                    || "unread_count_provider".equals(key) || all) {
                unreadCount = prefs.getBoolean("unread_count", unreadCount);
                unreadCountEnabled = BadgePrefs.DEFAULT.unreadCountActive && unreadCount;
            }
            if ("unread_count_badge_style".equals(key) || all) {
                // An empty or missing value splits into one part, so parse returns DEFAULT. Five
                // or more parts that are not decimal integers throw NumberFormatException, which
                // is reported and also leads to DEFAULT.
                String style = prefs.getString("unread_count_badge_style", "");
                try {
                    unreadCountBadgeStyle = SettingsTypes.BadgeStyle.parse(style);
                } catch (NumberFormatException e) {
                    ErrorLogger.reportError(e);
                    unreadCountBadgeStyle = SettingsTypes.BadgeStyle.DEFAULT;
                }
            }
            if ("unread_count_position".equals(key) || all) {
                unreadCountPosition = getEnum(prefs, "unread_count_position", unreadCountPosition);
            }
            if ("theme_holo_color".equals(key) || all) {
                // -1 has the same bits as the field's initial 0xFFFFFFFF.
                themeHoloColor = prefs.getInt("theme_holo_color", -1);
            }
            if ("sanify_icon_size".equals(key) || all) {
                sanifyIconSize = prefs.getBoolean("sanify_icon_size", true);
            }
            if ("debug_export_icons".equals(key) || all) {
                exportIcons = prefs.getBoolean("debug_export_icons", false);
            }
            if ("debug_force_advanced".equals(key) || all) {
                forceAdvanced = prefs.getBoolean("debug_force_advanced", false);
            }
            if ("widget_overlap".equals(key) || all) {
                widgetOverlap = prefs.getBoolean("widget_overlap", widgetOverlap);
            }
            if ("widget_overlap_when_placing".equals(key) || all) {
                widgetOverlapWhenPlacing = prefs.getBoolean("widget_overlap_when_placing", widgetOverlapWhenPlacing);
            }
            if ("widget_restart_on_start".equals(key) || all) {
                widgetRestartOnStart = prefs.getBoolean("widget_restart_on_start", widgetRestartOnStart);
            }
            if ("desktop_lock".equals(key) || all) {
                desktopLock = prefs.getBoolean("desktop_lock", desktopLock);
            }
            if ("activity_animation".equals(key) || all) {
                activityAnimation = getEnum(prefs, "activity_animation", SettingsTypes.ActivityAnimation.SYSTEM);
            }
            if ("analytics_enabled".equals(key) || all) {
                analyticsEnabled = prefs.getBoolean("analytics_enabled", true);
            }
            if ("aggressive_desktop".equals(key) || all) {
                // Above API 25 the option is forced off whatever is stored.
                aggressiveDesktop = Build.VERSION.SDK_INT <= 25 ? prefs.getBoolean("aggressive_desktop", false) : false;
            }
            // && binds tighter than ||, so this reads as (API 26 or lower and the key matches) or
            // "_all". A full reload therefore loads the clock mode on every API level, while a
            // single change to it is picked up only on API 26 and lower.
            if (Build.VERSION.SDK_INT <= 26 && "notification_bar_hide_clock".equals(key) || all) {
                notificationBarHideClock = getEnum(prefs, "notification_bar_hide_clock", SettingsTypes.NotificationClockMode.DISABLED);
            }
            if ("notification_bar_transparency".equals(key) || all) {
                notificationBarTransparency = prefs.getBoolean("notification_bar_transparency", false);
            }
            if ("notification_bar_dark_icons".equals(key) || all) {
                notificationBarDarkIcons = prefs.getBoolean("notification_bar_dark_icons", false);
            }
            if ("expand_notifications_root".equals(key) || all) {
                // Stays false on devices where BuildVersionFlags.isJellyBean is false, whatever is
                // stored.
                expandNotificationsRoot = BuildVersionFlags.isJellyBean && prefs.getBoolean("expand_notifications_root", false);
            }
            if ("strict_folder_creation".equals(key) || all) {
                strictFolderCreation = prefs.getBoolean("strict_folder_creation", false);
            }
            if ("auto_add_shortcuts".equals(key) || all) {
                autoAddShortcuts = prefs.getBoolean("auto_add_shortcuts", false);
            }
            if ("auto_add_shortcuts_to_screen".equals(key) || all) {
                autoAddShortcutsToScreen = prefs.getInt("auto_add_shortcuts_to_screen", -1);
            }
            if ("search_overlay".equals(key) || all) {
                searchOverlay = prefs.getBoolean("search_overlay", false);
            }
            if ("dock_remember_position".equals(key) || all) {
                dockRememberPosition = prefs.getBoolean("dock_remember_position", false);
            }
            // Dock styling is loaded as one group and only on a full reload.
            if (all) {
                dockStyle.load(prefs);
            }
            // The "_all" reload that init triggers is not passed on, so listeners only see real
            // single-key changes.
            if (!all) {
                for (SharedPreferences.OnSharedPreferenceChangeListener listener : listeners.keySet()) {
                    listener.onSharedPreferenceChanged(sharedPreferences, key);
                }
            }
        }

        /**
         * Written asynchronously; the change handler then reloads the matching field, if this key
         * has one.
         */
        public void putInt(String key, int value) {
            prefs.edit().putInt(key, value).apply();
        }

        /**
         * Returns the constant whose name equals the stored string exactly, otherwise the given
         * default. A missing key reads as "", and "" or a wrong case such as "cube" makes valueOf
         * throw, so the default comes back; "CUBE" gives CUBE. defaultValue must not be null,
         * since its class picks the enum type, and a non-string stored under the key makes
         * getString throw ClassCastException, which is not caught.
         */
        public static <T extends Enum<T>> T getEnum(SharedPreferences pref, String key, T defaultValue) {
            String value = pref.getString(key, "");
            try {
                defaultValue = Enum.valueOf(defaultValue.getDeclaringClass(), value);
            } catch (IllegalArgumentException e) {
                //ignored
            }
            return defaultValue;
        }

        /**
         * At least one default is required, because defaults[0] supplies the enum class. With no
         * stored set, EnumSet.of(first, all) yields the defaults, and the repeated first element
         * is ignored. With a stored set, only names that match constants are kept: {"MENU", "FOO"}
         * gives {MENU}.
         */
        @SafeVarargs
        public static <T extends Enum<T>> EnumSet<T> getEnumSet(SharedPreferences pref, String key, T... defaults) {
            Set<String> stored = pref.getStringSet(key, null);
            EnumSet<T> set;
            if (stored == null) {
                set = EnumSet.of(defaults[0], defaults);
            } else {
                set = EnumSet.noneOf(defaults[0].getDeclaringClass());
                set.clear();
                for (String value : stored) {
                    try {
                        set.add(Enum.valueOf(defaults[0].getDeclaringClass(), value));
                    } catch (IllegalArgumentException e) {
                        //ignored
                    }
                }
            }
            return set;
        }

        /**
         * Must run before anything reads preferences, and may run again with another preferences
         * object. It detaches from the previous preferences, handles the one-shot widget reset,
         * works out the unlock flags, registers for changes and then loads every field.
         */
        public void init(Context context, SharedPreferences prefs) {
            appContext = context.getApplicationContext();
            // Unregistering first stops the old preferences object from driving this instance
            // after the switch.
            if (this.prefs != null) {
                this.prefs.unregisterOnSharedPreferenceChangeListener(this);
            }
            this.prefs = prefs;
            // The unlock value under key "1"; 0 means not unlocked.
            int unlockValue = this.prefs.getInt("1", 0);
            // A one-shot request: the widget host is deleted and the flag removed, so the next
            // init does not delete it again.
            if (this.prefs.getBoolean("widget_reset_ids", false)) {
                LauncherAppState.getAppWidgetHost().deleteHost();
                this.prefs.edit().remove("widget_reset_ids").apply();
            }
            String vendorApi;
            // SystemProperties.get is reached by reflection and only tried for a system app with
            // the vendor permission flag. A missing method or a failed call leaves the property
            // empty, which is treated like every other device.
            if (VendorFeatures.hasRazerPowerPermission && LauncherAppState.isSystemApp(context)) {
                Method method = ReflectionUtil.findMethod("android.os.SystemProperties", "get", new Class[]{String.class});
                if (method != null) {
                    try {
                        vendorApi = (String) method.invoke(null, "ro.razer.internal.api");
                    } catch (IllegalAccessException e) {
                        ErrorLogger.reportError(e);
                        vendorApi = "";
                    } catch (InvocationTargetException e) {
                        ErrorLogger.reportError(e);
                        vendorApi = "";
                    }
                } else {
                    vendorApi = "";
                }
            } else {
                vendorApi = "";
            }
            // A non-empty vendor property unlocks badges and sets the static pkgOverride;
            // otherwise the unlock value decides.
            if (!TextUtils.isEmpty(vendorApi)) {
                unreadCountActive = true;
                pkgOverride = "com.example.launcher";
            } else {
                unreadCountActive = unlockValue != 0;
            }
            // Registered before the full reload, so a change stored from here on is delivered; the
            // reload itself does not depend on this.
            this.prefs.registerOnSharedPreferenceChangeListener(this);
            // Recomputed from the unlock value or a non-empty pkgOverride, replacing the value
            // chosen just above. Because pkgOverride is static, a value set by an earlier init
            // keeps this true.
            unreadCountActive = unlockValue != 0 || !TextUtils.isEmpty(pkgOverride);
            // true only for an exact stored value of 512.
            statusBarFlag = unlockValue == 512;
            // Loaded here rather than in the change handler, so it must come before the full
            // reload, which needs it for nothing else but is followed by getDefaultPage readers.
            workspaceScreenCount = this.prefs.getInt("workspace_screen_count", 1);
            // Loads every field through the same code path used for single changes; listeners are
            // not notified.
            onSharedPreferenceChanged(this.prefs, "_all");
            int nextValue = this.prefs.getInt("1", 0) + 1;
        }

        /**
         * Empty or missing values give null without parsing; a URISyntaxException is reported and
         * also gives null.
         */
        private static final Intent getIntent(SharedPreferences pref, String key) {
            Intent intent = null;
            String value = pref.getString(key, "");
            if (!TextUtils.isEmpty(value)) {
                try {
                    intent = NamedIntent.fromString(value).intent;
                } catch (URISyntaxException e) {
                    ErrorLogger.reportError(e);
                }
            }
            return intent;
        }

        /**
         * Both sizes null gives the base dimension at scale 1.0; one null gives the other;
         * otherwise the larger size wins and a tie goes to the drawer. Desktop 48 and drawer 58
         * give the drawer size.
         */
        public SettingsTypes.IconSize getLargestIconSize(Context context) {
            return desktopIconSize == null && drawerIconSize == null
                    ? new SettingsTypes.IconSize(context.getResources().getDimensionPixelSize(R.dimen.app_icon_size), 1.0F)
                    : desktopIconSize == null ? drawerIconSize
                    : drawerIconSize == null ? desktopIconSize
                    : desktopIconSize.getSize() > drawerIconSize.getSize() ? desktopIconSize : drawerIconSize;
        }

        /**
         * Uses the application context from LauncherAppState, so that state must already exist.
         */
        public SettingsTypes.IconSize getLargestIconSize() {
            return getLargestIconSize(LauncherAppState.getInstance().getAppContext());
        }
    }

    /**
     * Most enums here are stored by constant name through getEnum, so renaming a constant makes
     * its stored value unreadable and the setting falls back to its default.
     */
    public static class SettingsTypes {
        /**
         * join("dock", "color") gives "dock_color".
         */
        public static String join(String first, String second) {
            return first + "_" + second;
        }

        /**
         * Dock background settings loaded from "dock_*" preferences and applied to a ShapeStyle.
         * An optional image comes from the app file "dock_back.png" and is cached weakly,
         * reloading when the file's timestamp changes.
         */
        public static final class DockStyle {
            public boolean styled = false;
            public int color = -12627531;
            public ShapeStyle.Shape shape = ShapeStyle.Shape.PLATFORM;
            public ShapeStyle.FillMode fillMode = ShapeStyle.FillMode.REPEAT;
            public boolean canChangeColor = false;
            public boolean canChangeFillMode = false;
            public int alpha = 255;
            public boolean drawBehindNavBar = false;
            /**
             * Weak, so the bitmap can be collected when nothing else holds it; lastModified is the
             * file timestamp the cached bitmap was decoded from.
             */
            private WeakReference<Bitmap> bitmapRef = null;
            private long lastModified = 0L;

            public void apply(Context context, ShapeStyle background, boolean force) {
                // Unstyled and not forced: a fully transparent rectangle drawn behind the
                // navigation bar, so the dock shows no background.
                if (!force && !styled) {
                    background.setColor(0);
                    background.setAlpha(0);
                    background.setShape(ShapeStyle.Shape.RECT);
                    background.setDrawBehindNavBar(true);
                } else {
                    // Without an image the alpha is folded into the colour and also set
                    // separately; with an image the colour only tints it when canChangeColor is
                    // set.
                    Bitmap bitmap = getBitmap(context);
                    if (bitmap == null) {
                        background.setBitmap(null, fillMode);
                        background.setColor(ColorUtils.withAlpha(color, alpha));
                        background.setAlpha(alpha);
                    } else {
                        background.setBitmap(bitmap, fillMode);
                        // -1 has all bits set, an opaque white, used when the image is not meant
                        // to be tinted.
                        background.setColor(canChangeColor ? color : -1);
                        background.setAlpha(alpha);
                    }
                    background.setDrawBehindNavBar(drawBehindNavBar);
                    background.setShape(shape);
                }
            }

            /**
             * Returns the cached bitmap unless it was collected or the file's timestamp changed.
             * File.lastModified returns 0 for a missing file, so a deleted file differs from the
             * stored time and the result is null.
             */
            public Bitmap getBitmap(Context context) {
                Bitmap bitmap;
                if (bitmapRef != null) {
                    bitmap = bitmapRef.get();
                } else {
                    bitmap = null;
                }
                File file = context.getFileStreamPath("dock_back.png");
                // A timestamp check alone decides whether to reload, so rewriting the file with
                // the same timestamp keeps the old bitmap while it is still cached.
                long modified = file.lastModified();
                // Reload when the cached bitmap is gone or the file has changed
                if (bitmap == null || modified != lastModified) {
                    if (file.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // decodeFile returns null for an undecodable file; the null is cached
                        // weakly and the timestamp stored, and the next call tries again because
                        // the bitmap is null.
                        bitmap = BitmapFactory.decodeFile(context.getFileStreamPath("dock_back.png").getAbsolutePath(),
                                options);
                        lastModified = modified;
                        bitmapRef = new WeakReference<>(bitmap);
                    } else {
                        bitmap = null;
                    }
                }
                return bitmap;
            }

            /**
             * Every fallback here matches the field's initial value, so missing keys give the
             * unstyled default dock.
             */
            public void load(SharedPreferences pref) {
                styled = pref.getBoolean("dock_styled", false);
                color = pref.getInt("dock_color", -12627531);
                shape = BadgePrefs.Settings2.getEnum(pref, "dock_shape", ShapeStyle.Shape.PLATFORM);
                fillMode = BadgePrefs.Settings2.getEnum(pref, "dock_fillmode", ShapeStyle.FillMode.REPEAT);
                canChangeColor = pref.getBoolean("dock_canChangeColor", false);
                canChangeFillMode = pref.getBoolean("dock_canChangeFillMode", false);
                alpha = pref.getInt("dock_alpha", 255);
                drawBehindNavBar = pref.getBoolean("dock_background_draw_behind_navbar", false);
            }
        }

        /**
         * isAutomatic is true for AUTO, AUTO_DEBUG and CUSTOM, false for DEFAULT, ALWAYS and
         * NEVER.
         */
        public enum DetectMode {
            DEFAULT,
            ALWAYS,
            AUTO,
            AUTO_DEBUG,
            CUSTOM,
            NEVER;

            public boolean isAutomatic() {
                return this == AUTO || this == AUTO_DEBUG || this == CUSTOM;
            }
        }

        public enum WallpaperScrolling {
            DISABLED,
            ON,
            REVERSE,
            MANUAL
        }

        /**
         * itemCount is how many folder items the preview draws: none when DISABLED, 3 or 4
         * otherwise. The two *_PLATFORM variants report their plain form through getBase and keep
         * its count.
         */
        public enum FolderPreview {
            DISABLED(0),
            LINE(3),
            STACK(3),
            GRID(4),
            GRID_PLATFORM(4) {
                @Override
                public FolderPreview getBase() {
                    return GRID;
                }
            },
            FAN(3),
            FAN_PLATFORM(3) {
                @Override
                public FolderPreview getBase() {
                    return FAN;
                }
            };

            /**
             * Fixed per constant; GRID and GRID_PLATFORM both give 4, FAN and FAN_PLATFORM both
             * give 3.
             */
            private final int itemCount;

            FolderPreview(int itemCount) {
                this.itemCount = itemCount;
            }

            public int getItemCount() {
                return itemCount;
            }

            public FolderPreview getBase() {
                return this;
            }
        }

        /**
         * Each constant names four drawables for the folder's inner, alternative inner, outer and
         * resting images. An inner id of -1 means there is no inner image, so getInnerBitmap
         * returns null, except for CUSTOM, which reads a user file instead. PLATFORM and DISC
         * always use the platform preview, CUSTOM only for previews whose name ends in
         * "_PLATFORM", and the rest never.
         */
        public enum FolderBackground {
            DISABLED(-1, R.drawable.portal_ring_inner_nolip_holo, R.drawable.portal_ring_outer_holo,
                    R.drawable.portal_ring_rest),
            PEEPHOLE(-1, R.drawable.portal_ring_inner_nolip_holo, R.drawable.portal_ring_outer_holo,
                    R.drawable.portal_ring_rest),
            CIRCLE_WHITE(R.drawable.portal_ring_inner_holo, R.drawable.portal_ring_inner_nolip_holo,
                    R.drawable.portal_ring_outer_holo, R.drawable.portal_ring_rest),
            CIRCLE(R.drawable.portal_dark_ring_inner_holo, R.drawable.portal_dark_ring_inner_holo,
                    R.drawable.portal_ring_outer_holo, R.drawable.portal_dark_ring_rest),
            SQUARE(R.drawable.portal_square_inner_holo, R.drawable.portal_dark_ring_inner_holo,
                    R.drawable.portal_ring_outer_holo, R.drawable.portal_dark_ring_rest),
            PLATFORM(R.drawable.portal_platform_inner_holo, R.drawable.portal_dark_ring_inner_holo,
                    R.drawable.portal_ring_outer_holo, R.drawable.portal_dark_ring_rest) {
                @Override
                public boolean usesPlatformPreview(FolderPreview preview) {
                    return true;
                }
            },
            DISC(R.drawable.portal_disc_inner_holo, R.drawable.portal_dark_ring_inner_holo,
                    R.drawable.portal_ring_outer_holo, R.drawable.portal_dark_ring_rest) {
                @Override
                public boolean usesPlatformPreview(FolderPreview preview) {
                    return true;
                }
            },
            CUSTOM(-1, R.drawable.portal_ring_inner_nolip_holo, R.drawable.portal_ring_outer_holo,
                    R.drawable.portal_ring_rest) {
                // Enum constants are single objects, so this weak cache is shared by every caller.
                // Nothing checks the file's timestamp, so clearCache must be called after the
                // image file is replaced.
                WeakReference<Bitmap> cachedBitmap = null;

                @Override
                public Bitmap getInnerBitmap(Context context) {
                    Bitmap bitmap;
                    if (cachedBitmap != null) {
                        bitmap = cachedBitmap.get();
                    } else {
                        bitmap = null;
                    }
                    if (bitmap == null) {
                        // A missing or undecodable file gives null; nothing is cached then, so the
                        // next call tries the file again.
                        bitmap = BitmapFactory.decodeFile(getCustomImagePath(context));
                        if (bitmap != null) {
                            cachedBitmap = new WeakReference<>(bitmap);
                        }
                    }
                    return bitmap == null ? null : bitmap;
                }

                @Override
                public void clearCache() {
                    cachedBitmap = null;
                }

                @Override
                public boolean usesPlatformPreview(FolderPreview preview) {
                    return preview != null && preview.toString().endsWith("_PLATFORM");
                }
            };

            /**
             * Drawable resource ids; innerRes may be -1 as described for the type.
             */
            public final int innerRes;
            public final int innerAltRes;
            public final int outerRes;
            public final int restRes;

            /**
             * The custom folder image lives at "images/folder_bg.png" under the app's files
             * directory.
             */
            public static String getCustomImagePath(Context context) {
                return context.getFilesDir() + "/images/folder_bg.png";
            }

            FolderBackground(int innerRes, int innerAltRes, int outerRes, int restRes) {
                this.innerRes = innerRes;
                this.innerAltRes = innerAltRes;
                this.outerRes = outerRes;
                this.restRes = restRes;
            }

            /**
             * Loads the inner drawable at the density chosen for the largest icon size, so the
             * ring image matches how large icons are drawn. Only a BitmapDrawable yields a bitmap;
             * any other drawable type gives null.
             */
            public Bitmap getInnerBitmap(Context context) {
                Bitmap bitmap;
                if (innerRes == -1) {
                    bitmap = null;
                } else {
                    Resources resources = context.getResources();
                    int resId = innerRes;
                    // Reads the shared settings, so the result depends on the icon sizes loaded by
                    // init.
                    int density = BadgePrefs.DEFAULT.getLargestIconSize().getDensity();
                    Drawable drawable;
                    // API 21 and up take a theme argument, passed as null; API 15 to 20 use the
                    // two-argument form; older versions ignore the density.
                    if (Build.VERSION.SDK_INT >= 21) {
                        drawable = resources.getDrawableForDensity(resId, density, null);
                    } else if (Build.VERSION.SDK_INT >= 15) {
                        drawable = resources.getDrawableForDensity(resId, density);
                    } else {
                        drawable = resources.getDrawable(resId);
                    }
                    bitmap = drawable instanceof BitmapDrawable
                            ? ((BitmapDrawable) drawable).getBitmap() : null;
                }
                return bitmap;
            }

            public boolean usesPlatformPreview(FolderPreview preview) {
                return false;
            }

            public void clearCache() {}
        }

        /**
         * Each constant decides, from the launcher's current state, whether the status bar clock
         * should be hidden. With the STATUS_BAR permission it calls the launcher's status bar
         * manager directly; without it, it hands the showClock and hideClock runnables to the
         * launcher's status bar handler, with their order swapped between the hide case and the
         * restore case.
         */
        public enum NotificationClockMode {
            /**
             * Always restores: disable(0) clears every disable flag.
             */
            DISABLED {
                @Override
                public void apply(NovaLauncher launcher) {
                    if (hasStatusBarPermission()) {
                        launcher.statusBarManager.disable(0);
                    } else {
                        launcher.getStatusBarHandler().scheduleOrReplace(NotificationClockMode.hideClock, NotificationClockMode.showClock);
                    }
                }
            },
            /**
             * Hides the clock while the launcher is visible and restores it otherwise.
             */
            ALL {
                @Override
                public void apply(NovaLauncher launcher) {
                    if (launcher.isVisibleToUser()) {
                        if (hasStatusBarPermission()) {
                            launcher.statusBarManager.disable(8388608);
                        } else {
                            launcher.getStatusBarHandler().scheduleOrReplace(NotificationClockMode.showClock, NotificationClockMode.hideClock);
                        }
                    } else if (hasStatusBarPermission()) {
                        launcher.statusBarManager.disable(0);
                    } else {
                        launcher.getStatusBarHandler().scheduleOrReplace(NotificationClockMode.hideClock, NotificationClockMode.showClock);
                    }
                }
            },
            /**
             * As ALL, but the clock also comes back while an overlay is showing.
             */
            DESKTOP {
                @Override
                public void apply(NovaLauncher launcher) {
                    if (launcher.isVisibleToUser() && !launcher.isOverlayShowing()) {
                        if (hasStatusBarPermission()) {
                            launcher.statusBarManager.disable(8388608);
                        } else {
                            launcher.getStatusBarHandler().scheduleOrReplace(NotificationClockMode.showClock, NotificationClockMode.hideClock);
                        }
                    } else if (hasStatusBarPermission()) {
                        launcher.statusBarManager.disable(0);
                    } else {
                        launcher.getStatusBarHandler().scheduleOrReplace(NotificationClockMode.hideClock, NotificationClockMode.showClock);
                    }
                }
            },
            /**
             * As DESKTOP, but the clock is hidden only on the default page.
             */
            HOMEPAGE {
                @Override
                public void apply(NovaLauncher launcher) {
                    if (launcher.isVisibleToUser() && !launcher.isOverlayShowing() && launcher.isOnDefaultPage()) {
                        if (hasStatusBarPermission()) {
                            launcher.statusBarManager.disable(8388608);
                        } else {
                            launcher.getStatusBarHandler().scheduleOrReplace(NotificationClockMode.showClock, NotificationClockMode.hideClock);
                        }
                    } else if (hasStatusBarPermission()) {
                        launcher.statusBarManager.disable(0);
                    } else {
                        launcher.getStatusBarHandler().scheduleOrReplace(NotificationClockMode.hideClock, NotificationClockMode.showClock);
                    }
                }
            };

            /**
             * Tracks whether the root status bar path last hid the clock, so each runnable skips
             * work when the clock is already in the state it wants.
             */
            private static boolean clockHidden = false;
            /**
             * Null until the first check; cached for the rest of the process.
             */
            private static Boolean statusBarPermission = null;
            /**
             * Restores the clock through the root status bar. When it is not connected, only the
             * flag is cleared, since there is nothing to call.
             */
            private static Runnable showClock = new Runnable() {
                @Override
                public void run() {
                    if (NotificationClockMode.clockHidden) {
                        RootStatusBar statusBar = RootStatusBar.get(LauncherAppState.getInstance().getAppContext());
                        if (!statusBar.isConnected()) {
                            NotificationClockMode.clockHidden = false;
                        } else {
                            statusBar.disable(0);
                            NotificationClockMode.clockHidden = false;
                        }
                    }
                }
            };
            /**
             * Hides the clock through the root status bar, connecting first if needed. A failed
             * connection, or no connection once the device has been up for five minutes, stores
             * DISABLED as the clock mode; the change handler reloads it only on API 26 and lower.
             */
            private static Runnable hideClock = new Runnable() {
                @Override
                public void run() {
                    if (!NotificationClockMode.clockHidden) {
                        RootStatusBar statusBar = RootStatusBar.get(LauncherAppState.getInstance().getAppContext());
                        if (!statusBar.isConnected()) {
                            // The flag is cleared before connecting, so a failed attempt leaves it
                            // saying the clock is shown.
                            NotificationClockMode.clockHidden = false;
                            try {
                                statusBar.connect();
                            } catch (IOException e) {
                                // The IOException path stores DISABLED and stops, so later calls
                                // stop trying to connect once the new mode is loaded.
                                BadgePrefs.DEFAULT.prefs.edit().putString("notification_bar_hide_clock",
                                        NotificationClockMode.DISABLED.name()).apply();
                                ErrorLogger.reportError(e);
                                return;
                            }
                            // Give up once the device has been up for more than five minutes
                            if (!statusBar.isConnected() && SystemClock.uptimeMillis() > 300000L) {
                                BadgePrefs.DEFAULT.prefs.edit().putString("notification_bar_hide_clock",
                                        NotificationClockMode.DISABLED.name()).apply();
                                return;
                            }
                        }
                        // StatusBarManager.DISABLE_CLOCK
                        statusBar.disable(8388608);
                        // Recorded so a repeated hideClock does nothing and the next showClock
                        // knows to restore the clock.
                        NotificationClockMode.clockHidden = true;
                    }
                }
            };

            /**
             * True only for a system app that holds android.permission.STATUS_BAR; 0 is
             * PackageManager.PERMISSION_GRANTED. The first result is kept, so a permission change
             * during the process is not noticed.
             */
            public static boolean hasStatusBarPermission() {
                if (statusBarPermission == null) {
                    Context context = LauncherAppState.getInstance().getAppContext();
                    statusBarPermission = LauncherAppState.isSystemApp(context)
                            && ContextCompat.checkSelfPermission(context, "android.permission.STATUS_BAR") == 0;
                }
                return statusBarPermission;
            }

            public abstract void apply(NovaLauncher launcher);
        }

        /**
         * Immutable size for icons: the base pixel size, the scale, the rounded scaled size and
         * the density chosen from that size.
         */
        public static final class IconSize {
            private final int baseSize;
            private final int size;
            private final int density;
            private final float scale;

            public IconSize(int baseSize, float scale) {
                this.baseSize = baseSize;
                // Scale 1.2 on a 48 px base gives roundHalfUp(57.6) = 58, and densityForSize(58)
                // gives 240.
                size = BadgePrefs.roundHalfUp(baseSize * scale);
                density = densityForSize(size);
                this.scale = scale;
            }

            @Override
            public String toString() {
                // Scale 1.2, size 58 and density 240 print as "IconSize[120% 58 240}".
                return "IconSize[" + Math.round(scale * 100.0F) + "% " + size + " " + density + "}";
            }

            public int getSize() {
                return size;
            }

            public int getBaseSize() {
                return baseSize;
            }

            public int getDensity() {
                return density;
            }

            /**
             * Divides the size by 0.3 and picks the smallest bucket that holds it: up to 126 gives
             * 120, up to 168 gives 160, up to 252 gives 240, up to 336 keeps 320. Above that, the
             * result is 480 on JellyBean or later up to 504, and 640 on Lollipop or later. Size
             * 100 gives 333 and so 320; size 160 gives 533, which is above 504, so 640 on
             * Lollipop, 480 on JellyBean only, and otherwise 320.
             */
            @SuppressLint("InlinedApi")
            public static int densityForSize(int size) {
                int density = 320;
                // Truncated, so 58 / 0.3 = 193.3 becomes 193.
                int scaled = (int) (size / 0.3F);
                if (scaled <= BadgePrefs.roundHalfUp(125.99999F)) {
                    density = 120;
                } else if (scaled <= BadgePrefs.roundHalfUp(168.0F)) {
                    density = 160;
                } else if (scaled <= BadgePrefs.roundHalfUp(251.99998F)) {
                    density = 240;
                } else if (scaled > BadgePrefs.roundHalfUp(336.0F)) {
                    if (BuildVersionFlags.isJellyBean && scaled <= BadgePrefs.roundHalfUp(503.99997F)) {
                        density = 480;
                    } else if (BuildVersionFlags.isLollipop && scaled <= BadgePrefs.roundHalfUp(672.0F)) {
                        density = 640;
                    } else if (BuildVersionFlags.isLollipop) {
                        density = 640;
                    } else if (BuildVersionFlags.isJellyBean) {
                        density = 480;
                    }
                }
                return density;
            }
        }

        /**
         * Each constant holds a window animation style and four animation ids. makeOptions turns
         * the choice into ActivityOptions for starting an activity from a view; by default it
         * builds a custom animation from the open enter and open exit animations.
         */
        public enum ActivityAnimation {
            /**
             * Picks by API level: 23 and up reveal from the whole view, 21 and 22 use SLIDE_UP,
             * older versions use JELLYBEAN. On API 23 and up the view must not be null, since its
             * measured size is read.
             */
            SYSTEM(android.R.style.Animation_Activity, 0, 0, 0, 0) {
                @Override
                public ActivityOptions makeOptions(Activity activity, View view, Intent intent) {
                    return Build.VERSION.SDK_INT >= 23
                            ? ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.getMeasuredWidth(),
                            view.getMeasuredHeight())
                            : Build.VERSION.SDK_INT >= 21 ? SLIDE_UP.makeOptions(activity, view, intent)
                            : JELLYBEAN.makeOptions(activity, view, intent);
                }
            },
            ICS(R.style.ActivityAnimation_ICS, R.anim.ics_close_enter, R.anim.ics_close_exit, R.anim.ics_open_enter,
                    R.anim.ics_open_exit),
            JELLYBEAN(R.style.ActivityAnimation_JB, R.anim.jb_close_enter, R.anim.jb_close_exit, R.anim.jb_open_enter,
                    R.anim.jb_open_exit) {
                @Override
                public ActivityOptions makeOptions(Activity activity, View view, Intent intent) {
                    ActivityOptions options;
                    // With a DragLayer and an intent that carries source bounds, it scales up from
                    // a 1 x 1 point at the centre of those bounds; with any other view it scales
                    // from the whole view; with no view it falls back to the custom open
                    // animations.
                    if (view != null) {
                        if (view instanceof DragLayer && intent != null && intent.getSourceBounds() != null) {
                            Rect sourceBounds = intent.getSourceBounds();
                            options = ActivityOptions.makeScaleUpAnimation(view, sourceBounds.centerX(),
                                    sourceBounds.centerY(), 1, 1);
                        } else {
                            options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getMeasuredWidth(),
                                    view.getMeasuredHeight());
                        }
                    } else {
                        options = super.makeOptions(activity, null, intent);
                    }
                    return options;
                }
            },
            SLIDE(R.style.ActivityAnimation_SLIDE, R.anim.slide_close_enter, R.anim.slide_close_exit,
                    R.anim.slide_open_enter, R.anim.slide_open_exit),
            SLIDE_UP(R.style.ActivityAnimation_SLIDE_UP, R.anim.slide_up_close_enter, R.anim.slide_up_close_exit,
                    R.anim.slide_up_open_enter, R.anim.slide_up_open_exit),
            CIRCLE(R.style.ActivityAnimation_SLIDE_UP, R.anim.slide_up_close_enter, R.anim.slide_up_close_exit,
                    R.anim.alpha_activity_open_enter, R.anim.alpha_activity_open_exit),
            MARSHMALLOW(R.style.ActivityAnimation_SLIDE_UP, R.anim.slide_up_close_enter, R.anim.slide_up_close_exit,
                    R.anim.slide_up_open_enter, R.anim.slide_up_open_exit) {
                @Override
                @TargetApi(23)
                public ActivityOptions makeOptions(Activity activity, View view, Intent intent) {
                    ActivityOptions options;
                    // Below API 23 or with no view it falls back to the custom open animations.
                    // With a DragLayer and source bounds it reveals from a 48 dp square at their
                    // centre, otherwise from the whole view.
                    if (view != null && Build.VERSION.SDK_INT >= 23) {
                        if (view instanceof DragLayer && intent != null && intent.getSourceBounds() != null) {
                            Rect sourceBounds = intent.getSourceBounds();
                            options = ActivityOptions.makeClipRevealAnimation(view, sourceBounds.centerX(),
                                    sourceBounds.centerY(), DimenUtils.dpToPx(48), DimenUtils.dpToPx(48));
                        } else {
                            options = ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.getMeasuredWidth(),
                                    view.getMeasuredHeight());
                        }
                    } else {
                        options = super.makeOptions(activity, null, intent);
                    }
                    return options;
                }
            };

            final int styleRes;
            final int closeEnterAnim;
            final int closeExitAnim;
            final int openEnterAnim;
            final int openExitAnim;

            /**
             * Only styleRes has a getter here; the two close animations are package-private and
             * only readable from this package.
             */
            ActivityAnimation(int styleRes, int closeEnterAnim, int closeExitAnim, int openEnterAnim, int openExitAnim) {
                this.styleRes = styleRes;
                this.closeEnterAnim = closeEnterAnim;
                this.closeExitAnim = closeExitAnim;
                this.openEnterAnim = openEnterAnim;
                this.openExitAnim = openExitAnim;
            }

            /**
             * Only the open animations are used here; the close animations are not part of the
             * options.
             */
            public ActivityOptions makeOptions(Activity activity, View view, Intent intent) {
                return ActivityOptions.makeCustomAnimation(activity, openEnterAnim, openExitAnim);
            }

            public int getStyleRes() {
                return styleRes;
            }
        }

        /**
         * viewId links each corner to a layout view id. isTop and isRight split the four corners
         * into rows and sides: BOTTOM_LEFT is neither.
         */
        public enum BadgePosition {
            TOP_LEFT(R.id.position_top_left),
            TOP_RIGHT(R.id.position_top_right),
            BOTTOM_LEFT(R.id.position_bottom_left),
            BOTTOM_RIGHT(R.id.position_bottom_right);

            public int viewId;

            BadgePosition(int viewId) {
                this.viewId = viewId;
            }

            public boolean isTop() {
                return this == TOP_LEFT || this == TOP_RIGHT;
            }

            public boolean isRight() {
                return this == TOP_RIGHT || this == BOTTOM_RIGHT;
            }
        }

        /**
         * Each provider names the package that supplies unread counts. COUNTLESS and DOTS count as
         * built in and need API 18, which the change handler checks.
         */
        public enum UnreadProvider {
            COUNTLESS("com.example.launcher"),
            DOTS("com.example.launcher"),
            TESLA("com.example.notifier");

            String packageName;

            UnreadProvider(String packageName) {
                this.packageName = packageName;
            }

            public String getPackageName() {
                return packageName;
            }

            public boolean isBuiltIn() {
                return this == COUNTLESS || this == DOTS;
            }
        }

        /**
         * Immutable badge colours, text size and padding; each with* method returns a new style
         * with one field changed. parse reads five colon-separated decimal integers, and a short
         * or blank string gives DEFAULT.
         */
        public static final class BadgeStyle {
            public static final BadgeStyle DEFAULT = new BadgeStyle(-587202561, -587202561, -11316397, 12, 4);
            public final int backgroundColor;
            public final int borderColor;
            public final int textColor;
            public final int textSize;
            public final int padding;

            public BadgeStyle(int backgroundColor, int borderColor, int textColor, int textSize, int padding) {
                this.backgroundColor = backgroundColor;
                this.borderColor = borderColor;
                this.textColor = textColor;
                this.textSize = textSize;
                this.padding = padding;
            }

            @Override
            public String toString() {
                // Colours are printed in hex with a "#" prefix, followed by text size and padding:
                // a style with text size 12 and padding 4 ends in ":12:4".
                return "#" + Integer.toHexString(backgroundColor) + ":#" + Integer.toHexString(borderColor) + ":#"
                        + Integer.toHexString(textColor) + ":" + textSize + ":" + padding;
            }

            public BadgeStyle withPadding(int value) {
                return new BadgeStyle(backgroundColor, borderColor, textColor, textSize, value);
            }

            public BadgeStyle withTextSize(int value) {
                return new BadgeStyle(backgroundColor, borderColor, textColor, value, padding);
            }

            public BadgeStyle withBackgroundColor(int value) {
                return new BadgeStyle(value, borderColor, textColor, textSize, padding);
            }

            public BadgeStyle withBorderColor(int value) {
                return new BadgeStyle(backgroundColor, value, textColor, textSize, padding);
            }

            public BadgeStyle withTextColor(int value) {
                return new BadgeStyle(backgroundColor, borderColor, value, textSize, padding);
            }

            /**
             * "1:2:3:12:4" gives colours 1, 2 and 3, text size 12 and padding 4. Fewer than five
             * parts or an empty first part gives DEFAULT, parts after the fifth are ignored, and a
             * non-integer part throws NumberFormatException, which the change handler catches.
             */
            public static BadgeStyle parse(String s) throws NumberFormatException {
                String[] parts = s.split(":");
                return parts.length >= 5 && !TextUtils.isEmpty(parts[0])
                        ? new BadgeStyle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                        Integer.parseInt(parts[3]), Integer.parseInt(parts[4])) : DEFAULT;
            }

            /**
             * The fourth part is skipped in favour of the given text size. There is no length
             * check, so fewer than five parts throw ArrayIndexOutOfBoundsException, and a
             * non-integer part throws NumberFormatException.
             */
            public static BadgeStyle parseWithTextSize(String s, int textSize) throws NumberFormatException {
                String[] parts = s.split(":");
                return new BadgeStyle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                        textSize, Integer.parseInt(parts[4]));
            }

            // Compares everything except the text size.
            public boolean equalsIgnoringTextSize(BadgeStyle other) {
                if (this == other) {
                    return true;
                }
                // null is never equal; two styles that differ only in text size count as equal.
                return other != null && borderColor == other.borderColor && padding == other.padding
                        && backgroundColor == other.backgroundColor && textColor == other.textColor;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (o == null || getClass() != o.getClass()) {
                    return false;
                }
                BadgeStyle other = (BadgeStyle) o;
                return backgroundColor == other.backgroundColor && borderColor == other.borderColor
                        && textColor == other.textColor && textSize == other.textSize && padding == other.padding;
            }

            @Override
            public int hashCode() {
                // Built from the same five fields as equals, so equal styles have equal hashes;
                // int overflow just wraps.
                return (((backgroundColor * 31 + borderColor) * 31 + textColor) * 31 + textSize) * 31 + padding;
            }
        }

        /**
         * factor divides durations: a 300 ms animation takes 300 ms at STOCK, 200 at NOVA and 150
         * at FAST. FTL always gives 0, so its animations end at once.
         */
        public enum AnimationSpeed {
            SLOW(0.6F),
            STOCK(1.0F),
            NOVA(1.5F),
            FAST(2.0F),
            FTL(5.0F);

            final float factor;

            AnimationSpeed(float factor) {
                this.factor = factor;
            }

            /**
             * The result is truncated to an int.
             */
            public int scaleDuration(float duration) {
                return this == FTL ? 0 : (int) (duration / factor);
            }

            public int getDuration(Resources resources, int id) {
                return scaleDuration(resources.getInteger(id));
            }

            /**
             * Caps how fast an animation may get: SLOW and FTL keep their own speed, STOCK and
             * NOVA both use STOCK, and FAST uses NOVA. For 300 ms this gives 300 for STOCK and
             * NOVA, 200 for FAST and 0 for FTL.
             */
            public int getCappedDuration(Resources resources, int id) {
                int duration;
                switch (this) {
                    case SLOW:
                        duration = getDuration(resources, id);
                        break;
                    case STOCK:
                    case NOVA:
                        duration = STOCK.getDuration(resources, id);
                        break;
                    case FAST:
                        duration = NOVA.getDuration(resources, id);
                        break;
                    case FTL:
                        duration = getDuration(resources, id);
                        break;
                    default:
                        duration = STOCK.getDuration(resources, id);
                        break;
                }
                return duration;
            }
        }

        /**
         * factor scales page snapping and the fling threshold; getSpeedMultiplier only has three
         * steps.
         */
        public enum ScrollSpeed {
            SLOW(0.7F),
            STOCK(1.0F),
            NOVA(1.1F),
            FAST(1.5F),
            FTL(4.0F);

            final float factor;

            ScrollSpeed(float factor) {
                this.factor = factor;
            }

            /**
             * FTL gives 2, any factor above 1 (NOVA and FAST) gives 1.5, and SLOW and STOCK give
             * 1.
             */
            public float getSpeedMultiplier() {
                float multiplier = 1.0F;
                if (this == FTL) {
                    multiplier = 2.0F;
                } else if (factor > 1.0F) {
                    multiplier = 1.5F;
                }
                return multiplier;
            }

            /**
             * 550 ms divided by the factor, capped at 850: STOCK gives 550, FAST 366, SLOW 785 and
             * FTL 137. None of the factors here is low enough to reach the cap.
             */
            public int getPageSnapDuration() {
                return (int) Math.min(550.0F / factor, 850.0F);
            }

            /**
             * Scales 1500 by the display density and the factor: at density 2.0, STOCK gives 3000
             * and FAST 4500.
             */
            public int getFlingThreshold() {
                return (int) (1500.0F * LauncherAppState.getInstance().getDensity() * factor);
            }
        }

        /**
         * CIRCLE is replaced by ZOOM on load when BuildVersionFlags.isLollipop is false, and
         * CIRCLE_CARD may be shown as SLIDE by getDrawerAnimation.
         */
        public enum DrawerAnimation {
            ZOOM,
            CIRCLE,
            SLIDE,
            FADE,
            CIRCLE_CARD
        }

        public enum DrawerMenuAction {
            MENU,
            MARKET,
            SEARCH
        }

        public enum TabStyle {
            COLORBLOCK,
            CLASSIC,
            SMALL,
            MATERIAL
        }

        public enum DrawerStyle {
            HORIZONTAL_PAGINATED,
            VERTICAL,
            VERTICAL_LIST,
            GROUPED
        }

        /**
         * isFlat is true for NONE and LINE; isLine only for LINE.
         */
        public enum ScrollIndicator {
            NONE,
            CIRCLE,
            LINE,
            DOT;

            public boolean isFlat() {
                return this == NONE || this == LINE;
            }

            public boolean isLine() {
                return this == LINE;
            }
        }

        /**
         * Each constant names a dimension resource; getSize returns it in whole pixels for the
         * given resources.
         */
        public enum HeightMargin {
            NONE(R.dimen.height_margin_none),
            SMALL(R.dimen.height_margin_small),
            MEDIUM(R.dimen.height_margin_medium),
            LARGE(R.dimen.height_margin_large);

            private final int dimenRes;

            HeightMargin(int dimenRes) {
                this.dimenRes = dimenRes;
            }

            public int getSize(Resources resources) {
                return resources.getDimensionPixelSize(dimenRes);
            }
        }

        /**
         * AUTO uses the same dimension as NONE, so getSize cannot tell them apart; any other
         * handling of AUTO has to test the constant itself.
         */
        public enum WidthMargin {
            AUTO(R.dimen.width_margin_none),
            NONE(R.dimen.width_margin_none),
            SMALL(R.dimen.width_margin_small),
            MEDIUM(R.dimen.width_margin_medium),
            LARGE(R.dimen.width_margin_large);

            private final int dimenRes;

            WidthMargin(int dimenRes) {
                this.dimenRes = dimenRes;
            }

            public int getSize(Resources resources) {
                return resources.getDimensionPixelSize(dimenRes);
            }
        }

        /**
         * Each effect delegates to a PageTransforms transform: reset applies it to a whole pager
         * for one page, and transform applies it to one view at a given scroll progress.
         */
        public enum ScrollEffect {
            SIMPLE(PageTransforms.noOp),
            CUBE(PageTransforms.cube),
            CARDSTACK(PageTransforms.depth),
            TABLET(PageTransforms.cubeScale),
            REVOLVING_DOOR(PageTransforms.rotateDown),
            FLIP(PageTransforms.rotateZoom),
            FLIP_VERTICAL(PageTransforms.rotateX),
            IN_AND_OUT(PageTransforms.rotateUp),
            ACCORDION(PageTransforms.pivotZoom),
            GLASS(PageTransforms.rotateLeft),
            ZOOMY(PageTransforms.parallax),
            WIPE(PageTransforms.fade),
            ZOOMFADE(PageTransforms.zoomFade),
            THROW(PageTransforms.rotateParallax);

            private final PageTransforms.PageTransform effect;

            ScrollEffect(PageTransforms.PageTransform effect) {
                this.effect = effect;
            }

            /**
             * Delegates to the effect's transformPages for the given page.
             */
            public void reset(PagedView pager, int page) {
                effect.transformPages(pager, page);
            }

            public void transform(PagedView pager, View view, int page, float progress) {
                effect.applyPageEffect(pager, view, page, progress);
            }
        }

        /**
         * Each constant carries a fixed int that getValue hands to callers unchanged; UNSPECIFIED
         * is -1 and NOSENSOR, the default, is 5.
         */
        public enum ScreenOrientation {
            NOSENSOR(5),
            UNSPECIFIED(-1),
            PORTRAIT(1),
            LANDSCAPE(0),
            REVERSE_PORTRAIT(9);

            private final int value;

            ScreenOrientation(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }

    /**
     * Writes every stored preference as "key<TAB><TAB>value" lines, sorted by key so two dumps can
     * be compared line by line.
     */
    public static void dumpPrefs(SharedPreferences pref, StringBuilder sb) {
        Map<String,?> prefs = pref.getAll();
        List<String> sortedKeys = new ArrayList<String>(prefs.keySet());
        Collections.sort(sortedKeys);
        for (String key : sortedKeys)
        {
            // Each value is turned into text with toString, so sets print in their own collection
            // format.
            String value = prefs.get(key).toString();
            // Values that look like serialized intents are shown by their NamedIntent key; if
            // parsing fails the raw text is kept.
            if (value.contains("#Intent;"))
            {
                try
                {
                    value = NamedIntent.fromString(value).getKey();
                }
                catch (Exception e)
                {
                    //ignored
                }
            }
            sb.append(key).append("\t\t").append(value).append('\n');
        }
    }
}
