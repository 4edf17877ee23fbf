/*
 * Enumerates icon mask shapes. Each constant has path data in a 0..100 coordinate box and a
 * declared scale. The Path is parsed from the data lazily, at most once per constant, on the first
 * getPath call. A scale of 0 means "not yet known". getDeclaredScale resolves it on first use,
 * either by borrowing the scale of another constant whose path matches or by measuring a rendered
 * mask. The result is stored back into the mutable scale field, so later calls, including
 * createLayers in IconEventInfo, reuse it.
 */
package app.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import android.support.v4.graphics.PathParser;

public enum IconShape {
    NONE("", 1.0f),
    /**
     * DEFAULT takes its path data from the renderer and starts with scale 0, so its scale is
     * resolved on demand by getDeclaredScale.
     */
    DEFAULT(AdaptiveIconRenderer.INSTANCE.getMaskName(), 0.0f),
    CIRCLE(AdaptiveIconRenderer.INSTANCE.getDefaultMaskPath(), 91f / 100f),
    SQUIRCLE(
            "M50,0 C10,0 0,10 0,50 0,90 10,100 50,100 90,100 100,90 100,50 100,10 90,0 50,0 Z",
            83f / 100f),
    ROUNDED_SQUARE(
            "M50,0L70,0 A30,30,0,0 1 100,30 L100,70 A30,30,0,0 1 70,100 L30,100 A30,30,0,0 1 0,70 L 0,30 A30,30,0,0 1 30,0z",
            79f / 100f),
    SQUARE(
            "M50,0L100,0 100,100 0,100 0,0z",
            79f / 100f),
    TEARDROP(
            "M50,0A50,50,0,0 1 100,50 L100,85 A15,15,0,0 1 85,100 L50,100 A50,50,0,0 1 50,0z",
            91f / 100f),
    SAMSUNG_SQUIRCLE(
            "M59,0 C83.8689829,0 100,16.1310171 100,41 L100,59 C100,83.8689829 83.8689829,100 59,100 L41,100 C16.1310171,100 0,83.8689829 0,59 L0,41 C0,16.1310171 16.1310171,0 41,0 L59,0 Z",
            84f / 100f),
    NEXUS_SQUARE(
            "M50,0L92,0C96.42,0 100,4.58 100 8L100,92C100, 96.42 96.42 100 92 100L8 100C4.58, 100 0 96.42 0 92L0 8 C 0 4.42 4.42 0 8 0L50 0Z",
            79f / 100f);

    /**
     * Not final, because getDeclaredScale overwrites a 0 placeholder with the resolved value.
     */
    private float scale;

    private final String pathData;

    private final Lazy pathSupplier$delegate;

    static final KProperty[] PATH_PROPERTIES = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(IconShape.class), "path", "getPath()Landroid/graphics/Path;"))};

    IconShape(String pathData, float initialScale) {
        this.pathData = pathData;
        this.scale = initialScale;
        // Defers parsing until getPath is called. Kotlin's default lazy is synchronized, so
        // concurrent first calls parse only once.
        this.pathSupplier$delegate = LazyKt.lazy((Function0) new PathSupplier());
    }

    final class PathSupplier extends Lambda implements Function0 {

        @Override
        public Object invoke() {
            return PathParser.createPathFromPathData(IconShape.this.getPathData());
        }

        PathSupplier() {
            super(0);
        }
    }

    public final String getPathData() {
        return this.pathData;
    }

    public final Path getPath() {
        Lazy lazy = this.pathSupplier$delegate;
        KProperty kProperty = PATH_PROPERTIES[0];
        return (Path) lazy.getValue();
    }

    /**
     * True when this shape's path data equals CIRCLE's. DEFAULT also qualifies when the SDK is
     * below 26 or the settings cache reports adaptive icon support.
     */
    public final boolean isCircleOrDefault() {
        if (Intrinsics.areEqual((Object) this.pathData, (Object) CIRCLE.pathData)) {
            return true;
        }
        return Intrinsics.areEqual(this, DEFAULT) && (Build.VERSION.SDK_INT < 26 || LauncherAppState.getInstance().getSettingsCache().supportsAdaptiveIcons());
    }

    /**
     * Exact string comparison. CIRCLE additionally accepts one fixed alternative path string.
     */
    public final boolean matchesPath(String str) {
        if (Intrinsics.areEqual((Object) this.pathData, (Object) str)) {
            return true;
        }
        return Intrinsics.areEqual(this, CIRCLE) && Intrinsics.areEqual((Object) str, (Object) "M50 0C77.6 0 100 22.4 100 50C100 77.6 77.6 100 50 100C22.4 100 0 77.6 0 50C0 22.4 22.4 0 50 0Z");
    }

    public final boolean isCircle() {
        // Asks CIRCLE whether it accepts this shape's path data, so the alternative circle string
        // also counts.
        return CIRCLE.matchesPath(pathData);
    }

    /**
     * Returns 0.93 for SAMSUNG_SQUIRCLE, 0.94 for ROUNDED_SQUARE and 0.95 for every other shape.
     */
    public final float getIconScale() {
        if (Intrinsics.areEqual(this, SAMSUNG_SQUIRCLE)) {
            return 0.93f;
        }
        return Intrinsics.areEqual(this, ROUNDED_SQUARE) ? 0.94f : 0.95f;
    }

    public final float getDeclaredScale() {
        float f = this.scale;
        // Only a zero scale triggers resolution. A computed result of 0 is stored as 0, so the
        // next call resolves it again.
        if (f == 0.0f) {
            IconShape[] shapes = values();
            int length = shapes.length;
            int i = 0;
            boolean found = false;
            while (i < length) {
                IconShape iconShape = shapes[i];
                // Takes the first other constant, in declaration order, whose scale is nonzero and
                // whose matchesPath accepts this path data. Skipping this constant prevents it
                // from recursing into itself. For example, if DEFAULT's data equalled SQUARE's
                // string, DEFAULT would take 0.79.
                if (!Intrinsics.areEqual(iconShape, (Object) this) && iconShape.getDeclaredScale() != 0.0f && iconShape.matchesPath(this.pathData)) {
                    f = iconShape.getDeclaredScale();
                    found = true;
                    break;
                }
                i++;
            }

            // No other shape with the same path has a known scale: measure it from a rendered mask
            if (!found) {
                // Fills the path into a 100×100 bitmap with an antialiased paint. The result of
                // IconProvider.computeShapeRadius on that bitmap becomes the scale.
                Canvas canvas = (Canvas) AdaptiveIconRenderer.INSTANCE.getCanvasCache().get();
                Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
                Paint paint = new Paint(1);
                paint.setColor(-65536);
                canvas.drawPath(getPath(), paint);
                // Detaches the shared canvas so it stops writing into the temporary bitmap.
                canvas.setBitmap(null);
                f = IconProvider.computeShapeRadius(bitmap);
            }

            this.scale = f;
        }

        return this.scale;
    }
}
