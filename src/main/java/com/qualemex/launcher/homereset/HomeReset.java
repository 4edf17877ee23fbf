/*
 * Runs the home intent while briefly enabling a second home activity of this package, then
 * disables it again, so that the system has to resolve home anew. onCreate does this twice: first
 * with the activity enabled, then with it disabled. restoreHome chooses one of three routes: a
 * preferred-settings screen on devices that pass the brand and field check and can resolve that
 * screen; the system home settings screen when a real default home exists on Lollipop or later;
 * otherwise the home intent started right after the component is disabled. findDefaultHome and
 * isResolverActivity both compare against the same list of system chooser activities.
 */
package com.qualemex.launcher.homereset;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import app.launcher.BuildVersionFlags;
import app.launcher.IntentLogger;
import app.launcher.ReflectionUtil;

public class HomeReset
        extends Activity
{
    /**
     * Names this class under a fixed package string rather than the running context's package;
     * every enable and disable call in this class targets it.
     */
    private static final ComponentName homeComponent = new ComponentName("com.qualemex.launcher", HomeReset.class.getName());
    /**
     * Computed once at class load. It is true only on API 21 or later, when the build brand
     * matches case-insensitively and reflection finds a nonzero value in the named Intent field.
     * The 0 default makes a missing field count as false.
     */
    private static final boolean huaweiHomeIntentSupported = Build.VERSION.SDK_INT >= 21 && "huawei".equalsIgnoreCase(Build.BRAND) && ReflectionUtil.getIntField(Intent.class, "FLAG_HW_HOME_INTENT_FROM_SYSTEM", 0) != 0;
    // System chooser activities; resolving the home intent to one of these means no default home is set
    private static final ComponentName[] resolverActivities =
      new ComponentName[]{
      ComponentName.unflattenFromString("android/com.android.internal.app.ResolverActivity"),
      ComponentName.unflattenFromString("com.huawei.android.internal.app/.HwResolverActivity"),
      ComponentName.unflattenFromString("android/com.android.internal.app.ResolverActivityEx")
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        PackageManager pm = getPackageManager();
        // The values 1 and 1 are the enabled state and the no-kill flag, which restoreHome passes
        // by name; this makes the activity a home candidate while the first home intent starts.
        pm.setComponentEnabledSetting(homeComponent, 1, 1);
        Intent intent = createHomeIntent();
        // setFlags replaces the NEW_TASK flag that createHomeIntent added, so only the flag set
        // here remains.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The value 2 is the disabled state; the activity stops being a home candidate before the
        // second launch.
        pm.setComponentEnabledSetting(homeComponent, 2, 1);

        Intent intent2 = createHomeIntent();
        // MULTIPLE_TASK together with NEW_TASK asks for a separate task instead of reusing the one
        // just started.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent2);
        finish();
    }

    /**
     * launchingForFinishResult only adds an extra to the last route's home intent; the two earlier
     * routes return without using it.
     */
    public static void restoreHome(Context c, boolean launchingForFinishResult)
    {
        PackageManager pm = c.getApplicationContext().getPackageManager();

        if(huaweiHomeIntentSupported)
        {
            Intent i = new Intent("com.android.settings.PREFERRED_SETTINGS");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // The screen starts only if some activity resolves it; otherwise control falls through
            // to the generic route below.
            if(pm.resolveActivity(i, 0) != null)
            {
                c.startActivity(i);
                return;
            }
        }
        // Enabled before findDefaultHome runs, so the lookup sees this component among the home
        // candidates.
        pm.setComponentEnabledSetting(homeComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        ComponentName defaultHome = findDefaultHome(pm);
        final boolean havePerma = defaultHome != null;
        // With a real default home on Lollipop or later, the component is disabled again and the
        // user is sent to the system home settings screen.
        if(havePerma && BuildVersionFlags.isLollipop)
        {
            pm.setComponentEnabledSetting(homeComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            Intent settingsIntent = new Intent("android.settings.HOME_SETTINGS");
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(settingsIntent);
            return;
        }
        Intent intent = createHomeIntent();
        if(launchingForFinishResult)
            intent.putExtra("homereset_return_to_settings", true);
        // The resolve result is discarded; the call runs while the component is still enabled,
        // just before the next line disables it.
        pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        pm.setComponentEnabledSetting(homeComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        c.startActivity(intent);
    }

    /**
     * Builds a new MAIN/HOME intent with NEW_TASK on each call, so callers can change flags
     * without affecting one another.
     */
    public static Intent createHomeIntent()
    {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static ComponentName findDefaultHome(PackageManager pm)
    {
        ComponentName componentName = null;
        try {
            // Yields the component the system would launch for home; a match with any chooser
            // entry means no default is set, and null is returned.
            componentName = createHomeIntent().resolveActivity(pm);
            boolean r = false;
            for(int i=0; i<resolverActivities.length; i++)
            {
                r = resolverActivities[i].equals(componentName);
                if(r)
                    break;
            }
            if(r)
                componentName = null;
        } catch (Exception e)
        {
            // After an exception the value resolved so far is returned, which is null if resolving
            // itself threw.
            IntentLogger.errorThrowable("HomeReset", "Exception when trying to find default home", e);
        }

        return componentName;
    }

    /**
     * Compares package and class name separately against each chooser entry; e.activityInfo must
     * be non-null.
     */
    public static boolean isResolverActivity(ResolveInfo e)
    {
        boolean res = false;
        for(int i=0; i<resolverActivities.length; i++)
        {
            if(resolverActivities[i].getPackageName().equals(e.activityInfo.packageName) && resolverActivities[i].getClassName().equals(e.activityInfo.name))
            {
                res = true;
                break;
            }
        }
        return res;
    }
}
