/*
 * Adapts a LauncherActivityInfo, available from API 21, to AppInfoSource, passing most getters
 * straight through to the wrapped object. The last update time is not read from the wrapped object
 * but fixed by the caller at construction. The icon resource id is read through a private field
 * that is located by reflection when the class loads. The public getter serves when that field is
 * not found.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;

@TargetApi(21) public class LauncherActivityInfoCompat extends AppInfoSource {

	/**
	 * Null when the field is not found; hasActivityInfoField tests this, and iconResourceOf
	 * chooses its path from it.
	 */
	private static final Field activityInfoField = ReflectionUtil.findDeclaredField(LauncherActivityInfo.class, "mActivityInfo");

	private final long lastUpdateTime;
	LauncherActivityInfo launcherInfo;

	LauncherActivityInfoCompat(LauncherActivityInfo launcherInfo, long lastUpdateTime) {
		this.launcherInfo = launcherInfo;
		this.lastUpdateTime = lastUpdateTime;
	}

	@Override public ComponentName getComponentName() {
		ComponentName componentName = launcherInfo.getComponentName();
		// A null component name becomes an empty one, so toString and callers can flatten it
		// without a null check.
		return componentName == null ?
			       new ComponentName("", "")
			: componentName;
	}

	@Override public ProfileHandle getFailure() {
		return ProfileHandle.of(launcherInfo.getUser());
	}

	@Override public Drawable getIcon(int density) {
		return launcherInfo.getIcon(density);
	}

	@Override public CharSequence getLabel() {
		return launcherInfo.getLabel();
	}

	@Override public ApplicationInfo getApplicationInfo() {
		return launcherInfo.getApplicationInfo();
	}

	@Override public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	@Override public long getFirstInstallTime() {
		return launcherInfo.getFirstInstallTime();
	}

	@Override public int getIconResource() {
		return iconResourceOf(launcherInfo);
	}

	/**
	 * Where the private field is absent (newer releases), the public getActivityInfo gives it.
	 * Access failure is logged and gives 0.
	 */
	public static int iconResourceOf(LauncherActivityInfo launcherInfo) {
		if (!hasActivityInfoField()) {
			return launcherInfo.getActivityInfo().getIconResource();
		}
		int iconRes;
		try {
			iconRes = ((ActivityInfo) activityInfoField.get(launcherInfo)).getIconResource();
		} catch (IllegalAccessException e) {
			ErrorLogger.log(e);
			iconRes = 0;
		}
		return iconRes;
	}
	
	
	public static boolean hasActivityInfoField() {
		return activityInfoField != null;
	}

	@Override public String toString() {
		return "LauncherActivityInfoCompat{" + getComponentName().flattenToShortString() + '}';
	}
}
