/*
 * Hosts the launcher's preference screens as fragments in one container and keeps the toolbar
 * title in step with them. onCreate picks the first screens from the launching intent: either an
 * integration request, or the target and includeTopLevel extras. replaceFragment swaps fragments
 * under one shared tag, optionally pushing them onto the back stack. Back and up navigation pop
 * that stack, show the top-level screen again, or close the activity, restarting the launcher
 * first when pendingRestart is set. The activity recreates itself on night mode changes or when
 * volume-key long presses toggle experimental mode, and on stop it exports the default shared
 * preferences to a private file in the background.
 */
package com.qualemex.launcher.preferences;

import com.qualemex.launcher.R;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.qualemex.launcher.NovaLauncher;
import com.qualemex.launcher.notificationlistener.NotificationListener;
import com.qualemex.launcher.preferences.fragments.GesturePreferences;
import com.qualemex.launcher.preferences.fragments.NightModePreferences;
import com.qualemex.launcher.preferences.fragments.NovaPreferenceFragment;
import com.qualemex.launcher.preferences.fragments.TopLevelPreferences;
import com.qualemex.launcher.preferences.fragments.UnreadCountPreferences;
import com.qualemex.launcher.widget.FontFamilyTextView;
import com.qualemex.shared.poisonlollipop.activity.PoisonActionBarActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URISyntaxException;
import java.util.Map;

import app.launcher.PreferencesXml;
import android.support.v4.content.ContextCompat;
import app.launcher.ErrorLogger;
import app.launcher.LauncherAction;
import app.launcher.DayNightManager;
import app.launcher.Toggleable;
import app.launcher.BadgePrefs;
import app.launcher.LauncherPrefs;
import app.launcher.HomeButtonListener;
import app.launcher.NamedIntent;
import app.launcher.VendorFeatures;
import rx.Subscription;
import rx.functions.Action1;
import com.afollestad.materialdialogs.MaterialDialog;
import app.launcher.LauncherAppState;

public class SettingsActivity
        extends PoisonActionBarActivity
        implements PreferenceFragment.OnPreferenceStartFragmentCallback
{
    /**
     * Fixed component for this activity, built from a literal package name plus this class's name.
     */
    public static final ComponentName componentName = new ComponentName("com.qualemex.launcher", SettingsActivity.class.getName());

    private Subscription flagSubscription;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate, so night mode is brought up to date before the activity
        // itself is set up.
        DayNightManager.getInstance().updateNightMode();
        super.onCreate(savedInstanceState);
        // skip(1) drops the first value the stream emits, so only later night-mode values recreate
        // the activity. onDestroy ends this subscription.
        flagSubscription = DayNightManager.getInstance().observeNightMode().skip(1).subscribe(new Action1<Boolean>() {
            @Override public void call(Boolean result)
            {
                recreate();
            }
        });
        setContentView(R.layout.settings_activity);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(12);
        // On Lollipop or later, with vendor support and night mode on, the navigation bar takes
        // the card idle background color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && VendorFeatures.supportsNavBarIconColor()
                && DayNightManager.getInstance().isNightMode())
        {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.cardIdleBackground));
        }

        // After each back stack change, the toolbar title comes from the fragment under
        // SETTINGS_FRAGMENT. The cast requires every fragment stored under that tag to be a
        // NovaPreferenceFragment; with no fragment there, the title is left as it was.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override public void onBackStackChanged()
            {
                final NovaPreferenceFragment field = (NovaPreferenceFragment) getFragmentManager().findFragmentByTag(
                        "SETTINGS_FRAGMENT");
                if (field != null) {
                    getSupportActionBar().setTitle(field.getFragmentTitle());
                }
            }
        });

        // Screens are built only on first creation; after a recreation the fragment manager
        // restores the earlier ones.
        if (savedInstanceState == null) {

            String fragmentTarget             = "";
            boolean showTopLevelPrefs         = true;

            // check our integration activity stuff here
            if ("com.qualemex.launcher.CONFIGURE_INTEGRATION".equals(getIntent().getAction())) {
                // An integration request acts only for one provider package, and only when the
                // matching app-search preference is on. Otherwise fragmentTarget stays empty and
                // just the top-level screen is shown.
                final String providerPackage = getIntent().getStringExtra("package");
                if ("ninja.sesame.app.edge".equals(providerPackage)
                        && LauncherPrefs.getInstance().sesameAppSearch.get()) {
                    BadgePrefs.DEFAULT.prefs.edit()
                            .remove("upgraded_to_beta_for_sesame")
                            .apply();

                    String prevIntentName;

                    try {
                        // Name of the current home button action, used in the dialog text; if the
                        // stored intent cannot be parsed, the none string is shown instead.
                        NamedIntent i = NamedIntent.fromString(BadgePrefs.DEFAULT.prefs.getString("home_button_intent", ""));
                        prevIntentName = i.name;
                    }
                    catch (URISyntaxException e) {
                        prevIntentName = getString(R.string.none);
                    }

                    // If the home button already runs app search, the dialog only confirms this.
                    // Otherwise it names the current action and offers to change it through
                    // HomeButtonListener.
                    if (LauncherAction.fromIntent(BadgePrefs.DEFAULT.homeButtonIntent) == LauncherAction.APP_SEARCH) {
                        new MaterialDialog.Builder(this)
                                .title(R.string.home_button_action_for_app_search)
                                .content(R.string.home_button_action_for_app_search_already)
                                .positiveText(R.string.ok)
                                .show();
                    }
                    else {
                        new MaterialDialog.Builder(this)
                                .title(R.string.home_button_action_for_app_search)
                                .content(getString(R.string.home_button_action_for_app_search_change) + " " + prevIntentName)
                                .negativeText(R.string.cancel)
                                .positiveText(R.string.change)
                                .onPositive(new HomeButtonListener(SettingsActivity.this))
                                .show();
                    }
                    // Either way the gestures screen opens, stacked on the top-level screen
                    // because showTopLevelPrefs is still true.
                    fragmentTarget = "gestures";
                }
            }
            else {
                // The target extra may be absent. The literal-first equals checks below then match
                // nothing, so only the top-level screen appears, or none at all when
                // includeTopLevel is false.
                fragmentTarget    = getIntent().getStringExtra("target");
                showTopLevelPrefs = getIntent().getBooleanExtra("includeTopLevel", true);
            }

            // The top-level screen goes in without a back stack entry. A target screen joins the
            // back stack only when the top level is present, so back from it returns to the top
            // level; without the top level, back closes the activity.
            if (showTopLevelPrefs) {
                replaceFragment(new TopLevelPreferences(), null, R.string.nova_settings, null, false);
            }

            if ("night_mode".equals(fragmentTarget)) {
                replaceFragment(new NightModePreferences(), null, R.string.pref_night_mode, null, showTopLevelPrefs);
            }
            else if ("unread_counts".equals(fragmentTarget)) {
                // On API 18 or later, and only with a live NotificationListener instance, unread
                // counts are switched on and the provider from the unread_provider extra is stored
                // before the screen opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        && NotificationListener.getInstance() != null)
                {
                    BadgePrefs.DEFAULT.prefs.edit()
                            .putBoolean("unread_count", true)
                            .putString("unread_count_provider", getIntent().getStringExtra("unread_provider"))
                            .apply();
                }
                replaceFragment(new UnreadCountPreferences(), null, R.string.preference_header_unread_count, null,
                        showTopLevelPrefs);
            }
            else if ("gestures".equals(fragmentTarget)) {
                replaceFragment(new GesturePreferences(), null, R.string.preference_header_gestures, null,
                        showTopLevelPrefs);
            }
        }
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        // Ends the night-mode subscription so later values no longer reach recreate for this
        // instance.
        flagSubscription.unsubscribe();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up with an empty back stack and a screen other than the top level showing
                // replaces that screen with the top-level one, without a back stack entry, instead
                // of closing. An example is a launch with target gestures and includeTopLevel
                // false. Every other case behaves like back.
                if (getFragmentManager().getBackStackEntryCount() == 0
                        && !(getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT") instanceof TopLevelPreferences))
                {
                    final TopLevelPreferences field = new TopLevelPreferences();
                    getFragmentManager().beginTransaction().replace(R.id.fragment_container,
                            field, "SETTINGS_FRAGMENT").commit();
                    getSupportActionBar().setTitle(R.string.nova_settings);
                }
                else {
                    onBackPressed();
                }

                break;
            default:
                result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref)
    {
        // Opens the preference's fragment class with its extras and title; returning true reports
        // the request as handled.
        showFragment(pref.getFragment(), pref.getExtras(), pref.getTitleRes(), pref.getTitle());
        return true;
    }

    public void showFragment(String className, Bundle args, int titleRes, CharSequence titleText)
    {
        // Instantiates the named class with args and always adds it to the back stack.
        replaceFragment(Fragment.instantiate(this, className, args), args, titleRes, titleText, true);
    }

    public void replaceFragment(
            Fragment fragment,
            Bundle args,
            int titleRes,
            CharSequence title,
            boolean addToBackStack)
    {
        // A title resource wins over title text: when both are given, only the resource string is
        // stored. The title goes into args under :android:show_fragment_title, creating the bundle
        // if needed.
        if (titleRes != 0) {
            if (args == null)
                args = new Bundle();
            args.putString(":android:show_fragment_title", getString(titleRes));
        }
        else if (title != null) {
            if (args == null)
                args = new Bundle();
            args.putString(":android:show_fragment_title", title.toString());
        }

        // A fragment made here has no arguments yet; the title goes to it and to the toolbar.
        if (fragment.getArguments() == null) {
            fragment.setArguments(args);
        }
        // With no title and no args, args stays null and the toolbar title is left unchanged.
        if (args != null) {
            getSupportActionBar().setTitle(args.getString(":android:show_fragment_title"));
        }

        FragmentManager mFragmentManager = getFragmentManager();
        final FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Every screen uses the same tag, which the back stack listener and the up handling look
        // up.
        transaction.replace(R.id.fragment_container, fragment, "SETTINGS_FRAGMENT");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commit is asynchronous, so the new fragment is not in place until the transaction runs.
        transaction.commit();

    }

    @Override public void onBackPressed()
    {
        final FragmentManager fragmentManager = getFragmentManager();
        final Fragment topFragment = fragmentManager.findFragmentById(R.id.fragment_container);

        boolean handled = false;

        // if top fragment is toggleable, check if it's toggled
        if (topFragment != null
                && topFragment instanceof Toggleable
                && ((Toggleable) topFragment).isToggled()) {
            // A toggled Toggleable fragment consumes the back press, and nothing else happens
            // here.
            handled = true;
        }

        if (!handled) {
            // Pops one screen; only with an empty back stack does back close the activity.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStackImmediate();
            } else {
                // The flag is cleared before restarting, so the onPause that follows as the
                // activity closes does not restart a second time.
                if (pendingRestart) {
                    pendingRestart = false;
                    NovaLauncher.restart();
                }
                super.onBackPressed();
            }
        }
    }

    /**
     * When true, the launcher is restarted once, by whichever comes first: back on an empty stack,
     * or onPause. Both clear the flag before restarting.
     */
    public boolean pendingRestart = false;
    @Override public void onPause()
    {
        // This also covers leaving by any route other than back.
        if (pendingRestart) {
            pendingRestart = false;
            NovaLauncher.restart();
        }
        super.onPause();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        // Volume keys are always consumed here. A long press on volume down turns experimental
        // mode on, and a long press on volume up turns it off, each only when the mode is not
        // already in that state.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            final boolean isLongPress = event.isLongPress();
            // turn experimental settings on
            if (isLongPress && !BadgePrefs.DEFAULT.prefs.getBoolean("experimental_mode", false)) {
                setExperimentalMode(true);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            final boolean isLongPress = event.isLongPress();
            // turn experimental settings off
            if (isLongPress && BadgePrefs.DEFAULT.prefs.getBoolean("experimental_mode", false)) {
                setExperimentalMode(false);
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // The menu key sets GesturePreferences.forceMenuIntent, then normal key handling
                // continues.
                GesturePreferences.forceMenuIntent = true;
            }
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean result = true;
        // Back is handled at key up unless the press was canceled. Volume key ups are consumed,
        // matching onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!event.isCanceled()) {
                onBackPressed();
            }
        }
        else if (!(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Turns experimental mode on or off, shows a toast and recreates the activity.
     *
     * @param enable  <code>true</code> to turn experimental mode on, <code>false</code> to turn it off
     */
    private void setExperimentalMode(boolean enable)
    {
        Toast msg;
        if (enable) {
            msg = Toast.makeText(this, getResources().getString(R.string.preference_labs_menu_enabled), Toast.LENGTH_SHORT);
            msg.setGravity(Gravity.TOP, 0, 0);
            msg.show();
            BadgePrefs.DEFAULT.prefs.edit().putBoolean("experimental_mode", true).apply();
        }
        else {
            msg = Toast.makeText(this, getResources().getString(R.string.preference_labs_menu_disabled), Toast.LENGTH_SHORT);
            msg.setGravity(Gravity.TOP, 0, 0);
            msg.show();
            BadgePrefs.DEFAULT.prefs.edit().putBoolean("experimental_mode", false).apply();
        }
        // Recreating rebuilds the activity and its screens after experimental_mode has been
        // changed.
        recreate();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
    {
        // Each view inflated under the plain tag name TextView becomes a FontFamilyTextView; other
        // names go to the default factory.
        return "TextView".equals(name) ?
                new FontFamilyTextView(context, attrs) :
                super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // On every stop, and only if isLauncherSignatureValid passes, the default shared
        // preferences are read on the main thread and written out on the task's background thread.
        if (LauncherAppState.isLauncherSignatureValid(this)) {
            // The file lives in the app's private files directory and is overwritten on each
            // export.
            final File priv_dst = getFileStreamPath("com.qualemex.launcher_preferences_backup.xml");
            final Map<String, ?> all = PreferenceManager.getDefaultSharedPreferences(this).getAll();
            new ExportPrefsTask().execute(priv_dst, all);
        }
    }

    /**
     * Untyped AsyncTask: params must hold the target File at index 0 and the preference Map at
     * index 1, in the order onStop passes them.
     */
    static class ExportPrefsTask extends AsyncTask {

        private ExportPrefsTask() {}

        @Override
        protected Object doInBackground(Object[] params)
        {
            return writePrefs(params);
        }

        protected Void writePrefs(Object... args) {
            // Any failure, including a bad cast or a write error, is logged rather than thrown.
            // The stream is closed in finally, a failing close is logged too, and the result is
            // always null.
            FileOutputStream out = null;
            try {
                out = new FileOutputStream((File) args[0]);
                PreferencesXml.write((Map) args[1], out);
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }
            return null;
        }
    }
}
