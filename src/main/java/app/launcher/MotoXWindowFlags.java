/*
 * Uses the same reflective call as the inactive variant, but reports itself active and tracks the
 * last successfully applied state.
 */
package app.launcher;

import android.view.Window;

import java.lang.reflect.Method;

public class MotoXWindowFlags extends BarTransparency {
  private static final int FLAG_CUSTOM_TRANSIENT_NAV = 0x00100000;

  private final Method flagMethod;

  private boolean enabled = false;
  private final Object[] args = new Object[1];

  MotoXWindowFlags(Method clearMethod) {
    this.flagMethod = clearMethod;
  }

  @Override
  public boolean isTransparent(Window window) {
    // Both the tracked state and the window flag must agree; a set flag with enabled false still
    // reports false.
    return enabled && (window.getAttributes().flags & FLAG_CUSTOM_TRANSIENT_NAV) != 0;
  }

  @Override
  public void applyTransparency(Object context, Window window, boolean transparent) {
    if (flagMethod != null) {
      try {
        args[0] = transparent;
        flagMethod.invoke(context, args);
        // Reached only when invoke did not throw, so a failed call keeps the previous state.
        enabled = transparent;
      } catch (Exception e) {
      }
    }
  }

  @Override
  public boolean isActive() {
    return true;
  }

  @Override
  public String getName() {
    return "motox";
  }
}
