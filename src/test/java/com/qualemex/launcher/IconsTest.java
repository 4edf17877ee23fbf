package com.qualemex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.launcher3.BubbleTextView;
import com.qualemex.launcher.preferences.AdaptiveIconSettingsActivity;
import com.qualemex.launcher.preferences.DockBackgroundSettingsActivity;
import com.qualemex.launcher.preferences.IconLayoutSettingsActivity;
import com.qualemex.launcher.preferences.SettingsActivity;
import com.qualemex.launcher.theme.PickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.launcher.BitmapIconDrawable;

/**
 * Icons on the home screen and in the drawer, icon packs, adaptive shapes and the icon
 * layout screens, with NovaLauncher started as HOME on the SavedHomeScreen apps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconsTest {
    private Context context;

    @Before
    public void saveHomeScreen() {
        context = RuntimeEnvironment.getApplication();
        SavedHomeScreen.installApps(context);
        SavedHomeScreen.save(context);
    }

    /** The drawer shows a picture on each app, the default icon where the app has none. */
    @Test
    public void drawerIconsShowPictures() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        launcher.showAppsView();
        LauncherDriver.runFor(500);
        final View alpha = LauncherDriver.find(launcher.appsView, "Alpha");
        assertTrue(alpha instanceof BubbleTextView);
        assertNotEquals(0, Color.alpha(centre(((BubbleTextView) alpha).getIcon())));
    }

    /**
     * A pack's apply intent starts IconThemePrompt; OK applies the pack, which redraws the mapped
     * app's icon on the home screen and in the drawer, while an unmapped app keeps its own.
     */
    @Test
    public void iconThemePromptAppliesPack() throws Exception {
        FakeIconPack.install(context);
        final NovaLauncher launcher = LauncherDriver.start().get();
        final int before = centre(homeIcon(launcher, "Beta"));
        final Intent apply = new Intent("com.qualemex.launcher.action.APPLY_ICON_THEME")
                .putExtra("com.qualemex.launcher.extra.ICON_THEME_PACKAGE", FakeIconPack.PACKAGE)
                .putExtra("com.qualemex.launcher.extra.ICON_THEME_TYPE", "NOVA");
        final ResolveInfo prompt = context.getPackageManager().resolveActivity(apply, 0);
        assertEquals(IconThemePrompt.class.getName(), prompt.activityInfo.name);

        Robolectric.buildActivity(IconThemePrompt.class, apply).setup();
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().contains(FakeIconPack.LABEL));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        LauncherDriver.waitForModel(launcher);

        final int packColour = Color.parseColor("#FF2E7D32");
        assertEquals(packColour, centre(homeIcon(launcher, "Alpha")));
        assertEquals(before, centre(homeIcon(launcher, "Beta")));
        launcher.showAppsView();
        LauncherDriver.runFor(500);
        assertEquals(packColour, centre(((BubbleTextView) LauncherDriver.find(launcher.appsView, "Alpha")).getIcon()));
    }

    /**
     * Look & feel > Icon theme lists System, the built-in theme and the installed pack; choosing
     * the pack redraws the app it maps on the home screen, and the app it does not map keeps its
     * own icon.
     */
    @Test
    public void iconThemeListsPacksAndChoiceRedrawsHome() throws Exception {
        FakeIconPack.install(context);
        final int own = centre(homeIcon(LauncherDriver.start().get(), "Beta"));
        final PreferenceFragment lookFeel = openSettings("lookfeel");
        lookFeel.findPreference("theme_icon_pack").performClick(lookFeel.getPreferenceScreen());
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        final ListAdapter packs = dialog.getListView().getAdapter();
        assertEquals(3, packs.getCount());
        final View pack = packs.getView(2, null, dialog.getListView());
        assertEquals(context.getString(R.string.system), label(packs.getView(0, null, dialog.getListView())));
        assertEquals(context.getString(R.string.stock_theme_marshmallow), label(packs.getView(1, null, dialog.getListView())));
        assertEquals(FakeIconPack.LABEL, label(pack));
        dialog.getListView().performItemClick(pack, 2, 2);

        LauncherDriver.runFor(100);
        final NovaLauncher launcher = NovaLauncher.getInstance();
        LauncherDriver.waitForModel(launcher);
        assertEquals(Color.parseColor("#FF2E7D32"), centre(homeIcon(launcher, "Alpha")));
        assertEquals(own, centre(homeIcon(launcher, "Beta")));
    }

    /**
     * Settings > Desktop > Icon size opens the icon layout screen for the desktop; the largest
     * label, at the slider's right end, on two lines changes the preview, then the desktop icons
     * once the screen is left. The preview's icons show, at the size the (licensed) icon size
     * slider picks.
     */
    @Test
    public void iconLayoutChangesPreviewThenDesktop() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("1", 1).commit();
        LauncherDriver.start();
        final Intent started = clickSetting("desktop", "desktop_icon_size");
        assertEquals("desktop", started.getStringExtra("category"));

        final ActivityController<IconLayoutSettingsActivity> layout =
                Robolectric.buildActivity(IconLayoutSettingsActivity.class, started).setup();
        final TextView preview = layout.get().findViewById(R.id.preview_icon_nova_settings);
        final int iconPx = preview.getCompoundDrawables()[1].getBounds().width();
        assertTrue(iconPx > 0);
        ((com.qualemex.launcher.widget.DisabledSegmentSeekBar) layout.get().findViewById(R.id.scale_seekbar)).setProgress(0);
        final int smallPx = preview.getCompoundDrawables()[1].getBounds().width();
        assertTrue(iconPx + " to " + smallPx, smallPx > 0 && smallPx < iconPx);
        final float before = preview.getTextSize();
        final SeekBar labelSize = layout.get().findViewById(R.id.label_size_seekbar);
        labelSize.setProgress(labelSize.getMax());
        layout.get().findViewById(R.id.label_single_line_frame).performClick();
        final float labelPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, preview.getResources().getDisplayMetrics());
        assertTrue(preview.getTextSize() > before);
        assertEquals(2, preview.getMaxLines());

        layout.pause();
        LauncherDriver.runFor(100);
        final NovaLauncher launcher = NovaLauncher.getInstance();
        LauncherDriver.waitForModel(launcher);
        final TextView alpha = (TextView) LauncherDriver.find(launcher.getWorkspace(), "Alpha");
        assertEquals(Math.round(labelPx), alpha.getTextSize(), 1f);
        assertEquals(2, alpha.getMaxLines());
    }

    /**
     * Settings > Folders > Icon size: a bigger label chosen on the icon layout screen for folders
     * shows on the labels of an open folder, once the screen is left.
     */
    @Test
    public void folderIconLayoutShowsInOpenFolder() throws Exception {
        LauncherDriver.start();
        final Intent started = clickSetting("folders", "folder_icon_size");
        final ActivityController<IconLayoutSettingsActivity> layout =
                Robolectric.buildActivity(IconLayoutSettingsActivity.class, started).setup();
        ((SeekBar) layout.get().findViewById(R.id.label_size_seekbar)).setProgress(6);
        layout.pause();
        LauncherDriver.runFor(100);
        final NovaLauncher launcher = NovaLauncher.getInstance();
        LauncherDriver.waitForModel(launcher);
        LauncherDriver.find(launcher.getWorkspace(), "Tools").performClick();
        final TextView gamma = (TextView) LauncherDriver.find(launcher.getOpenFolder(), "Gamma");
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, gamma.getResources().getDisplayMetrics()),
                gamma.getTextSize(), 1f);
    }

    /**
     * Look & feel > Adaptive icon shape: a circle reshapes the preview and then the home-screen
     * icons, whose corners the default shape fills.
     */
    @Test
    public void adaptiveShapeReshapesPreviewAndHomeIcons() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        assertNotEquals(0, Color.alpha(corner(homeIcon(launcher, "Alpha"))));
        final Intent started = clickSetting("lookfeel", "adaptive_icon_shape");
        final ActivityController<AdaptiveIconSettingsActivity> shapes =
                Robolectric.buildActivity(AdaptiveIconSettingsActivity.class, started).setup();
        final BubbleTextView preview = (BubbleTextView) ((ViewGroup) shapes.get().findViewById(R.id.preview_icons)).getChildAt(0);
        assertNotEquals(0, Color.alpha(corner(preview.getIcon())));
        shapes.get().findViewById(R.id.shape_circle).performClick();
        assertEquals(0, Color.alpha(corner(preview.getIcon())));

        shapes.pause();
        // The reload runs on the loader thread, which may not have begun when pause returns.
        for (int i = 0; i < 40 && Color.alpha(corner(homeIcon(launcher, "Alpha"))) != 0; i++) {
            Thread.sleep(20);
            LauncherDriver.waitForModel(launcher);
        }
        assertEquals(0, Color.alpha(corner(homeIcon(launcher, "Alpha"))));
    }

    /** Opens Settings, goes to the page of the top-level row, taps the row there and returns what it started. */
    private static Intent clickSetting(String page, String row) {
        final PreferenceFragment fragment = openSettings(page);
        fragment.findPreference(row).performClick(fragment.getPreferenceScreen());
        return shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    /** Opens Settings and goes to the page of the top-level row. */
    private static PreferenceFragment openSettings(String page) {
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final PreferenceFragment top = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        settings.onPreferenceStartFragment(top, top.findPreference(page));
        settings.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
    }

    /** The colour near the top left corner of the icon drawn at 100 px, outside a circle. */
    private static int corner(Drawable icon) {
        final Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 100, 100);
        icon.draw(new Canvas(bitmap));
        return bitmap.getPixel(12, 12);
    }

    /** The icon picker that pickerAt started last. */
    private ActivityController<PickerActivity> picking;

    /**
     * The icon picker, started on the running launcher as the edit dialog starts it (request
     * 103), with the entry of that label tapped.
     */
    private PickerActivity pickerAt(String entry) throws Exception {
        LauncherDriver.start();
        final Intent pick = new Intent(context, PickerActivity.class).putExtra("iconSize", 96)
                .putExtra("return-data", false).putExtra("iconTheme", "");
        picking = Robolectric.buildActivity(PickerActivity.class, pick).setup();
        final PickerActivity picker = picking.get();
        settle();
        View row = LauncherDriver.find(picker.getWindow().getDecorView(), entry);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        settle();
        return picker;
    }

    /**
     * The icon picker, started as the edit dialog starts it (request 103), lists the installed
     * pack; its icon tapped there is returned as the picked icon.
     */
    @Test
    public void pickerListsPacksAndReturnsIcon() throws Exception {
        FakeIconPack.install(context);
        final PickerActivity picker = pickerAt(FakeIconPack.LABEL);
        final AdapterView<?> icons = find(picker.getWindow().getDecorView(), AdapterView.class);
        icons.performItemClick(icons.getChildAt(0), 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Uri.parse("android.resource://" + context.getPackageName() + "/" + FakeIconPack.ALPHA_ICON),
                shadowOf(picker).getResultIntent().getData());
    }

    /**
     * Icon > Built-in lists the launcher's own icons, each drawn, with the Apps heading after them;
     * the first icon tapped is returned as the picked icon.
     */
    @Test
    public void builtInPickerListsOwnIconsAndReturnsOne() throws Exception {
        final PickerActivity picker = pickerAt(context.getString(R.string.builtin));
        final View window = picker.getWindow().getDecorView();
        assertNotNull(LauncherDriver.find(window, context.getString(R.string.select_icon_app)));
        final AdapterView<?> icons = find(window, AdapterView.class);
        final Bitmap shown = app.launcher.BitmapIconDrawable.toBitmap(find(icons, ImageView.class).getDrawable());
        assertEquals(0xFF2E7D32, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        icons.performItemClick(icons.getChildAt(0), 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.ic_lptheme_phone),
                shadowOf(picker).getResultIntent().getData());
    }

    /**
     * Turning the screen hands Icon > Built-in its icons again: the apps' icons stay listed after
     * them, as many rows as before once the screen is turned back.
     */
    @Test
    public void builtInPickerKeepsAppIconsWhenTurned() throws Exception {
        final int rows = rows(pickerAt(context.getString(R.string.builtin)));
        for (String turn : new String[]{"+land", RuntimeEnvironment.getQualifiers()}) {
            RuntimeEnvironment.setQualifiers(turn);
            picking.configurationChange();
            settle();
        }
        assertEquals(rows, rows(picking.get()));
    }

    /** The rows of the picker's icon grid, laid out on a phone's width. */
    private static int rows(PickerActivity picker) {
        final AdapterView<?> icons = find(picker.getWindow().getDecorView(), AdapterView.class);
        icons.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        return icons.getAdapter().getCount();
    }

    /**
     * Icon > Gallery apps with two gallery apps side by side in a row: the one tapped (the
     * second) is started, not the first.
     */
    @Test
    public void galleryPickerStartsAppUnderFinger() throws Exception {
        ComponentName photos = null;
        for (String label : new String[]{"Files", "Photos"}) {
            photos = new ComponentName("com.example." + label.toLowerCase(), "com.example.Pick");
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(photos).nonLocalizedLabel = label;
            final IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addCategory(Intent.CATEGORY_OPENABLE);
            filter.addDataType("image/*");
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(photos, filter);
        }
        LauncherDriver.start();
        final Intent pick = new Intent(context, PickerActivity.class).putExtra("iconSize", 96)
                .putExtra("return-data", false).putExtra("iconTheme", "");
        final PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick).setup().get();
        settle();
        View gallery = LauncherDriver.find(picker.getWindow().getDecorView(), context.getString(R.string.theme_picker_gallery_apps));
        while (!gallery.isClickable()) {
            gallery = (View) gallery.getParent();
        }
        gallery.performClick();
        settle();
        final View cell = LauncherDriver.find(picker.getWindow().getDecorView(), "Photos");
        View grid = cell;
        while (!(grid instanceof AdapterView)) {
            grid = (View) grid.getParent();
        }
        final int[] at = new int[2];
        final int[] origin = new int[2];
        cell.getLocationInWindow(at);
        grid.getLocationInWindow(origin);
        final float x = at[0] - origin[0] + cell.getWidth() / 2f;
        final float y = at[1] - origin[1] + cell.getHeight() / 2f;
        final long down = android.os.SystemClock.uptimeMillis();
        LauncherDriver.touch(grid, down, MotionEvent.ACTION_DOWN, x, y);
        LauncherDriver.touch(grid, down, MotionEvent.ACTION_UP, x, y);
        LauncherDriver.runFor(500);
        assertEquals(photos, shadowOf(picker).getNextStartedActivity().getComponent());
    }

    /**
     * Settings > Dock > Dock background > Select theme opens the theme picker; the back arrow on
     * its toolbar closes it.
     */
    @Test
    public void themePickerBackArrowCloses() throws Exception {
        LauncherDriver.start();
        final DockBackgroundSettingsActivity dock = Robolectric.buildActivity(DockBackgroundSettingsActivity.class,
                clickSetting("dock", "dock_background")).setup().get();
        dock.findViewById(R.id.select_theme).performClick();
        final PickerActivity picker = Robolectric.buildActivity(PickerActivity.class,
                shadowOf(dock).getNextStartedActivity()).setup().get();
        settle();
        find(picker.findViewById(R.id.toolbar), ImageButton.class).performClick();
        assertTrue("the picker stays open", picker.isFinishing());
    }

    /** Lets the picker's loading tasks finish and the main thread show their results. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            LauncherDriver.runFor(50);
        }
    }

    /** The first view of the type under root. */
    private static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    private static Drawable homeIcon(NovaLauncher launcher, String title) {
        return ((BubbleTextView) LauncherDriver.find(launcher.getWorkspace(), title)).getIcon();
    }

    /** The colour at the middle of the icon's picture. */
    private static int centre(Drawable icon) {
        final Bitmap bitmap = ((BitmapIconDrawable) icon).getBitmap();
        assertNotNull(bitmap);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
