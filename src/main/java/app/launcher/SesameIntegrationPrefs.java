/*
 * Drives the preference category for an external integration app. Each isAvailable call queries
 * that app's content provider to see whether the integration is enabled for this launcher. When
 * enabled, it hides the warning row and enables two toggles; when not, it shows the warning and
 * disables them. Either way it wires a launch handler on the app row and titles that row with the
 * installed app's label and version. The field removedWarning and the cached warning preference
 * carry state between calls, and isAvailable returns true on every path.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.Html;
import android.widget.Toast;

import com.qualemex.launcher.preferences.fragments.IntegrationPreferences;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Triple;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.jvm.internal.Intrinsics;

public final class SesameIntegrationPrefs extends IntegrationPrefsController {
    /**
     * True from the moment the warning row is removed until it is added back, so the row is never
     * added to the category twice.
     */
    private boolean removedWarning;
    /**
     * The lazily cached warning Preference object lets the same row be re-added later. Once the
     * row is removed, a fresh findPreference would no longer find it.
     */
    private final Lazy warningPref;

    public void reset() {
    }

    public boolean isAvailable() {
        if (this.isIntegrationEnabled()) {
            // getWarning() is evaluated before removePreference runs. On the first call, the
            // lookup therefore still finds the row inside the category.
            this.getPreferenceCategory().removePreference(this.getWarning());
            this.removedWarning = true;
            Preference toggle = this.findPreference(LauncherPrefs.getInstance().sesameAppSearch.getKey());
            // In this branch a missing toggle is skipped; the disabled branch below requires both
            // toggles to exist.
            if (toggle != null) {
                toggle.setEnabled(true);
            }
            toggle = this.findPreference(LauncherPrefs.getInstance().sesameShortcutMenu.getKey());
            if (toggle != null) {
                toggle.setEnabled(true);
            }
        } else {
            if (this.removedWarning) {
                this.getPreferenceCategory().addPreference(this.getWarning());
                this.removedWarning = false;
            }

            // The listener is set again on every call in this state, replacing the one set before.
            this.getWarning().setOnPreferenceClickListener((Preference.OnPreferenceClickListener) (new Preference.OnPreferenceClickListener() {
                public final boolean onPreferenceClick(Preference it) {
                    try {
                        Intent intent = new Intent("ninja.sesame.app.action.ENABLE_INTEGRATION");
                        intent.setPackage("ninja.sesame.app.edge");
                        intent.putExtra("package", "com.qualemex.launcher");
                        // Asks the integration app to enable the integration for this package.
                        // Request code 1 comes back to the fragment's onActivityResult.
                        SesameIntegrationPrefs.this.getPreferences().startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText((Context) SesameIntegrationPrefs.this.getPreferences().getActivity(), R.string.update_to_continue, 0).show();
                        Intent intent = Intents.getStoreIntent(1, "ninja.sesame.app.edge");
                        intent.addFlags(335544320);
                        SesameIntegrationPrefs.this.getPreferences().startActivity(intent);
                    }

                    return true;
                }
            }));
            // Both toggles must exist here; if either key is missing, a NullPointerException is
            // thrown.
            Preference preference = this.findPreference(LauncherPrefs.getInstance().sesameAppSearch.getKey());
            if (preference == null) {
                Intrinsics.throwNpe();
            }

            preference.setEnabled(false);
            preference = this.findPreference(LauncherPrefs.getInstance().sesameShortcutMenu.getKey());
            if (preference == null) {
                Intrinsics.throwNpe();
            }

            preference.setEnabled(false);
        }

        // The app row is required; a missing key throws before any click handler is attached.
        Preference pref = this.findPreference("sesame_app");
        if (pref == null) {
            Intrinsics.throwNpe();
        }

        pref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) (new Preference.OnPreferenceClickListener() {
            public final boolean onPreferenceClick(Preference it) {
                // Any exception raised while starting the launch intent is logged and reported to
                // the user as an activity-not-found toast.
                Intent intent = SesameIntegrationPrefs.this.getPackageManager().getLaunchIntentForPackage("ninja.sesame.app.edge");

                try {
                    SesameIntegrationPrefs.this.getPreferences().getActivity().startActivity(intent);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    Toast.makeText((Context) SesameIntegrationPrefs.this.getPreferences().getActivity(), (CharSequence) SesameIntegrationPrefs.this.getPreferences().getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        }));
        Triple info;
        // Any failure, such as the package not being installed, gives the fallback triple of empty
        // label, empty name and version code 0.
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo("ninja.sesame.app.edge", 0);

            info = new Triple<>(packageInfo.applicationInfo.loadLabel(this.getPackageManager()), packageInfo.versionName, packageInfo.versionCode);
        } catch (Exception e) {
            info = new Triple<>("", "", 0);
        }

        CharSequence label = (CharSequence) info.getFirst();
        String versionName = (String) info.getSecond();
        int versionCode = ((Number) info.getThird()).intValue();
        // Version code 0 marks the fallback, so the title changes only for an installed package.
        // For example, label "App" with versionName "2.1" becomes "App <small>2.1</small>",
        // rendered through Html.fromHtml with the version in smaller text.
        if (versionCode > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append((Object) label).append(' ');

            CharSequence title;
                builder = builder.append("<small>");
                builder = builder.append(versionName);
                builder = builder.append("</small>");
                    title = (CharSequence) Html.fromHtml(builder.toString());
                pref.setTitle(title);

        }

        return true;
    }

    /**
     * Runs the static check with the fragment's activity as its context.
     */
    public final boolean isIntegrationEnabled() {
        return isIntegrationEnabled(this.getPreferences().getActivity());
    }

    /** The same check from anywhere in the app, e.g. before an icon popup lists Sesame's links. */
    public static boolean isIntegrationEnabled(final Context context) {
        Cursor cursor = null;

        try {
            // If the query throws, cursor stays null and the method returns false.
            cursor = context.getContentResolver().query(Uri.parse("content://ninja.sesame.app.provider.config/integration?package=com.qualemex.launcher"), (String[]) null, (String) null, (String[]) null, (String) null);
        } catch (Exception ignored) {
            // Ignored
        }


        if (cursor != null) {
            try {
                // Enabled only if the first row's "enabled" column holds exactly the string
                // "true". An empty cursor, a null value, or values such as "TRUE" or "1" all give
                // false.
                if (!cursor.moveToFirst() || !Intrinsics.areEqual(cursor.getString(cursor.getColumnIndexOrThrow("enabled")), "true")) {
                    return false;
                }
                return true;
            } catch (IllegalArgumentException e) {
                ErrorLogger.log(e);
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

            }
        }

        return false;
    }

    public final Preference getWarning() {
        Lazy lazy = this.warningPref;
        KProperty property = $$delegatedProperties[0];
        return (Preference) lazy.getValue();
    }

    public SesameIntegrationPrefs(IntegrationPreferences preferences, PreferenceCategory category) {
        super(preferences, category);
        // This uses the default lazy mode, which is synchronized. The lookup runs on the first
        // getWarning call, not at construction.
        this.warningPref = LazyKt.lazy((Function0) (new PermissionPrefLookup(category)));
    }

    /**
     * Reflection metadata for the delegated warning property; getWarning reads entry 0.
     */
    static final KProperty[] $$delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SesameIntegrationPrefs.class), "warning", "getWarning()Landroid/preference/Preference;"))};
}
