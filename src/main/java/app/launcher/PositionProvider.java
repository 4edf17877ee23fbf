/*
 * Supplies a float-array position computed from the given launcher.
 */
package app.launcher;

import com.android.launcher3.Launcher;

public interface PositionProvider {

    float[] getPosition(Launcher launcher);
}
