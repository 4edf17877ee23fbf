/*
 * Adapts a ResolveInfo from intent resolution to AppInfoSource. The constructor copies the
 * activity info, builds the component name from its package and class names, and reads the
 * package's install and update times once. Label and icon are loaded through the package manager
 * on each call. The profile handle is always the current one.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResolveInfoCompat extends AppInfoSource {
	private long lastUpdateTime;
	private ActivityInfo activityInfo;
	private ComponentName componentName;
	private PackageManager packageManager;
	private long firstInstallTime;

	ResolveInfoCompat(Context context, ResolveInfo resolveInfo) {
		activityInfo = resolveInfo.activityInfo;
		componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
		packageManager = context.getPackageManager();
		try {
			// If the package is not found, the error is logged and both times stay 0.
			PackageInfo packageInfo = packageManager.getPackageInfo(activityInfo.packageName, 0);
			firstInstallTime = packageInfo.firstInstallTime;
			lastUpdateTime = packageInfo.lastUpdateTime;
		}
		catch (PackageManager.NameNotFoundException e) {
			ErrorLogger.log(e);
		}
	}

	@Override public ComponentName getComponentName() {
		return componentName;
	}

	@Override public ProfileHandle getFailure() {
		return ProfileHandle.current();
	}

	@Override public CharSequence getLabel() {
		return activityInfo.loadLabel(packageManager);
	}

	@Override public Drawable getIcon(int iconDpi) {
		Drawable icon = null;
		int iconRes = getIconResource();
		// A zero density or a zero icon resource skips the lookup, and a missing package or
		// resource is swallowed. In each of these cases the system's default app icon is returned
		// at the requested density.
		if (iconDpi != 0 && iconRes != 0) {
			try {
				Resources resources = packageManager.getResourcesForApplication(activityInfo.applicationInfo);
				icon = resources.getDrawableForDensity(iconRes, iconDpi);
			}
			catch (PackageManager.NameNotFoundException|Resources.NotFoundException e) {
			}
		}
		return icon == null ?
			Resources.getSystem().getDrawableForDensity(android.R.mipmap.sym_def_app_icon, iconDpi)
			: icon;
	}

	@Override public ApplicationInfo getApplicationInfo() {
		return activityInfo.applicationInfo;
	}

	@Override public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	@Override public long getFirstInstallTime() {
		return firstInstallTime;
	}

	@Override public int getIconResource() {
		return activityInfo.getIconResource();
	}

	@Override public String toString() {
		return "LauncherActivityInfoCompat{" + getComponentName().flattenToShortString() + '}';
	}
}
