/*
 * Lets a bare bitmap act as a DrawableProvider: create() keeps the bitmap, and each getDrawable
 * call wraps that same bitmap, ignoring the context.
 */
package app.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * A notification's large icon as a bitmap, from before Icon existed (below API 23).
 */
public final class BitmapIcon implements DrawableProvider {
    private final Bitmap bitmap;

    private BitmapIcon(final Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static BitmapIcon create(final Bitmap bitmap) {
        return new BitmapIcon(bitmap);
    }

    @Override
    public Drawable getDrawable(final Context context) {
        // A new drawable each call, so one caller's bounds or alpha never touch another's; all
        // share the bitmap.
        return new BitmapIconDrawable(bitmap);
    }

    @Override
    public String toString() {
        return "BitmapIcon{" + bitmap.getWidth() + "x" + bitmap.getHeight() + "}";
    }
}
