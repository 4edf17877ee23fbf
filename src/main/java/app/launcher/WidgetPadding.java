/*
 * Computes the padding a launcher leaves around an app widget and writes it into the given Rect or
 * a new one. Null components and providers on a fixed list get zero. Other providers get the
 * platform default padding on API 15 and up. The fallback is 8 dp on each side when the provider
 * app targets API 14 or later, and zero otherwise.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

public class WidgetPadding {
    @TargetApi(15)
    public static Rect getWidgetPadding(Context context, ComponentName componentName,
	    Rect targetCell) {
	// Callers may pass null and use the returned Rect instead.
	if (targetCell == null)
	    targetCell = new Rect();
	if (!isKnownBrokenWidget(componentName) && componentName != null) {
	    if (Build.VERSION.SDK_INT >= 15) {
		try {
		    // A NoSuchMethodError drops through to the fallback without logging; any other
		    // exception is logged first.
		    return AppWidgetHostView.getDefaultPaddingForWidget(context,
			    componentName, targetCell);
		} catch (NoSuchMethodError e) {
		} catch (Exception e) {
		    ErrorLogger.log(e);
		}
	    }
	    // Cleared first, so a package that can't be found or an older target SDK leaves zero
	    // padding.
	    targetCell.set(0, 0, 0, 0);
	    final PackageManager pm = context.getPackageManager();
	    ApplicationInfo appInfo;
	    try {
		appInfo = pm.getApplicationInfo(componentName.getPackageName(), 0);
	    } catch (Exception e) {
		return targetCell;
	    }
	    if (appInfo.targetSdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		context.getResources();
		// At density 2, 8 dp gives 16 px on each side.
		int defaultPad = DimenUtils.dpToPx(8);
		targetCell.set(defaultPad, defaultPad, defaultPad, defaultPad);
	    }
	} else {
	    targetCell.set(0, 0, 0, 0);
	}
	return targetCell;
    }

    /**
     * Matches on the provider package: several exact names, a prefix match on one package family
     * and, within com.android.settings, only the listed provider classes. A null component or an
     * empty package is never matched.
     */
    public static final boolean isKnownBrokenWidget(ComponentName win) {
	if (win != null) {
	    String providerPkg = win.getPackageName();
	    String prov = win.getClassName();
	    if (!TextUtils.isEmpty(providerPkg)) {
		if ("com.motorola.blur.weather".equals(providerPkg)) {
		    return true;
		} else if ("com.sec.android".equals(providerPkg)
			|| "com.samsung.music".equals(providerPkg)
			|| "com.sec.widgetapp.dialerwidget".equals(providerPkg)
			|| "com.sec.android.fotaclient".equals(providerPkg)
			|| "com.sec.android.app.music".equals(providerPkg)
			|| "com.sec.android.app.shealth".equals(providerPkg)) {
		    return true;
		} else if (providerPkg.startsWith("com.sec.android.widgetapp")) {
		    return true;
		}
		else if ("com.android.settings".equals(providerPkg)) {
		    if (prov.startsWith("com.android.settings.accessibilitywidget.AccessibilityWidgetProvider")
			    || "com.android.settings.widget.SmartSwitchWidgetProvider"
				    .equals(prov)
			    || "com.android.settings.accessibilitywidget.AccessibilityEasyWidgetProviderAssistiveLight"
				    .equals(prov)) {
			return true;
		    }
		}
	    }
	}
	return false;
    }
}
