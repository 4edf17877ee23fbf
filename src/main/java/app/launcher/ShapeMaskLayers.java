/*
 * Supplies layers for a folder icon. The middle layer is always the folder contents' rendered
 * preview. The outer layers depend on the folder background preference. PEEPHOLE gives a
 * translucent fill of the folder colour plus a stroked ring bitmap as the foreground. Any other
 * value gives that preference's inner bitmap as the background and no foreground. getBitmap
 * returns an alpha-only circular mask whose diameter is 82% of the size.
 */
package app.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import kotlin.Triple;

public final class ShapeMaskLayers implements WallpaperSource {
    private final FolderInfo config;

    public ShapeMaskLayers(FolderInfo config) {
        this.config = config;
    }

    @Override
    public Triple<ShaderSpec, ShaderSpec, ShaderSpec> createLayers(Bitmap bitmap, int size) {
        Bitmap maskBitmap = this.config.contents.renderPreview(com.qualemex.launcher.NovaLauncher.getInstance(), LauncherAppState.getInstance().getSettingsCache(), false);

        ShaderSpec bgFill;
        ShaderSpec fgFill;

        // Objects.equals lets a null preference compare as not equal without throwing.
        if (java.util.Objects.equals(BadgePrefs.DEFAULT.folderBackground, BadgePrefs.SettingsTypes.FolderBackground.PEEPHOLE)) {
            int color = LauncherPrefs.getInstance().getFolderColor(false);
            Bitmap peephole = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = AdaptiveIconRenderer.INSTANCE.getPaintCache().get();
            paint.setColor(ColorUtils.withAlpha(color, 255));
            paint.setStyle(Paint.Style.STROKE);
            // The ring is stroked, not filled, with a width of one dp converted to pixels. The
            // paint comes from the shared cache, so these settings stay on it afterwards.
            paint.setStrokeWidth(DimenUtils.dpToPx(1));

            Canvas canvas = (Canvas) AdaptiveIconRenderer.INSTANCE.getCanvasCache().get();
            canvas.setBitmap(peephole);
            // Ring radius is size × 0.82 / 2 − 1. For size 100 that is 41 − 1 = 40, one pixel
            // inside the 41-pixel radius of the mask from getBitmap.
            canvas.drawCircle(size / 2f, size / 2f, size * 0.82f / 2f - 1f, paint);

            // Detaches the shared canvas from the ring bitmap before it is wrapped as a fill.
            canvas.setBitmap(null);

            // The fill uses withAlpha with 160 while the ring uses 255, both from the same folder
            // colour.
            bgFill = new SolidColorFill(ColorUtils.withAlpha(color, 160));
            fgFill = new ScaledBitmapFill(peephole, 0, 0, 6, null);
        } else {
            bgFill = new ScaledBitmapFill(
                    BadgePrefs.DEFAULT.folderBackground.getInnerBitmap(LauncherAppState.getInstance().getAppContext()),
                    0, 0, 6, null);
            fgFill = null;
        }

        return new Triple<>(bgFill,
                new ScaledBitmapFill(maskBitmap, 0, 0, 6, null), fgFill);
    }

    @Override
    public RenderMode getRenderMode() {
        return RenderMode.NORMAL;
    }

    @Override
    public Bitmap getBitmap(int size) {
        // ALPHA_8 keeps only coverage, so the mask records where the circle is drawn and not its
        // colour.
        Bitmap mask = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8);
        Paint paint = AdaptiveIconRenderer.INSTANCE.getPaintCache().get();
        Canvas canvas = (Canvas) AdaptiveIconRenderer.INSTANCE.getCanvasCache().get();

        canvas.setBitmap(mask);
        // Radius size × 0.82 / 2. A size of 100 gives a 41-pixel radius centred at (50, 50).
        canvas.drawCircle(size / 2f, size / 2f, size * 0.82f / 2f, paint);

        // Detaches the shared canvas so later users do not draw into the returned mask.
        canvas.setBitmap(null);
        return mask;
    }
}
