/*
 * Gives each integration's controller the hosting preference fragment, its category, and a package
 * manager that is resolved only on first use. Key lookups go through findPreference, which
 * searches only within that category. Subclasses build their behaviour on these accessors.
 */
package app.launcher;

import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.qualemex.launcher.preferences.fragments.IntegrationPreferences;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.jvm.internal.Intrinsics;

/**
 * Base for one integration's preference category. Subclasses refresh its rows in isAvailable() and
 * clear their own state in reset().
 */
public abstract class IntegrationPrefsController {
    private final IntegrationPreferences preferences;
    private final PreferenceCategory category;

    public abstract boolean isAvailable();

    public abstract void reset();

    /**
     * Created in the constructor with LazyThreadSafetyMode.NONE, which takes no lock. The first
     * getPackageManager call should therefore come from a single thread, and the fragment must be
     * attached at that time because the provider reads getActivity().
     */
    private final Lazy packageManagerLazy;

    /**
     * The first call runs PackageManagerProvider and caches its result. Later calls return the
     * same instance without touching the activity again.
     */
    protected final PackageManager getPackageManager() {
        Lazy lazy = this.packageManagerLazy;
        KProperty property = $$delegatedProperties[0];
        return (PackageManager) lazy.getValue();
    }

    public final PreferenceCategory getPreferenceCategory() {
        return this.category;
    }

    public final IntegrationPreferences getPreferences() {
        return this.preferences;
    }

    /**
     * Returns null when no preference with that key sits under this category, so callers must
     * check the result or accept a NullPointerException.
     */
    public final Preference findPreference(String key) {
        return this.category.findPreference((CharSequence) key);
    }

    public IntegrationPrefsController(IntegrationPreferences preferences, PreferenceCategory category) {
        this.preferences = preferences;
        this.category = category;

        // Resolves the package manager lazily from the hosting activity
        final class PackageManagerProvider extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                PackageManager packageManager = getPreferences().getActivity().getApplicationContext().getPackageManager();
                // Throwing here means the lazy holder never caches a null package manager.
                if (packageManager == null) {
                    Intrinsics.throwNpe();
                }
                return packageManager;
            }

            PackageManagerProvider() {
                super(0);
            }
        }
        this.packageManagerLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, (Function0) new PackageManagerProvider());
    }

    /**
     * Kotlin reflection metadata for the delegated packageManager property. The getter reads entry
     * 0 of this array.
     */
    static final KProperty[] $$delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(IntegrationPrefsController.class), "packageManager", "getPackageManager()Landroid/content/pm/PackageManager;"))};
}
