/*
 * Supplies a bitmap for a width, three shader layers built from a bitmap, and a render mode.
 */
package app.launcher;

import android.graphics.Bitmap;
import kotlin.Triple;

public interface WallpaperSource {
    Bitmap getBitmap(int width);

    Triple<ShaderSpec, ShaderSpec, ShaderSpec> createLayers(final Bitmap bitmap, final int size);

    RenderMode getRenderMode();
}
