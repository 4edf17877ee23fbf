/*
 * Single callback for a long click on a view, returning a boolean.
 */
package app.launcher;

import android.view.View;

public interface ViewLongClickHandler {
    boolean onViewLongClick(final View p0);
}
