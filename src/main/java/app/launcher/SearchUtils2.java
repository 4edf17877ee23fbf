/*
 * Starts the system's global search activity, with extra handling when that activity is the search
 * app's SearchActivity. getSearchQueryActivity probes two query-entry components in a fixed order
 * and caches the first one installed in a static field. When the searchOverlay preference is on
 * and source geometry is given, startGlobalSearch first offers the query to the search app through
 * an ordered broadcast and runs again without the source if no receiver took it. Otherwise it
 * chooses the override or the global component, fills in the standard search extras and starts the
 * activity. If the override cannot start, it clears the cache and retries.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.app.ActivityOptions;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import com.qualemex.launcher.NovaLauncher;

public class SearchUtils2 {

    private final static ComponentName GOOGLE_SEARCH_ACTIVITY = new ComponentName(
            "com.google.android.googlequicksearchbox",
            "com.google.android.googlequicksearchbox.SearchActivity");

    private static final ComponentName QUERY_ENTRY_ACTIVITY = new ComponentName(
            "com.google.android.googlequicksearchbox",
            "com.google.android.search.queryentry.QueryEntryActivity");

    private static final ComponentName GSA_QUERY_ENTRY_ACTIVITY = new ComponentName(
            "com.google.android.googlequicksearchbox",
            "com.google.android.apps.gsa.queryentry.QueryEntryActivity");

    /**
     * A null value means either not yet resolved or neither component is installed, so in the
     * second case every call probes again.
     */
    private static ComponentName cachedQueryActivity = null;

    /**
     * With both components installed, the newer queryentry one is returned and cached. With only
     * the older one, the first probe throws NameNotFoundException and the second succeeds. Any
     * other Throwable is reported and treated as absent.
     */
    public static ComponentName getSearchQueryActivity(Context context) {
        if (cachedQueryActivity == null) {
            PackageManager pm = context.getApplicationContext().getPackageManager();

            try {
                pm.getActivityInfo(GSA_QUERY_ENTRY_ACTIVITY, 0);
                cachedQueryActivity = GSA_QUERY_ENTRY_ACTIVITY;
            } catch (PackageManager.NameNotFoundException e) {
                cachedQueryActivity = null;
            } catch (Throwable e) {
                NovaLauncher.reportError(e);
                cachedQueryActivity = null;
            }

            // The older component is probed only when the newer one is missing.
            if (cachedQueryActivity != null)
                return cachedQueryActivity;

            try {
                pm.getActivityInfo(QUERY_ENTRY_ACTIVITY, 0);
                cachedQueryActivity = QUERY_ENTRY_ACTIVITY;
            } catch (PackageManager.NameNotFoundException e) {
                cachedQueryActivity = null;
            } catch (Throwable e) {
                NovaLauncher.reportError(e);
                cachedQueryActivity = null;
            }
        }
        return cachedQueryActivity;
    }

    /**
     * Overload without source info. The retry after a failed start uses it, so that attempt never
     * sends the broadcast.
     */
    public static void startGlobalSearch(final Context context, final String query,
                                         final boolean selectInitialQuery, final Bundle appSearchData, final Rect sourceBounds,
                                         Bundle activityOptions) {

        startGlobalSearch(context, query, selectInitialQuery, appSearchData, sourceBounds, activityOptions, null);
    }

    public static void startGlobalSearch(final Context context, final String query,
                                         final boolean selectInitialQuery, final Bundle appSearchData, final Rect sourceBounds,
                                         Bundle activityOptions, SearchSourceInfo source) {

        final ComponentName globalSearchActivity = 
                ((SearchManager)context.getSystemService(Context.SEARCH_SERVICE))
                        .getGlobalSearchActivity();
        // No global search activity is configured: only a warning is logged and nothing starts.
        if (globalSearchActivity == null) {
            TaggedLogger.forTag("Nova.SearchUtils").warn("No global search activity found.");
            return;
        }
        Intent intent = new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
        // NEW_TASK allows starting from a Context that is not an Activity, and CLEAR_TASK clears
        // the target's existing task before the start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (GOOGLE_SEARCH_ACTIVITY.equals(globalSearchActivity)) {
            ComponentName overrideActivity = null;
            if (BadgePrefs.DEFAULT.searchOverlay) {
                if (source != null) {
                    // The search app receives the source bounds, corner rounding and logo offset.
                    // The method then returns, so the search starts only if the search app acts on
                    // the broadcast or from the fallback receiver.
                    Intent i = new Intent("com.google.nexuslauncher.FAST_TEXT_SEARCH");
                    i.setPackage("com.google.android.googlequicksearchbox");
                    i.setSourceBounds(source.bounds);
                    i.putExtra("source_round_left", source.roundLeft);
                    i.putExtra("source_round_right", source.roundRight);
                    i.putExtra("source_logo_offset", source.logoOffset);

                    final Bundle options = activityOptions;
                    // The initial result code passed below is 0, so 0 on arrival means no receiver
                    // changed it.
                    context.sendOrderedBroadcast(i, null, new BroadcastReceiver() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // not handled by the search app: start the search without the source
                            if (getResultCode() == 0) {
                                startGlobalSearch(context, query, selectInitialQuery, appSearchData,
                                        sourceBounds, options, null);
                            }
                        }
                    }, null, 0, null,null);
                    return;
                }
                // Without source info, the overlay path targets an installed query entry activity;
                // null leaves the global activity in place.
                overrideActivity = getSearchQueryActivity(context);
            }

            if (overrideActivity != null) {
                // Replaces the caller's options with a fade-in animation for the override
                // activity.
                activityOptions = ActivityOptions.makeCustomAnimation(context,
                        R.anim.fade_open_enter, 0).toBundle();
                intent.setComponent(overrideActivity);
            } else {
                intent.setComponent(globalSearchActivity);
            }
        } else {
            intent.setComponent(globalSearchActivity);
        }
        Bundle appData;
        // Works on a copy, so the caller's bundle is not changed. The source key defaults to the
        // launcher's own package name.
        if (appSearchData == null) {
            appData = new Bundle();
        } else {
            appData = new Bundle(appSearchData);
        }
        if (!appData.containsKey("source")) {
            appData.putString("source", context.getPackageName());
        }
        intent.putExtra(SearchManager.APP_DATA, appData);
        if (!TextUtils.isEmpty(query)) {
            intent.putExtra(SearchManager.QUERY, query);
        }
        if (selectInitialQuery) {
            intent.putExtra(SearchManager.EXTRA_SELECT_QUERY, selectInitialQuery);
        }
        intent.setSourceBounds(sourceBounds);
        try {
            // The overload that takes an options Bundle is used only when isJellyBean is set.
            if (BuildVersionFlags.isJellyBean) {
                context.startActivity(intent, activityOptions);
            } else {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException ex) {
            // This reference comparison differs only when an override component was set, because
            // otherwise the intent holds the same object.
            if (globalSearchActivity != intent.getComponent()) {
                // the override activity could not be started: forget it and retry
                cachedQueryActivity = null;

                // Passes appData, which already carries the source key. The six-argument overload
                // means this attempt sends no broadcast.
                startGlobalSearch(context, query, selectInitialQuery, appData,
                        sourceBounds, activityOptions);
            } else {
                TaggedLogger.forTag("Nova.SearchUtils").error("Global search activity not found: %s", globalSearchActivity);
            }
        }
    }
}
