/*
 * Nine-patch drawable whose PorterDuff tint filter is set once, through super, in the constructor;
 * the overridden setColorFilter ignores every later call, so the tint can't be replaced.
 */
package app.launcher;

import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.PorterDuff;
import android.graphics.drawable.NinePatchDrawable;

public class TintedNinePatchDrawable extends NinePatchDrawable {
    TintedNinePatchDrawable(NinePatch patch, int tint, PorterDuff.Mode tintMode) {
        super(patch);
        super.setColorFilter(PorterDuffFilters.getFilter(tint, tintMode));
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Do nothing, we don't support changing color filters overtime.
    }
}
