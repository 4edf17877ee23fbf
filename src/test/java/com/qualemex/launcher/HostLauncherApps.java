package com.qualemex.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.os.UserHandle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: Android's LauncherApps lists each launchable activity and resolves a launch
 * intent to the activity it names; Robolectric's shadow lists what is added but resolves nothing.
 * Registered for every test in robolectric.properties.
 */
@Implements(LauncherApps.class)
public class HostLauncherApps extends ShadowLauncherApps {

    /** Lists the installed activity in LauncherApps as Android does for a launchable one. */
    public static LauncherActivityInfo list(final Context context, final ActivityInfo activity) {
        final LauncherActivityInfo info = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(activity, null, Process.myUserHandle())));
        shadowOf(context.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), info);
        return info;
    }

    /** The profile the last app details screen was asked for. */
    static UserHandle detailsUser;

    /** Android's service starts the system's details screen of the package as that user. */
    @Implementation
    protected void startAppDetailsActivity(final ComponentName component, final UserHandle user,
                                           final Rect sourceBounds, final Bundle opts) {
        detailsUser = user;
        RuntimeEnvironment.getApplication().startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", component.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Implementation
    protected LauncherActivityInfo resolveActivity(final Intent intent, final UserHandle user) {
        final ComponentName component = intent.getComponent();
        if (component == null) {
            return null;
        }
        for (LauncherActivityInfo info : getActivityList(component.getPackageName(), user)) {
            if (component.equals(info.getComponentName())) {
                return info;
            }
        }
        return null;
    }
}
