package app.launcher;

import android.graphics.Bitmap;

/**
 * A step that turns one bitmap into another (CropCircleTransform crops to a circle). The id names
 * the step, so results of different steps can be cached apart.
 */
public interface BitmapTransformation {
    Bitmap transform(Bitmap bitmap);

    String getId();
}
