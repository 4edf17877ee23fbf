package app.launcher;

import android.preference.Preference;
import android.preference.PreferenceCategory;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

/**
 * Finds the "sesame_permission" row in the given category. It throws instead of returning null, so
 * callers never receive a missing warning row.
 */
final class PermissionPrefLookup extends Lambda implements Function0 {
    final PreferenceCategory category;

    public final Object invoke() {
        Preference preference = this.category.findPreference((CharSequence) "sesame_permission");
        if (preference == null) {
            Intrinsics.throwNpe();
        }

        return preference;
    }

    PermissionPrefLookup(PreferenceCategory category) {
        super(0);
        this.category = category;
    }
}
