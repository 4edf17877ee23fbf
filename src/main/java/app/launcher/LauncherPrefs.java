/*
 * Holds the launcher's typed preferences. Each one is a Pref built from the shared PrefStore with
 * a key, a default and, for non-primitive values, a serializer. init must run first: it wraps the
 * SharedPreferences in the static prefStore and then constructs the singleton, whose field
 * initializers, and those of the nested DrawerSettings and GestureSettings, all read prefStore.
 * Several fields combine prefs with the day/night state into RxJava Observables or getters that
 * substitute a fixed 0xFF303030 for user colours at night. The static factories at the end define
 * how enum, condition-gated boolean and intent values are read and written.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.util.Arrays;
import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func5;
import rx.functions.Functions;
import android.support.v4.content.ContextCompat;

public class LauncherPrefs {

    /**
     * Null until init runs, so getInstance returns null before then. Each init call replaces it
     * with a fresh instance over the new store.
     */
    private static LauncherPrefs instance = null;
    static PrefStore prefStore;
    public static void init(SharedPreferences store) {
        // prefStore must be assigned before the constructor runs, because every Pref field
        // initializer dereferences it.
        prefStore = PrefStore.create(store);
        instance = new LauncherPrefs();
    }
    public static LauncherPrefs getInstance() {
        return instance;
    }

    /**
     * Private, so that only init creates instances, and only after prefStore exists.
     */
    private LauncherPrefs () {};

    /**
     * Declared before the observables that use it. Java runs field initializers in textual order,
     * so moving it below them would make them dereference null.
     */
    DayNightManager themeHelper = DayNightManager.getInstance();

    public Pref<Integer> folderWindowColor = prefStore.getInteger("folder_window_color", 0xFFFFFFFF);
    public Pref<SearchBarStyle> qsbStyle = prefStore.getObject("qsb_style",
        SearchBarStyle.defaultStyle, SearchBarStyle.prefSerializer);
    public Pref<BadgePrefs.SettingsTypes.DetectMode> nightMode = createEnumPref(prefStore,
        "night_mode", BadgePrefs.SettingsTypes.DetectMode.DEFAULT);

    /**
     * Set once the setup wizard was finished with the dark theme chosen.
     */
    public Pref<Boolean> darkPreset = prefStore.getBoolean("dark_preset", false);

    public Pref<Boolean> nightModeLocation = prefStore.getBoolean("night_mode_location", false);
    public Pref<Boolean> nightModeAutoSearchbar = prefStore.getBoolean("night_mode_auto_searchbar", false);
    public Pref<Boolean> nightModeAutoDrawer = prefStore.getBoolean("night_mode_auto_drawer", false);
    public Pref<Boolean> nightModeAutoDrawerIcon = prefStore.getBoolean("night_mode_auto_drawer_icon", false);
    public Pref<Boolean> nightModeAutoFolder = prefStore.getBoolean("night_mode_auto_folder", false);

    /**
     * Combines the night-mode stream with the auto-folder pref through BooleanCombiners.AND.
     * combineLatest emits nothing until both sources have emitted once, then re-emits on every
     * change.
     */
    public Observable<Boolean> nightModeBoundsState = Observable.combineLatest(themeHelper.observeNightMode(),
        nightModeAutoFolder.asObservable(), BooleanCombiners.AND);
    public Observable<Boolean> drawerNightObservable = Observable.combineLatest(nightModeAutoDrawer.asObservable(),
        DayNightManager.getInstance().observeNightMode(), BooleanCombiners.AND);

    /**
     * Defaults are written as hours times 60: 1320 for sunset and 360 for sunrise, which read as
     * 22:00 and 06:00 if the value counts minutes.
     */
    public Pref<Integer> nightModeCustomSunset = prefStore.getInteger("night_mode_custom_sunset", 22 * 60);
    public Pref<Integer> nightModeCustomSunrise = prefStore.getInteger("night_mode_custom_sunrise", 6 * 60);

    public Pref<ScreenOffHelper> screenOffMode = createEnumPref(prefStore, "screen_off_mode",
            ScreenOffHelper.DEVICE_ADMIN);
    public Pref<Boolean> drawerDockSwipe = prefStore.getBoolean("desktop_indicator_drawerdock_swipe", false);
    /**
     * Folders in the app drawer. The drawer settings screen only needs its key, to mark a restart
     * as pending when it changes.
     */
    public Pref<Boolean> drawerFolderPref = prefStore.getBoolean("drawer_folders", true);
    /**
     * Whether the desktop has a dock at all (BadgePrefs.dockEnable reads the same key).
     */
    public Pref<Boolean> dockSetting = prefStore.getBoolean("dock_enable", true);
    public Pref<TemperatureUnit> weatherUnits = createEnumPref(prefStore, "weather_units",
            TemperatureUnit.CELSIUS);

    public Pref<Boolean> bypassSystemTheme = prefStore.getBoolean("bypass_system_theme", false);

    public Pref<Boolean> sesameAppSearch = prefStore.getBoolean("sesame_app_search", false);
    public Pref<Boolean> sesameShortcutMenu = prefStore.getBoolean("sesame_shortcut_menu", false);

    public Pref<Boolean> googleNowPage = prefStore.getBoolean("google_now_page", true);
    public Pref<Boolean> googleNowBezelSwipe = prefStore.getBoolean("google_now_bezel_swipe", false);
    public Pref<GoogleNowTransition> googleNowTransition = createEnumPref(prefStore,
        "google_now_transition", GoogleNowTransition.PAGE);
    public Pref<Boolean> okGoogle = prefStore.getBoolean("okgoogle", false);

    public boolean isGoogleNowEnabled() {
        return googleNowPage.get() || googleNowBezelSwipe.get();
    }
    /**
     * && binds tighter than ||, so this is true when bezel swipe is on, or when the page is on and
     * BadgePrefs.DEFAULT.useBezelForGoogleNowPage holds. Page on with that flag false gives false.
     */
    public boolean useBezelGoogleNow() {
        return googleNowBezelSwipe.get() || googleNowPage.get()
                && BadgePrefs.DEFAULT.useBezelForGoogleNowPage;
    }

    public static enum GoogleNowTransition {
        PAGE, OVERLAY
    }

    /**
     * Private, and read only through shouldHideNavBar, which also requires hasNavigationBar.
     */
    private Pref<Boolean> samsungHideNavbar = prefStore.getBoolean("samsung_hide_navbar", false);

    /**
     * The stored value is honoured on Oreo and later. Below Oreo this always reads false, the
     * default, whatever is stored.
     */
    public Pref<Boolean> adaptiveIconPreferLegacy = createAdaptiveBoolPref(prefStore,
            "adaptive_icon_prefer_legacy", false, () -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
    /**
     * Honoured only from Lollipop up to, but not including, Oreo. On any other version it reads
     * false.
     */
    public Pref<Boolean> adaptiveIconBackport = createAdaptiveBoolPref(prefStore,
            "adaptive_icon_backport", false, () -> Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT&& Build.VERSION.SDK_INT < Build.VERSION_CODES.O);
    public boolean shouldUseAdaptiveBackport() {
        // Parsed as (Oreo or later and not preferring legacy) or backport. For example, on Oreo
        // with legacy off this is true. On Nougat it is true only if the backport pref reads true,
        // which its gate allows there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !adaptiveIconPreferLegacy.get()
                || adaptiveIconBackport.get();
    }
    public Pref<Boolean> adaptiveIconPlate = prefStore.getBoolean("adaptive_icon_plate", false);
    public Pref<IconShape> adaptiveIconShape = createEnumPref(prefStore, "adaptive_icon_shape",
            IconShape.DEFAULT);
    public Pref<Boolean> adaptiveIconAnim = prefStore.getBoolean("adaptive_icon_anim", true);
    /**
     * Shows the labs section of the adaptive icon screen (the icon animation switch) on Oreo and
     * later even outside experimental mode.
     */
    public Pref<Boolean> labsPref = prefStore.getBoolean("adaptive_icon_labs", false);

    public static enum DockQsbPosition {
        NONE, TOP, BOTTOM
    }
    public Pref<DockQsbPosition> dockQsbPosition = createEnumPref(prefStore, "dock_qsb_pos",
            DockQsbPosition.NONE);
    public Pref<Integer> dockQsbHeightDp = prefStore.getInteger("dock_qsb_height_dp", 56);
    public Pref<Integer> dockQsbWidthPaddingDp = prefStore.getInteger("dock_qsb_width_padding_dp", 16);
    public Pref<Integer> dockQsbAppwidgetId = prefStore.getInteger("dock_qsb_appwidgetid", -100);


    public enum PopupMenuStyle {
        NOUGAT,
        OREO;

        public boolean isAvailable() {
            return true;
        }

        /**
         * isAvailable returns true for every constant. The default is therefore always OREO, and
         * the validator passed below accepts any stored style.
         */
        public static PopupMenuStyle getDefault() {
            return OREO.isAvailable() ? OREO : NOUGAT;
        }
    }
    public Pref<PopupMenuStyle> popupMenuStyle = createEnumPref(prefStore, "popup_menu_style", PopupMenuStyle.getDefault(), PopupMenuStyle::isAvailable);
    /**
     * When the condition fails (pre-Lollipop, notifications unsupported or the listener disabled),
     * the read yields the default true.
     */
    public Pref<Boolean> popupMenuIncludeNotifications = createAdaptiveBoolPref(prefStore, "popup_menu_include_notifications", true, () -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && BadgePrefs.DEFAULT.notificationsSupported && BadgePrefs.DEFAULT.notificationListener.isEnabled());
    public Pref<Boolean> showDropTargets = prefStore.getBoolean("show_drop_targets", false);
    /**
     * The Labs switch for the icon cache; changing it clears the cached icons and widget
     * previews so that every icon is loaded again.
     */
    public Pref<Boolean> iconCachePref = prefStore.getBoolean("icon_cache", true);
    /**
     * Status bar style on the look-and-feel screen; a change marks a restart as pending.
     */
    public Pref<Boolean> statusBarStyle = prefStore.getBoolean("status_bar_style", false);




    /**
     * Emits 0xFF303030 while nightModeBoundsState is true, and the stored folder window colour
     * otherwise, once both inputs have emitted.
     */
    public Observable<Integer> folderBackgroundColor = Observable.combineLatest(nightModeBoundsState, folderWindowColor.asObservable(),
        new Func2<Boolean, Integer, Integer>(){
            @Override
            public Integer call(Boolean n, Integer f) {
                return n ? 0xFF303030 : f;
            }
        }
    );

    /**
     * Must be initialised after nightModeAutoDrawer, because the DrawerSettings constructor calls
     * parent.nightModeAutoDrawer.asObservable(). Declared above that field, it would find null.
     */
    public DrawerSettings drawerSettings = new DrawerSettings(this);
    public static class DrawerSettings {
        public Pref<Integer> drawerBackgroundColor = prefStore.getInteger("drawer_background_color", 0xFFFFFFFF);
        public Pref<Integer> drawerCardColor = prefStore.getInteger("drawer_card_color", 0xFFFFFFFF);
        public Pref<Boolean> drawerCards =  prefStore.getBoolean("drawer_cards", false);
        public Pref<Boolean> drawerSwipeFromDock = prefStore.getBoolean("drawer_swipe_from_dock", false);
        /**
         * Tabs at the top of the drawer (BadgePrefs.drawerEnableTabs reads the same key).
         */
        public Pref<Boolean> drawerOption = prefStore.getBoolean("drawer_enable_tabs", false);
        /**
         * The search field stays at the top of the drawer (BadgePrefs.drawerPersistentSearch).
         */
        public Pref<Boolean> drawerPersistentSearch = prefStore.getBoolean("drawer_persistent_search", true);
        public Pref<Integer> appsearchBackground = prefStore.getInteger("appsearch_background", 0xFFFFFFFF);
        /**
         * A value of 0 means "follow the theme": getFastscrollColor replaces it with
         * colorControlActivated, so fully transparent black cannot be stored as a real choice.
         */
        private Pref<Integer> drawerFastscrollColor = prefStore.getInteger("drawer_fastscroll_color", 0);
        /**
         * Columns of the drawer's app grid (BadgePrefs.drawerAppGridCols reads the same key); the
         * drawer search rebuilds its grids when it changes.
         */
        public Pref<Integer> drawerAppGridCols = prefStore.getInteger("drawer_app_grid_cols", 4);
        private LauncherPrefs parent;

        /**
         * A night drawer gives 0xFF303030. Otherwise the stored search background is passed
         * through ColorUtils.withAlpha with 0xFF.
         */
        public int getSearchBarColor() {
            boolean nightDrawer = parent.themeHelper.isNightMode()
                    && parent.nightModeAutoDrawer.get();
            return nightDrawer
                    ? 0xFF303030
                    : ColorUtils.withAlpha(appsearchBackground.get(), 0xFF);
        }
        public int getDrawerColor() {
            // Cards mode returns a fixed 0x8C080808 (alpha 140) before the night check.
            // getBackgroundColor never reaches this branch, since it calls getCardColor when cards
            // are on.
            if (drawerCards.get()) {
                return 0x8C080808;
            }
            boolean nightDrawer = parent.themeHelper.isNightMode()
                    && parent.nightModeAutoDrawer.get();
            return nightDrawer
                    ? 0xFF303030
                    : drawerBackgroundColor.get();
        }
        public int getCardColor() {
            boolean nightDrawer = parent.themeHelper.isNightMode()
                    && parent.nightModeAutoDrawer.get();
            return nightDrawer
                    ? 0xFF303030
                    : drawerCardColor.get();

        }

        public int getFastscrollColor(Context context) {
            int color = drawerFastscrollColor.get();
            // Resolved from the theme on each call, so a theme change takes effect without
            // rewriting the pref.
            if (color == 0) color = ThemeColors2.resolveColor(context, R.attr.colorControlActivated);

            boolean nightDrawer = parent.themeHelper.isNightMode()
                    && parent.nightModeAutoDrawer.get();
            if (nightDrawer) {
                int drawerColor = getBackgroundColor();
                // The colour is swapped for textColorPrimaryDark only in a night drawer whose
                // background alpha is at least 64 and whose contrast with the chosen colour is
                // under 2.2.
                if (Color.alpha(drawerColor) >=64 && ColorUtils.contrastRatio(color, drawerColor) < 2.2) {
                    color = ContextCompat.getColor(context, R.color.textColorPrimaryDark);
                }
            }

            return color;
        }
        /**
         * Cards mode takes the card colour, otherwise getDrawerColor. Both already apply the night
         * substitution.
         */
        public int getBackgroundColor() {
            return drawerCards.get()
                    ? getCardColor()
                    : getDrawerColor();
        }

        /**
         * Starts from the light shadow 0x1EFFFFFF (alpha 30). It switches to the dark 0x1E000000
         * only when the label check fails and the background has alpha >= 128 and luminance >=
         * 0.5, for example an opaque white drawer with dark labels.
         */
        public int getShadowColor() {
            boolean isNightDrawer = true;
            CellIconSpecs iconSpecs = LauncherAppState.getInstance().getGridHolder().getGrid().drawerIconSpecs;
            // A light icon label keeps the light shadow regardless of the drawer colour
            if (!(iconSpecs.iconTextVisible && ColorUtils.luminance(iconSpecs.iconTextColor) > 0.5)) {
                int drawerColor = getBackgroundColor();
                if (Color.alpha(drawerColor) >= 128 && ColorUtils.luminance(drawerColor) >= 0.5) {
                    isNightDrawer = false;
                }
            }
            return isNightDrawer ? 0x1EFFFFFF : 0x1E000000;

        }

        public Observable<DrawerSettings> colorState;

        DrawerSettings (LauncherPrefs parent) {
            this.parent = parent;
            Observable<Integer> pBG = drawerBackgroundColor.asObservable();
            Observable<Integer> pCC = drawerCardColor.asObservable();
            Observable<Boolean> pC = drawerCards.asObservable();
            Observable<Boolean> nightDrawerEnabled = parent.nightModeAutoDrawer.asObservable();
            Observable<Boolean> nightMode = DayNightManager.getInstance().observeNightMode();
            // The combiner ignores all five values and returns this DrawerSettings, so each
            // emission only signals subscribers to re-read the getters.
            Func5<Object ,Object ,Object ,Object ,Boolean ,DrawerSettings> combiner = new Func5<Object ,Object ,Object ,Object ,Boolean ,DrawerSettings>() {
                @Override
                public DrawerSettings call(Object o1, Object o2, Object o3, Object o4, Boolean o5) {
                    return DrawerSettings.this;
                }
            };

            // Emits once all five sources have produced a value, and again whenever background
            // colour, card colour, cards switch, auto-drawer pref or night mode changes.
            colorState = Observable.combineLatest(
                    Arrays.asList(pBG, pCC, pC
                            , nightDrawerEnabled, nightMode)
                    , Functions.fromFunc(combiner));
        };
    };


    public GestureSettings gestures = new GestureSettings();
    public static class GestureSettings {
        /**
         * Each gesture action is stored as a NamedIntent URI string with null as the default. The
         * serializer reads an empty or unparsable value as null.
         */
        public Pref<NamedIntent> doubleTap =
                createIntentPref(prefStore, "gesture_double_tap", null);
        public Pref<NamedIntent> pinch =
                createIntentPref(prefStore, "gesture_pinch", null);
        public Pref<NamedIntent> pinchOut =
                createIntentPref(prefStore, "gesture_pinch_out", null);
        public Pref<NamedIntent> swipeUp =
                createIntentPref(prefStore, "gesture_swipe_up", null);
        public Pref<NamedIntent> swipeDown =
                createIntentPref(prefStore, "gesture_swipe_down", null);
        public Pref<NamedIntent> twoFingerScrollUp =
                createIntentPref(prefStore, "gesture_two_finger_scroll_up", null);
        public Pref<NamedIntent> twoFingerScrollDown =
                createIntentPref(prefStore, "gesture_two_finger_scroll_down", null);
        public Pref<NamedIntent> rotateCcw =
                createIntentPref(prefStore, "gesture_rotate_ccw", null);
        public Pref<NamedIntent> rotateCw =
                createIntentPref(prefStore, "gesture_rotate_cw", null);
        public Pref<NamedIntent> doubleTapSwipeUp =
                createIntentPref(prefStore, "gesture_double_tap_swipe_up", null);
        public Pref<NamedIntent> doubleTapSwipeDown =
                createIntentPref(prefStore, "gesture_double_tap_swipe_down", null);
    }

    public boolean isDockSwipeDrawer() {
        return drawerSettings.drawerSwipeFromDock.get() && drawerDockSwipe.get();
    }
    /**
     * Computed once, when the class is initialised. It requires Nougat or later and the system
     * checks below.
     */
    public static final boolean hasNavigationBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            && hasSystemNavigationBar();

    private static boolean hasSystemNavigationBar() {
        // The reflective lookup, with null as fallback, only tests for NAVIGATIONBAR_HIDE_BAR. Its
        // value is not used further, and a null result means false.
        String s = ReflectionUtil.getStringField(Settings.Global.class, "NAVIGATIONBAR_HIDE_BAR", null);
        if (s == null) {
            return false;
        }
        Resources res = Resources.getSystem();
        // The framework's config_showNavigationBar boolean decides the result. An id of 0 or a
        // failed lookup yields false.
        int rid = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (rid != 0) {
            try {
                return res.getBoolean(rid);
            } catch (Exception ignored) {
            }
        }
        return false;
    }
    public boolean shouldHideNavBar() {
        return hasNavigationBar && samsungHideNavbar.get();
    }


    /**
     * A night folder gives 0xFF303030. Otherwise, opaque true returns the stored colour as is, and
     * false passes it through ColorUtils.withAlpha with 0xFF.
     */
    public int getFolderColor (boolean opaque) {
        boolean nightFolder = nightModeAutoFolder.get()
                && themeHelper.isNightMode();

        return nightFolder
                ? 0xFF303030
                : opaque ? folderWindowColor.get() : ColorUtils.withAlpha(folderWindowColor.get(), 0xFF);
    }
    public int getFolderAlpha() {
        // Uses the unmodified colour, so a stored 0x80FFFFFF gives 128, while a night folder gives
        // 255.
        return Color.alpha(getFolderColor(true));
    }


    @SuppressWarnings("SameParameterValue")
    static final class BoolPrefType implements Pref.Serializer<Boolean> {
        private final Func0<Boolean> condition;
        private final boolean defaultValue;

        BoolPrefType(boolean defaultValue, Func0<Boolean> condition) {
            this.condition = condition;
            this.defaultValue = defaultValue;
        }

        @Override
        public Boolean read(String key, SharedPreferences prefs) {
            boolean val = prefs.getBoolean(key, defaultValue);
            return condition.call() ? val : defaultValue;
        }

        @Override
        public void write(String key, Boolean value, SharedPreferences.Editor editor) {
            editor.putBoolean(key, value);
        }
    }
    public static Pref<Boolean> createAdaptiveBoolPref(PrefStore store, String prefName,
            boolean defaultValue, Func0<Boolean> condition) {

        // The same defaultValue goes to the store and to the serializer, so an unset key and a
        // failed condition read the same.
        return store.getObject(prefName, defaultValue, new BoolPrefType(defaultValue, condition));

    }

    @SuppressWarnings("rawtypes")
    static final class EnumPrefType<T extends Enum<T>> implements Pref.Serializer<T> {
        private final Class<T> enumClass;
        private final T defaultValue;
        private final Func1<T,Boolean> validator;

        @SuppressWarnings("unchecked")
        EnumPrefType(Class<T> enumClass, T defaultValue, Func1<T, Boolean> validator) {
            this.enumClass = enumClass;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public T read(String key, SharedPreferences prefs) {
            final String s;
            try {
                // A non-string value under the key makes getString throw ClassCastException, which
                // yields the default.
                s = prefs.getString(key, null);
            } catch (ClassCastException e) {
                return defaultValue;
            }
            assert s != null;
            final T e;
            try {
                // A stored name with no matching constant, such as after a rename, throws
                // IllegalArgumentException and yields the default. A constant that the validator
                // rejects yields the default too.
                e = Enum.valueOf(enumClass, s);
            } catch (IllegalArgumentException ex) {
                return defaultValue;
            }
            if (validator == null || validator.call(e)) {
                return e;
            } else {
                return defaultValue;
            }
        }

        @Override
        public void write(String key, T value, SharedPreferences.Editor editor) {
            editor.putString(key, value.name());
        }
    }
    public static <T extends Enum<T>> Pref<T> createEnumPref(PrefStore store, String key, T defaultValue) {
        return createEnumPref(store, key, defaultValue, null);
    }
    public static <T extends Enum<T>> Pref<T> createEnumPref(PrefStore store, String key, T defaultValue,
            Func1<T, Boolean> validator) {
        // getDeclaringClass gives the enum type even for a constant with its own body, which
        // requires defaultValue to be non-null.
        return store.getObject(key, defaultValue, new EnumPrefType<T>(defaultValue.getDeclaringClass(),
                defaultValue, validator));
    }

    private static final Pref.Serializer<NamedIntent> intentSerializer = new Pref.Serializer<NamedIntent>() {
        @Override
        public NamedIntent read(String key, SharedPreferences prefs) {
            NamedIntent namedIntent = null;
            // Empty and missing strings read as null, and so does a string that
            // NamedIntent.fromString rejects with URISyntaxException.
            if (!TextUtils.isEmpty(prefs.getString(key, null))) {
                try {
                    namedIntent = NamedIntent.fromString(prefs.getString(key, null));
                } catch (URISyntaxException ignored) {
                }
            }
            return namedIntent;
        }

        @Override
        public void write(String key, NamedIntent value, SharedPreferences.Editor editor) {
            editor.putString(key, value.toUriString());
        }
    };
    /**
     * defaultValue goes only to the store. For unparsable content, the shared serializer returns
     * null rather than this default.
     */
    public static Pref<NamedIntent> createIntentPref(PrefStore store, String key, NamedIntent defaultValue) {
        return store.getObject(key, defaultValue, intentSerializer);
    }
}
