package app.launcher;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import kotlin.Triple;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * An adaptive icon (a background and a foreground layer cut out by a shape) that works on every
 * release, also before API 26 brought AdaptiveIconDrawable, and with the shape the user picked
 * rather than the system's. Each layer is 108 units of which the middle 72 show, so the layers
 * are drawn 1.5 times the size of the bounds, scaled by the shape, and clipped to the shape.
 */
public class AdaptiveIconLayer extends Drawable implements WallpaperSource {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Drawable background;
    private final Drawable foreground;
    private IconShape shape;
    private final Path shapePath = new Path();
    private final Matrix matrix = new Matrix();
    private final Rect layerBounds = new Rect();

    /**
     * Either layer may be null. The shape starts as the one chosen in the settings.
     */
    public AdaptiveIconLayer(Drawable background, Drawable foreground) {
        this.background = background;
        this.foreground = foreground;
        this.shape = LauncherPrefs.getInstance().adaptiveIconShape.get();
    }

    /**
     * Works out the scale of every shape ahead of use, so a screen that draws several shapes at
     * once (the shape picker) does not measure a shape's mask in the middle of a draw. Shapes whose
     * scale is known already cost nothing.
     */
    public static void initialize() {
        for (IconShape iconShape : IconShape.values()) {
            iconShape.getDeclaredScale();
        }
    }

    /**
     * Reads an adaptive-icon XML resource; null when the resource is not one or cannot be read.
     */
    public static AdaptiveIconLayer create(Resources res, int id, Resources.Theme theme) {
        final XmlResourceParser parser;
        try {
            parser = res.getXml(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
        try {
            int type = parser.next();
            while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                type = parser.next();
            }
            if (type != XmlPullParser.START_TAG) {
                return null;
            }
            return fromXml(res, parser, parser, theme);
        } catch (XmlPullParserException | IOException e) {
            ErrorLogger.log(e);
            return null;
        } finally {
            parser.close();
        }
    }

    /**
     * The parser must stand on the root tag. A layer names its drawable in android:drawable or
     * holds it as its child element. A root other than adaptive-icon gives null.
     */
    public static AdaptiveIconLayer fromXml(Resources res, XmlPullParser parser, AttributeSet attrs,
                                            Resources.Theme theme) throws XmlPullParserException, IOException {
        final String root = parser.getName();
        if (!"adaptive-icon".equals(root) && !"adaptive-icon-compat".equals(root)) {
            return null;
        }
        Drawable background = null;
        Drawable foreground = null;
        final int rootDepth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > rootDepth)) {
            if (type != XmlPullParser.START_TAG || parser.getDepth() != rootDepth + 1) {
                continue;
            }
            final String name = parser.getName();
            if ("background".equals(name)) {
                background = readLayer(res, parser, attrs, theme);
            } else if ("foreground".equals(name)) {
                foreground = readLayer(res, parser, attrs, theme);
            }
        }
        return new AdaptiveIconLayer(background, foreground);
    }

    private static Drawable readLayer(Resources res, XmlPullParser parser, AttributeSet attrs,
                                      Resources.Theme theme) throws XmlPullParserException, IOException {
        final int drawableId = attrs.getAttributeResourceValue(ANDROID_NS, "drawable", 0);
        if (drawableId != 0) {
            return res.getDrawable(drawableId, theme);
        }
        final int layerDepth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > layerDepth)) {
            if (type == XmlPullParser.START_TAG) {
                return Drawable.createFromXmlInner(res, parser, attrs, theme);
            }
        }
        return null;
    }

    public Drawable getBackground() {
        return background;
    }

    public Drawable getForeground() {
        return foreground;
    }

    public IconShape getShape() {
        return shape;
    }

    public void setShape(IconShape shape) {
        this.shape = shape;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        final int size = bounds.width();
        final int layerSize = (int) (1.5f * size * shape.getDeclaredScale());
        final int inset = (layerSize - size) / 2;
        layerBounds.set(bounds.left - inset, bounds.top - inset, bounds.right + inset, bounds.bottom + inset);
        // The shape's path is in a 100 by 100 box.
        matrix.setScale(size / 100f, bounds.height() / 100f);
        matrix.postTranslate(bounds.left, bounds.top);
        shape.getPath().transform(matrix, shapePath);
        final int count = canvas.save();
        if (!shapePath.isEmpty()) {
            canvas.clipPath(shapePath);
        }
        if (background != null) {
            background.setBounds(layerBounds);
            background.draw(canvas);
        }
        if (foreground != null) {
            foreground.setBounds(layerBounds);
            foreground.draw(canvas);
        }
        canvas.restoreToCount(count);
    }

    /**
     * The part of the background layer that shows: 72 of its 108 units.
     */
    @Override
    public int getIntrinsicWidth() {
        return background == null || background.getIntrinsicWidth() < 0 ? -1 : background.getIntrinsicWidth() * 2 / 3;
    }

    @Override
    public int getIntrinsicHeight() {
        return background == null || background.getIntrinsicHeight() < 0 ? -1 : background.getIntrinsicHeight() * 2 / 3;
    }

    /**
     * The whole icon, cut to its shape, at size by size pixels.
     */
    @Override
    public Bitmap getBitmap(int size) {
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Rect oldBounds = new Rect(getBounds());
        setBounds(0, 0, size, size);
        draw(canvas);
        setBounds(oldBounds);
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * Each layer drawn on its own at the full layer size (1.5 times the icon, scaled by the
     * shape), so it can be moved under the shape's cut-out; there is no third layer. The bitmap
     * argument is not needed: the layers are drawn from the drawables.
     */
    @Override
    public Triple<ShaderSpec, ShaderSpec, ShaderSpec> createLayers(Bitmap bitmap, int size) {
        final int layerSize = Math.max(1, (int) (1.5f * size * shape.getDeclaredScale()));
        return new Triple<>(layerFill(background, layerSize), layerFill(foreground, layerSize), null);
    }

    private static ShaderSpec layerFill(Drawable layer, int layerSize) {
        if (layer == null) {
            return null;
        }
        final Bitmap bitmap = Bitmap.createBitmap(layerSize, layerSize, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Rect oldBounds = new Rect(layer.getBounds());
        layer.setBounds(0, 0, layerSize, layerSize);
        layer.draw(canvas);
        layer.setBounds(oldBounds);
        canvas.setBitmap(null);
        return new ScaledBitmapFill(bitmap, layerSize, 0);
    }

    /**
     * Background under foreground, both cut to the shape.
     */
    @Override
    public RenderMode getRenderMode() {
        return RenderMode.NORMAL;
    }

    @Override
    public void setAlpha(int alpha) {
        if (background != null) {
            background.setAlpha(alpha);
        }
        if (foreground != null) {
            foreground.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (background != null) {
            background.setColorFilter(colorFilter);
        }
        if (foreground != null) {
            foreground.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
