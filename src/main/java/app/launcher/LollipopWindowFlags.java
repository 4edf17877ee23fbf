/*
 * Makes the system bars transparent by letting the window draw their backgrounds and painting both
 * bars with a zero-alpha colour; transparency is judged solely by the draws-backgrounds flag.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

@TargetApi(21)
public class LollipopWindowFlags extends BarTransparency {
  @Override
  public boolean isTransparent(Window window) {
    return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) == WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
  }

  @Override
  public boolean isActive() {
    return true;
  }

  @Override
  public void applyTransparency(Object context, Window window, boolean transparent) {
    if (transparent) {
      if (window != null) {
        // Example: on SDK 22 with a matching manufacturer the translucent flags are added; on SDK
        // 23 or another manufacturer they are cleared, because translucent flags stop the bar
        // colours from taking effect.
        if (Build.VERSION.SDK_INT <= 22 && "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
          // Huawei on API 22 and below also gets the KitKat translucent flags
          window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
              WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
          window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
              WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0x00000000);
        window.setNavigationBarColor(0x00000000);
      }
    } else {
      if (window != null) {
        // Disabling only clears the draws-backgrounds flag; the bar colours and translucent flags
        // set while enabling are left as they are.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      }
    }
  }

  @Override
  public String getName() {
    return "Lollipop";
  }
}
