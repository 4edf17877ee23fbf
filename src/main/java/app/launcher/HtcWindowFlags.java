/*
 * Applies transparency through RootManager on a background AsyncTask, and remembers the requested
 * state locally so isTransparent can answer at once without reading the window.
 */
package app.launcher;

import android.os.AsyncTask;
import android.view.Window;

import java.io.IOException;

public class HtcWindowFlags extends BarTransparency {
  private boolean enabled = false;

  @Override
  public boolean isTransparent(Window window) {
    return enabled;
  }

  @Override
  public void applyTransparency(Object context, final Window window, final boolean enable) {
    // Recorded before the task runs, so isTransparent reports the request even if root setup later
    // fails.
    enabled = enable;
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        RootManager rm = RootManager.getInstance(window.getContext());
        // Only enabling initializes root access; disabling relies on an earlier initialization and
        // otherwise does nothing.
        if (enable) {
          try {
            rm.initialize();
          } catch (IOException e) {
            return null;
          }
        }
        if (rm.isReady()) {
          rm.setBackgroundTransparent(enable);
        }
        return null;
      }
    }.execute();
  }

  @Override
  public boolean requiresRoot() {
    return true;
  }

  @Override
  public boolean isActive() {
    return true;
  }

  @Override
  public String getName() {
    return "htc";
  }

  @Override
  public boolean usesNavBarTransparency() {
    return true;
  }
}
