/*
 * Imports items from Solo Launcher's favorites provider, which is marked as a legacy provider that
 * supplies no default item. fixIntent drops shortcuts that point into Solo's own package. It maps
 * Solo's action intents, chosen by their LAUNCHER_ACTION extra, to this launcher's LauncherAction
 * intents with matching built-in icons. It clears the intent for actions with no counterpart, then
 * hands the item to the base class.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.Locale;

public class SoloFavoritesSource extends BaseFavoritesSource {
    @Override
    protected Uri getFavoritesUri() {
        return Uri.parse("content://home.solo.launcher.free.settings/favorites?notify=true");
    }

    @Override
    public String getPackageName() {
        return "home.solo.launcher.free";
    }

    @Override
    public IconCache getDefaultItem(Context context) {
        return null;
    }

    @Override
    public boolean isLegacyProvider() {
        return true;
    }

    @Override
    protected void fixIntent(final IntentItemInfo ii, final Cursor c) {
        Context context = LauncherAppState.getInstance().getAppContext();
        final Intent intent = ii.intent;

        // ii.intent must be non-null here. Items aimed at Solo's own package lose their intent and
        // return early, skipping the base class's fixIntent.
        if(intent.getComponent() != null && "home.solo.launcher.free".equals(intent.getComponent().getPackageName())) {
            ii.intent = null;
            return;
        }
        else if("home.solo.launcher.free.action.SOLO_ACTION".equals(intent.getAction())) {
            // A missing extra gives null, which matches no case and ends in the final branch that
            // clears the intent.
            final String action = intent.getStringExtra("LAUNCHER_ACTION");
            if("APP_DRAWER".equals(action)) {
                ii.intent = LauncherAction.APP_DRAWER.toIntent();
                // The built-in icon is set only when the item has no custom bitmap, so art stored
                // with the item is kept.
                if(! ii.hasCustomBitmap)
                    ii.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_allapps);
            }
            else if("SHOW_PREVIEWS".equals(action)
                    || "MANAGE_SCREENS".equals(action)) {
                // SHOW_PREVIEWS and MANAGE_SCREENS both map to the preview action.
                ii.intent = LauncherAction.SHOW_PREVIEWS.toIntent();
                if(! ii.hasCustomBitmap)
                    ii.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_preview);
            }
            else if("GOTO_DEFAULT_SCREEN".equals(action)) {
                ii.intent = LauncherAction.GOTO_DEFAULT_SCREEN.toIntent();
                if(! ii.hasCustomBitmap)
                    ii.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_default_screen);
            }
            else if("EXPAND_STATUS_BAR".equals(action)) {
                ii.intent = LauncherAction.EXPAND_STATUS_BAR.toIntent();
                if(! ii.hasCustomBitmap)
                    ii.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_expand_notification_bar);
            }
            else if("TOGGLE_STATUS_BAR".equals(action)) {
                ii.intent = LauncherAction.TOGGLE_STATUS_BAR.toIntent();
                if(! ii.hasCustomBitmap)
                    ii.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_toggle_notification_bar);
            }
            else if("TOGGLE_DOCK".equals(action)) {
                ii.intent = LauncherAction.TOGGLE_DOCK.toIntent();
                if(! ii.hasCustomBitmap)
                    ii.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_toggle_dock);
            }
            else if("SHOW_RECENT_APPS".equals(action)) {
                ii.intent = LauncherAction.SHOW_RECENT_APPS.toIntent();
                if(! ii.hasCustomBitmap)
                    ii.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_recent_apps);
            }
            else if("APEX_MENU".equals(action)) {
                // The intent is cleared, but unlike the own-package case the item still passes
                // through the base class.
                ii.intent = null;
            }
            else if("APEX_SETTINGS".equals(action)) {
                ii.intent = LauncherAction.NOVA_SETTINGS.toIntent();
                // The title must be non-null. It is replaced only when it contains "apex" in any
                // case, so "Apex Settings" becomes the settings string; Locale.ENGLISH keeps the
                // lowercasing independent of the device locale.
                if(ii.title.toString().toLowerCase(Locale.ENGLISH).contains("apex"))
                    ii.title = context.getString(R.string.nova_settings);
                if(! ii.hasCustomBitmap)
                    ii.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher_settings);
            }
            else if("LOCK_DESKTOP".equals(action)) {
                ii.intent = null;
            }
            else if("GOTO_SCREEN".equals(action)) {
                // The page number is copied across as it is, and is -1 when Solo stored none.
                final int page = intent.getIntExtra("PAGE_NUMBER", -1);
                ii.intent = LauncherAction.GOTO_SCREEN.toIntent().putExtra("PAGE_NUMBER", page);
                if(! ii.hasCustomBitmap)
                    ii.iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_nova_action_screen_1);
            }
            else if("SEARCH".equals(action)) {
                ii.intent = LauncherAction.TEXT_SEARCH.toIntent();
                if(! ii.hasCustomBitmap)
                    ii.iconResource = Intent.ShortcutIconResource.fromContext(context, LauncherAction.TEXT_SEARCH.getIconRes());
            }
            else if("VOICE_SEARCH".equals(action)) {
                ii.intent = LauncherAction.VOICE_SEARCH.toIntent();
                if(! ii.hasCustomBitmap)
                    ii.iconResource = Intent.ShortcutIconResource.fromContext(context, LauncherAction.VOICE_SEARCH.getIconRes());
            }
            else {
                // Any action not listed above leaves the item without an intent.
                ii.intent = null;
            }
        }

        super.fixIntent(ii, c);
    }
}
