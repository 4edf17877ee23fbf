/*
 * Forward button of the preset setup pager. Before the last page it advances one page. On the last
 * page it turns the checked theme, drawer style and drawer-opening choices into preferences, some
 * through typed preference objects and some as raw shared-preference keys. It then marks the
 * quickstart done, closes settings screens, rebuilds the running launcher activity if there is
 * one, and finishes.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.view.View;

import com.qualemex.launcher.NovaLauncher;
import com.qualemex.launcher.PresetsActivity;

public final class PresetNextListener implements View.OnClickListener {
  private final PresetsActivity activity;

  @Override
  public void onClick(View view) {
    // With a page count of 4, pages 0 to 2 advance and page 3 applies the presets.
    if (activity.mPager.getCurrentPage() >= activity.mPager.getPageCount() - 1) {
      LauncherPrefs prefs = LauncherPrefs.getInstance();

      int checkedThemeRadioId = activity.mRadioTheme.getCheckedRadioButtonId();
      // A group with nothing checked reports NO_ID, and its settings are left untouched.
      if (checkedThemeRadioId != View.NO_ID) {
        boolean dark = checkedThemeRadioId == R.id.preset_radio_theme_dark;

        if (dark) {
          prefs.nightMode.set(BadgePrefs.SettingsTypes.DetectMode.ALWAYS);
        } else if (prefs.nightMode.get() == BadgePrefs.SettingsTypes.DetectMode.ALWAYS) {
          prefs.nightMode.set(BadgePrefs.SettingsTypes.DetectMode.NEVER);
        }

        // These are ARGB ints: 0xFF303030 is opaque dark grey and 0xFFFFFFFF is opaque white.
        // Labels get the opposite contrast, white on dark and black on light.
        prefs.drawerSettings.drawerBackgroundColor.set(dark ? 0xFF303030 : 0xFFFFFFFF);
        prefs.drawerSettings.drawerCardColor.set(dark ? 0xFF303030 : 0xFFFFFFFF);
        BadgePrefs.DEFAULT.prefs.edit()
            .putInt("drawer_label_color", dark ? 0xFFFFFFFF : 0xFF000000)
            .putInt("folder_label_color", dark ? 0xFFFFFFFF : 0xFF000000)
            .apply();

        prefs.folderWindowColor.set(dark ? 0xFF303030 : 0xFFFFFFFF);
        // The dark-preset flag is only set here and is not cleared when light is chosen.
        if (dark) {
          prefs.darkPreset.set(true);
        }
        prefs.qsbStyle.set(prefs.qsbStyle.get()
            .withTint(dark ? 0xFF303030 : 0xFFFFFFFF));
      }

      int checkedDrawerStyleId = activity.mRadioDrawer.getCheckedRadioButtonId();
      if (checkedDrawerStyleId != View.NO_ID) {
        boolean drawerStyle = checkedDrawerStyleId == R.id.preset_radio_drawer_card;

        prefs.drawerSettings.drawerCards.set(drawerStyle);
        BadgePrefs.DEFAULT.prefs.edit()
            .putString("drawer_animation", (drawerStyle
                ? BadgePrefs.SettingsTypes.DrawerAnimation.CIRCLE_CARD
                : BadgePrefs.SettingsTypes.DrawerAnimation.SLIDE
            ).name())
            .apply();
      }

      int checkedDrawerIndStyleId = activity.mRadioDrawerIcon.getCheckedRadioButtonId();
      if (checkedDrawerIndStyleId != View.NO_ID) {
        boolean drawerIndStyleSwipe = checkedDrawerIndStyleId == R.id.preset_radio_drawer_icon_swipe;
        prefs.drawerSettings.drawerSwipeFromDock.set(drawerIndStyleSwipe);
        BadgePrefs.DEFAULT.prefs.edit()
            .putString("desktop_scroll_indicator", (drawerIndStyleSwipe
                ? BadgePrefs.SettingsTypes.ScrollIndicator.LINE
                : BadgePrefs.SettingsTypes.ScrollIndicator.CIRCLE
            ).name())
            .putBoolean("dock_styled", drawerIndStyleSwipe)
            .putBoolean("preset_dock_add_allapps", !drawerIndStyleSwipe)
            .apply();
        // Only the swipe choice writes dock settings. The other choice leaves earlier dock values
        // in place.
        if (drawerIndStyleSwipe) {
          prefs.dockSetting.set(true);
          BadgePrefs.DEFAULT.prefs.edit()
              .putBoolean("dock_enable", true)
              .putInt("dock_alpha", 64)
              .putString("dock_shape", ShapeStyle.Shape.RECT.name())
              .putInt("dock_color", 0xFFFFFFFF)
              .putBoolean("dock_background_draw_behind_navbar", true)
              .apply();
        }
      }

      BadgePrefs.DEFAULT.prefs.edit()
          .putBoolean("did_quickstart", true)
          .apply();

      BadgePrefs.DEFAULT.onSharedPreferenceChanged(BadgePrefs.DEFAULT.prefs, "_all");

      LauncherAppState.getInstance().finishSettingsActivities();
      NovaLauncher launcher = NovaLauncher.getInstance();
      if (launcher != null) {
        // Recreating rebuilds the launcher activity so it reads the new preferences.
        launcher.recreate();
      }
      activity.finish();
    } else {
      int nextPage = activity.mPager.getCurrentPage() + 1;
      activity.mPager.snapToPage(nextPage);
      activity.mPager.setCurrentPage(nextPage);
    }
  }

  public PresetNextListener(PresetsActivity activity) {
    super();
    this.activity = activity;
  }
}
