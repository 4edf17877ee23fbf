/*
 * Turns shortcut intents into launcher actions. onCreate reads the intent action and does one of
 * three things: shows a one-off info dialog; sends the user to the first-run presets screen or the
 * home component; or decodes a LauncherAction from an extra and runs it later through a Handler.
 * For the two status-bar actions, the delay is the expander's animation duration, and the activity
 * stays open with finishOnFocus set, so onWindowFocusChanged closes it when focus comes back.
 * Every other action finishes right after running, and any user interaction finishes the activity
 * at once.
 */
package com.qualemex.launcher;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import app.launcher.ErrorLogger;
import app.launcher.LauncherAction;
import app.launcher.BadgePrefs;
import app.launcher.ReflectionUtil;
import app.launcher.StatusBarExpander;

import com.qualemex.launcher.homereset.HomeReset;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NovaShortcutHandler extends Activity {
    /**
     * Public explicit component for this activity. The package is a fixed string and is not read
     * from a context.
     */
    public static final ComponentName component = new ComponentName("com.qualemex.launcher", NovaShortcutHandler.class.getName());
    /**
     * Created in onCreate with no looper argument, so it binds to the main thread and posted
     * runnables run on the UI thread.
     */
    private Handler handler;

    // Set after expanding the status bar so the activity closes once it regains focus
    private boolean finishOnFocus = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // Keeps the status bar showing while this window is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        
        Intent incomingIntent = getIntent();
        // Cleared at the start, so only a status-bar action run below can arm the focus-based
        // finish.
        finishOnFocus = false;

        final LauncherAction action;
        if (incomingIntent == null) {
            action = null;
        } else if ("com.qualemex.launcher.ACTION_GOOGLE_NOW_SETTINGS".equals(incomingIntent.getAction())) {
            // This action only shows an info dialog and returns before any action handling. finish
            // runs on dismiss, so the activity lives exactly as long as the dialog.
            new MaterialDialog.Builder(this)
                    .title("Nova Launcher Google Now")
                    .content("Nova Launcher will now use the Nova Google Companion APK to add the Google page to your home screen. Press the home button and go try it!")
                    .positiveText(R.string.ok)
                    .cancelable(true)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss (DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
            return;
        } else if ("com.qualemex.launcher.ACTION".equals(incomingIntent.getAction())) {
            LauncherAction a = null;
            try {
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the extra is missing. Both fall back to APP_DRAWER, so
                // an extra of "FOO" opens the drawer.
                a = LauncherAction.valueOf(incomingIntent.getStringExtra("LAUNCHER_ACTION"));
            } catch (Exception ignored) {
                a = LauncherAction.APP_DRAWER;
            }
            action = a;
        } else
            action = null;

        if (action == null) {
            // An intent with action "ACTION_FINISH" just closes this handler. Any other intent
            // without a decoded action goes to the first-run check and then to a launch.
            if (incomingIntent == null || !"ACTION_FINISH".equals(
                    incomingIntent.getAction())) {
                // Until the did_quickstart preference is true, the presets setup screen opens
                // instead of the home activity.
                if (!BadgePrefs.DEFAULT.prefs.getBoolean("did_quickstart", false)) {
                    final Intent intent = PresetsActivity.createMainIntent();
                    startActivity(intent);
                } else {
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                    mainIntent.addCategory(Intent.CATEGORY_HOME);
                    mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    mainIntent.setComponent(NovaLauncher.NOVA_COMPONENT);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A custom animation with resource ids 0 and 0 starts the home activity
                    // without a transition.
                    startActivity(mainIntent, ActivityOptions.makeCustomAnimation(this, 0, 0)
                            .toBundle());
                }
            }

            finish();
            return;
        }

        long delay;
        if (action == LauncherAction.EXPAND_STATUS_BAR
                || action == LauncherAction.EXPAND_STATUS_SETTINGS_BAR) {
            // Status-bar actions wait as long as the expander reports for its animation. Every
            // other action is posted with zero delay, which still defers it until after onCreate
            // returns.
            delay = new StatusBarExpander(this).getAnimationDuration(true);
        } else
            delay = 0;

        // Final local copy so the anonymous Runnable can capture the incoming intent.
        final Intent intent = incomingIntent;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (action == null) {
                    finish();
                    return;
                }
                // Decides whether to finish right after the switch. The status-bar cases clear it
                // and rely on finishOnFocus instead.
                boolean finished = true;
                switch (action) {
                    case EXPAND_STATUS_BAR:
                        new StatusBarExpander(NovaShortcutHandler.this).expandNotifications();
                        // The shade takes focus from this window. Finishing is deferred until
                        // focus returns, which happens after the user closes the shade.
                        finishOnFocus = true;
                        finished = false;
                        break;
                    case EXPAND_STATUS_SETTINGS_BAR:
                        new StatusBarExpander(NovaShortcutHandler.this).expandSettings();
                        finishOnFocus = true;
                        finished = false;
                        break;
                    case TEXT_SEARCH:
                        Intent i = new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        break;
                    case VOICE_SEARCH:
                        Intent voice = new Intent("android.speech.action.WEB_SEARCH");
                        voice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(voice);
                        break;
                    case SET_DEFAULT_LAUNCHER:
                        HomeReset.restoreHome(NovaShortcutHandler.this, false);
                        break;
                    case ASSIST:
                        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                        ReflectionUtil.dumpClass(SearchManager.class);
                        // launchAssist is looked up by name with a single Bundle parameter and
                        // called with an empty Bundle. Access or invocation failures are reported,
                        // and the activity still finishes.
                        Method m = ReflectionUtil.findPublicMethod(SearchManager.class, "launchAssist", Bundle.class);
                        try {
                            m.invoke(searchManager, new Bundle());
                        } catch (IllegalAccessException e) {
                            ErrorLogger.reportError(e);
                        } catch (InvocationTargetException e) {
                            ErrorLogger.reportError(e);
                        }
                        break;
                    case SHOW_RECENT_APPS:
                        new StatusBarExpander(NovaShortcutHandler.this).toggleRecentApps();
                        break;
                    default:
                        // Fallback for every other action. The incoming intent, with its
                        // LAUNCHER_ACTION extra, is redirected to the home component. setFlags
                        // replaces any existing flags with REORDER_TO_FRONT, so an existing home
                        // instance is brought forward rather than a new one created.
                        intent.setComponent(NovaLauncher.NOVA_COMPONENT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent, ActivityOptions.makeCustomAnimation(
                                NovaShortcutHandler.this, 0, 0).toBundle());
                }
                if (finished)
                    finish();

            }
        }, delay);
    }

    /**
     * Any touch or key on this activity finishes it immediately, even while a delayed action is
     * still pending.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        finish();
    }


    /**
     * Second half of the status-bar flow: it closes the activity only once the window regains
     * focus and finishOnFocus was set by an expand action.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && finishOnFocus)
            finish();
    }
}
