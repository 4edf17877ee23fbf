/*
 * Toggles the translucent status and navigation window flags together, and reports transparency
 * only when both are set.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.view.Window;
import android.view.WindowManager;

@TargetApi(19)
public class KitKatWindowFlags extends BarTransparency {
  @Override
  public boolean isTransparent(Window window) {
    // Masks both flags and compares the result to the pair, so a window with only the status flag
    // set reports false.
    return (window.getAttributes().flags & (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)) ==
        (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
  }

  @Override
  public boolean isActive() {
    return true;
  }

  @Override
  public void applyTransparency(Object context, Window window, boolean transparent) {
    // A null window is a no-op in both branches.
    if (transparent) {
      if (window != null) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      }
    } else {
      if (window != null) {
        // Clears both bits together, matching the pair check in isTransparent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      }
    }
  }

  @Override
  public String getName() {
    return "KitKat";
  }

}
