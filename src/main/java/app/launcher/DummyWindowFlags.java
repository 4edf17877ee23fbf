/*
 * Fallback bar-transparency strategy that never changes the window: every query reports false, the
 * name is "dummy", and applying transparency does nothing.
 */
package app.launcher;

import android.view.Window;

public class DummyWindowFlags extends BarTransparency {
  @Override
  public boolean isTransparent(Window window) {
    return false;
  }

  @Override
  public void applyTransparency(Object context, Window window, boolean transparent) {

  }

  @Override
  public boolean isAvailable() {
    return false;
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public String getName() {
    return "dummy";
  }
}
