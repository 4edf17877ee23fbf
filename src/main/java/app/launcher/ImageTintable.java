/*
 * Contract for views whose image tint color list and blend mode can be read and replaced.
 */
package app.launcher;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface ImageTintable {
    ColorStateList getSupportImageTintList();

    PorterDuff.Mode getSupportImageTintMode();

    void setSupportImageTintList(ColorStateList colorStateList);

    void setSupportImageTintMode(PorterDuff.Mode mode);
}
