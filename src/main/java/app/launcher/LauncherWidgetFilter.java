/*
 * Filters widget providers. The allow check passes every component, while the validity check
 * rejects null or incomplete names and a fixed list of packages and exact package-and-class pairs,
 * some of them only on certain API levels.
 */
package app.launcher;

import android.content.ComponentName;
import android.os.Build;

public class LauncherWidgetFilter extends WidgetFilter {
  @Override
  public boolean isAllowedComponent(ComponentName key) {
    return true;
  }

  @Override
  public boolean isValidWidget(ComponentName key) {
    if (key == null) {
      return false;
    }
    String packageName = key.getPackageName();
    String className = key.getClassName();

    if (packageName == null || className == null) {
      return false;
    }

    // This runs after the null checks, so the weather check below never receives a null component.
    if (isHuaweiWeather(key)) {
      return false;
    }

    // Any match returns false. Each entry is either a whole package or one exact package and class
    // pair.
    return !("com.motorola.quickview".equals(packageName)
        || ("com.sec.android.app.launcher".equals(packageName) && "com.android.launcher2.WidgetReceiver".equals(className))

        // Do not allow widgets from these apps on these API levels
        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
        && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
        && ("com.lge.appwidget.clock".equals(packageName)
        || ("com.android.calendar".equals(packageName) && "com.android.calendar.widget.CalendarTypeAppWidgetProvider".equals(className))
        || "com.lge.sizechangable.favoritecontacts".equals(packageName)
        || "com.lge.sizechangable.memo".equals(packageName)
        || "com.lge.sizechangable.weather".equals(packageName)))

        || ("com.anddoes.launcher".equals(packageName) && "com.anddoes.launcher.ui.ActPickerActivity".equals(className))
        || ("com.actionlauncher.playstore".equals(packageName) && "com.actionlauncher.rocket.app.ActivityPicker".equals(className))
    );
  }

  // Huawei weather widgets on API 24 and up
  @Override
  public boolean isHuaweiWeather(ComponentName componentName) {
    // Expects a non-null component. It matches two weather packages by package name alone, and
    // only on API 24 and up.
    String packageName = componentName.getPackageName();
    String className = componentName.getClassName();
    return packageName != null
        && className != null
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        && ("com.huawei.android.totemweather".equals(packageName) || "com.huawei.android.totemweatherwidget".equals(packageName));
  }
}
