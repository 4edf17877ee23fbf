package app.launcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;

// The color filter is fixed at construction; later color filter changes are ignored.

public class TintedBitmapDrawable extends BitmapDrawable {
    TintedBitmapDrawable(Resources resources, Bitmap bitmap, int tint, PorterDuff.Mode tintMode) {
        super(resources, bitmap);
        // Goes through super because this class's override discards every color filter call.
        super.setColorFilter(PorterDuffFilters.getFilter(tint, tintMode));
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Do nothing, we don't support changing color filters overtime.
    }
}
