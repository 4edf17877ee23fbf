/*
 * Requests transparency by reflectively invoking a supplied method on the context with a single
 * boolean, reads the state back from the window's custom nav flag, and reports itself inactive.
 */
package app.launcher;

import android.view.Window;

import java.lang.reflect.Method;

public class MotoWindowFlags extends BarTransparency {
  private static final int FLAG_CUSTOM_TRANSIENT_NAV = 0x00100000;

  private final Method flagMethod;
  private final Object[] args = new Object[1];

  MotoWindowFlags(Method clearMethod) {
    this.flagMethod = clearMethod;
  }

  @Override
  public boolean isTransparent(Window window) {
    return (window.getAttributes().flags & FLAG_CUSTOM_TRANSIENT_NAV) != 0;
  }

  @Override
  public void applyTransparency(Object context, Window window, boolean transparent) {
    if (flagMethod != null) {
      try {
        // The one-element argument array is reused on every call rather than allocated.
        args[0] = transparent;
        flagMethod.invoke(context, args);
      } catch (Exception e) {
      }
    }
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public String getName() {
    return "moto";
  }
}
