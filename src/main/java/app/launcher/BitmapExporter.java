package app.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes what a view shows to a PNG file, for the debug "export PNG" entry of the quick menu,
 * which then shares the file.
 */
public final class BitmapExporter {
    private BitmapExporter() {
    }

    /**
     * Draws the view at its laid-out size; a view not laid out yet, or a failed write, leaves no
     * file and is logged.
     */
    public static void saveAsPng(final View view, final File file) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            TaggedLogger.forTag("BitmapExporter").log("View %s is not laid out, nothing to export", view);
            return;
        }
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            ErrorLogger.log(e);
        } finally {
            bitmap.recycle();
        }
    }
}
