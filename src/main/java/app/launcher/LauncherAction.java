/*
 * Maps each launcher action to an icon resource and converts actions to and from intents. toIntent
 * stores the constant's name in an extra of a custom-action intent aimed at the shortcut handler,
 * and fromIntent reads that extra back. The settings and search actions instead get explicit
 * main-activity intents, and NONE gets null. Icon lookups are per constant.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.ComponentName;
import android.content.Intent;

import com.qualemex.launcher.NovaLauncher;
import com.qualemex.launcher.NovaShortcutHandler;
import com.qualemex.launcher.preferences.SettingsActivity;

public enum LauncherAction {
  NONE(R.mipmap.ic_nova_action_none),
  APP_DRAWER(R.mipmap.ic_allapps),
  TOGGLE_STATUS_BAR(R.mipmap.ic_nova_action_toggle_notification_bar),
  EXPAND_STATUS_BAR(R.mipmap.ic_nova_action_expand_notification_bar),
  EXPAND_STATUS_SETTINGS_BAR(R.mipmap.ic_nova_action_expand_notification_settings_bar),
  SHOW_PREVIEWS(R.mipmap.ic_nova_action_previews),
  GOTO_DEFAULT_SCREEN(R.mipmap.ic_nova_action_default_screen),
  GOTO_SCREEN(R.mipmap.ic_nova_action_jumpto),
  VOICE_SEARCH(R.mipmap.ic_nova_action_voice),
  ASSIST(R.mipmap.ic_nova_action_assist),
  /**
   * Both icon getters check the adaptive-backport preference on every call, so the icon can change
   * at runtime without touching the enum.
   */
  NOVA_SETTINGS(R.mipmap.ic_launcher_settings) {
    @Override
    public int getIconRes() {
      if (LauncherPrefs.getInstance().shouldUseAdaptiveBackport()) {
        return R.drawable.adaptive_nova_settings;
      } else {
        return super.getIconRes();
      }
    }

    @Override
    public int getRoundIconRes() {
      if (LauncherPrefs.getInstance().shouldUseAdaptiveBackport()) {
        return R.drawable.adaptive_nova_settings;
      } else {
        return R.mipmap.ic_launcher_round_settings;
      }
    }
  },
  TOGGLE_DOCK(R.mipmap.ic_nova_action_toggle_dock),
  TEXT_SEARCH(R.mipmap.ic_nova_action_search),
  SHOW_RECENT_APPS(R.mipmap.ic_nova_action_recent_apps),
  OPEN_FOLDER(R.mipmap.ic_nova_action_folder_first_item),
  FIRST_ITEM_IN_FOLDER(R.mipmap.ic_nova_action_folder_first_item),
  APP_SEARCH(R.mipmap.ic_nova_action_app_search),
  SCREEN_OFF(R.mipmap.ic_nova_action_screen_off),
  GOOGLE_NOW(R.mipmap.ic_nova_action_googlenow),
  SET_DEFAULT_LAUNCHER(R.drawable.launcher_shortcut_default_home),
  ;

  @Deprecated
  public static final LauncherAction[] DEFAULT_ACTIONS = new LauncherAction[]{
      APP_DRAWER, TOGGLE_STATUS_BAR, EXPAND_STATUS_BAR, SHOW_PREVIEWS, GOTO_DEFAULT_SCREEN};

  private final int iconRes;

  LauncherAction(int iconRes) {
    this.iconRes = iconRes;
  }

  public int getIconRes() {
    return iconRes;
  }

  /**
   * Only the settings constant has a separate round icon. Every other constant returns its regular
   * icon here.
   */
  public int getRoundIconRes() {
    return iconRes;
  }

  public final Intent toIntent() {
    Intent intent;
    if (this == NOVA_SETTINGS) {
      intent = new Intent(Intent.ACTION_MAIN);
      intent.setFlags(344457216);
      intent.setComponent(SettingsActivity.componentName);
    } else if (this == GOOGLE_NOW) {
      intent = new Intent(Intent.ACTION_MAIN);
      intent.setFlags(344457216);
      intent.setComponent(ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/.SearchActivity"));
    } else if (this == NONE) {
      intent = null;
    } else {
      // The constant's name() is the only payload. After a rename, an intent that still carries
      // the old name resolves to APP_DRAWER in fromIntent.
      intent = new Intent("com.qualemex.launcher.ACTION");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setComponent(NovaShortcutHandler.component);
      intent.putExtra("LAUNCHER_ACTION", name());
    }
    return intent;
  }

  /**
   * The intent must be non-null. A null component fails all three equality checks and yields
   * false.
   */
  public static boolean isLauncherIntent(Intent intent) {
    return NovaLauncher.NOVA_COMPONENT.equals(intent.getComponent())
        || NovaShortcutHandler.component.equals(intent.getComponent())
        || NovaLauncher.LEGACY_LAUNCHER_COMPONENT.equals(intent.getComponent());
  }

  /**
   * Returns null for a null intent, a deep-shortcut intent, or any intent that is neither the
   * custom action with no component nor aimed at a launcher component. A matching intent always
   * yields an action.
   */
  public static final LauncherAction fromIntent(Intent intent) {
    LauncherAction action = null;

    if (intent == null) {
      return null;
    }

    // Rejected before the component test, even when the intent targets a launcher component.
    if (intent.hasCategory("com.android.launcher3.DEEP_SHORTCUT")) {
      return null;
    }
    if (("com.qualemex.launcher.ACTION".equals(intent.getAction()) && intent.getComponent() == null)
        || isLauncherIntent(intent)) {
      String name = intent.getStringExtra("LAUNCHER_ACTION");
      if (name != null) {
        try {
          // valueOf throws IllegalArgumentException for an unknown name, and it is swallowed. An
          // extra of "FOO" therefore ends as APP_DRAWER, the same as a missing extra.
          action = valueOf(name);
        } catch (IllegalArgumentException e) {
        }
      }
      if (action == null) {
        action = APP_DRAWER;
      }
    }
    return action;
  }
}
