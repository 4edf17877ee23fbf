/*
 * Holds one deferred drawing step over a captured canvas, path, bitmap and paint. When invoked, it
 * clips the canvas to the path, draws the bitmap at the origin, and then detaches the canvas from
 * its target bitmap.
 */
package app.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ClipDrawBlock extends Lambda implements Function0 {
    final Canvas $canvas;
    final Path $path;
    final Bitmap $bitmap;
    final Paint $paint;

    @Override
    public Object invoke() {
        this.$canvas.clipPath(this.$path);
        this.$canvas.drawBitmap(this.$bitmap, 0.0f, 0.0f, this.$paint);
        // Once detached, the canvas no longer writes into the caller's bitmap. A caller must set a
        // new target before reusing it.
        this.$canvas.setBitmap((Bitmap) null);

        return Unit.INSTANCE;
    }

    ClipDrawBlock(Canvas canvas, Path path, Bitmap bitmap, Paint paint) {
        super(0);
        this.$canvas = canvas;
        this.$path = path;
        this.$bitmap = bitmap;
        this.$paint = paint;
    }
}
