package app.launcher

import android.content.ComponentName
import android.content.res.AssetManager
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.SweepGradient
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.v7.graphics.Palette
import android.os.Build
import android.util.SparseIntArray
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.zip.ZipFile
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

object AdaptiveIconRenderer {
    /**
     * When true, reshapeIcon keeps sampling after a failed check instead of stopping, logs every
     * mismatch, and writes the sampled outline and the source bitmap as PNG files to external
     * storage.
     */
    var debugEnabled: Boolean = false
    /**
     * Placeholder bitmap that drawIcon scales onto a canvas; refreshCachedIcon rebuilds it
     * whenever the configured shape's pathData differs from lastIconKey.
     */
    private var cachedIcon: Bitmap? = null
    val canvasCache = CanvasLocal()
    /**
     * Index 0 holds the pixel-scaled outline in applyMaskWithShadow and reshapeIcon, and index 1
     * holds the shrunken inner outline in reshapeIcon; every user resets its path before finishing
     * so the next caller starts empty.
     */
    val pathHolders =
        arrayOf(
            PathLocal(),
            PathLocal()
        )
    /**
     * Source and destination rectangles used when drawIcon stretches the cached placeholder to the
     * canvas size.
     */
    private val rectHolders =
        arrayOf(
            RectLocal(),
            RectLocal()
        )
    val matrixCache = MatrixLocal()
    val paintCache = PaintLocal()
    /**
     * Shape key that cachedIcon was built for, compared against IconShape.pathData in
     * refreshCachedIcon.
     */
    private var lastIconKey: String = ""
    /**
     * Shared (0, 0) result that stands for no icon id, returned by parseIconIds and by every
     * failure path of loadIconIds.
     */
    private val emptyPair = Pair<Int?, Int?>(0, 0)
    /**
     * Reflective AssetManager.setConfiguration variant that takes a color mode; it is looked up
     * only on API 26 and later and stays null below that.
     */
    private val setConfigurationNew = if (Build.VERSION.SDK_INT >= 26) ReflectionUtil.findPublicMethod(
        AssetManager::class.java,
        "setConfiguration",
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        String::class.java,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType
    ) else null
    /**
     * Variant without the color mode argument, looked up only below API 26;
     * applyAssetConfiguration chooses between the two by SDK level.
     */
    private val setConfigurationLegacy = if (Build.VERSION.SDK_INT < 26) ReflectionUtil.findPublicMethod(
        AssetManager::class.java,
        "setConfiguration",
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        String::class.java,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType
    ) else null
    /**
     * Passed as keyboardHidden by applyLocaleConfig when the configuration reports a keyboard as
     * not hidden while the hardware keyboard is hidden.
     */
    private var defaultKeyboardHidden = 3
    /**
     * Per-thread three-slot buffers for one LAB color; in reshapeIcon labBufferA holds the
     * reference color of the current outline band and labBufferB the sample being compared, so
     * threads never overwrite each other's values.
     */
    private val labBufferA =
        object : ThreadLocal<DoubleArray>() {
            protected override fun initialValue(): DoubleArray {
                return createBuffer()
            }

            protected fun createBuffer(): DoubleArray {
                return DoubleArray(3)
            }
        }
    private val labBufferB =
        object : ThreadLocal<DoubleArray>() {
            protected override fun initialValue(): DoubleArray {
                return createBuffer()
            }

            protected fun createBuffer(): DoubleArray {
                return DoubleArray(3)
            }
        }
    /**
     * Largest LAB distance between an outline sample and the current reference that still counts
     * as the same border; for example a distance of 20 is a mismatch, while 10 is recorded as a
     * gradual shade.
     */
    private val colorThreshold = 17
    // Circle in a 100x100 box, used where the system icon mask is not available
    val defaultMaskPath = "M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0"
    /**
     * On API 26 and later this is the framework's config_icon_mask path string; earlier versions
     * fall back to defaultMaskPath.
     */
    val maskName =
        if (Build.VERSION.SDK_INT >= 26) {
            Resources.getSystem()
                .getString(
                    Resources.getSystem()
                        .getIdentifier("config_icon_mask", "string", "android")
                )
        } else {
            defaultMaskPath
        }

    /**
     * Walks the manifest once: the application tag's icon and roundIcon become defaults, and the
     * activity whose android:name equals the component's class name replaces both, but only when
     * that activity declares a nonzero icon. Any parse exception ends the walk quietly, and the
     * parser is closed in every case. The result is (icon, roundIcon), where roundIcon may be 0
     * alongside a nonzero icon, or emptyPair when no icon id was found.
     */
    private fun parseIconIds(parser: XmlResourceParser, cn: ComponentName): Pair<Int?, Int?> {
        var foundId = 0
        var roundId = 0

        try {
            while (parser.getEventType() != 1 /* XmlPullParser.END_DOCUMENT */) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    val nodeName: String? = parser.getName()
                    if ("application" == nodeName) {
                        foundId = parser.getAttributeResourceValue(
                            "http://schemas.android.com/apk/res/android",
                            "icon",
                            0
                        )
                        roundId = parser.getAttributeResourceValue(
                            "http://schemas.android.com/apk/res/android",
                            "roundIcon",
                            0
                        )
                    } else if ("activity" == nodeName) {
                        val className = parser.getAttributeValue(
                            "http://schemas.android.com/apk/res/android",
                            "name"
                        )
                        if (cn.getClassName() == className) {
                            val id = parser.getAttributeResourceValue(
                                "http://schemas.android.com/apk/res/android",
                                "icon",
                                0
                            )
                            val roundedId = parser.getAttributeResourceValue(
                                "http://schemas.android.com/apk/res/android",
                                "roundIcon",
                                0
                            )
                            // An activity without its own icon keeps the application's pair,
                            // including the application's round icon.
                            if (id != 0) {
                                foundId = id
                                roundId = roundedId
                            }
                            // The walk stops at the requested activity, so later tags cannot
                            // change the result.
                            break
                        }
                    }
                }
                parser.next()
            }
        } catch (_: Exception) {
        } finally {
            try {
                parser.close()
            } catch (_: Exception) {
            }
        }

        return if (foundId != 0) Pair<Int?, Int?>(foundId, roundId) else emptyPair
    }

    /**
     * On API 26 and later the manifest is read straight from the APK at sourceDir; earlier
     * versions take it from the given Resources' AssetManager. Both paths end in parseIconIds. A
     * zip that cannot be opened yields emptyPair, and an IOException while reading is logged
     * before emptyPair is returned.
     */
    fun loadIconIds(info: AppInfoSource, resources: Resources): Pair<Int?, Int?> {
        if (Build.VERSION.SDK_INT >= 26) {
            val zipFile: ZipFile
            try {
                zipFile = ZipFile(File(info.applicationInfo.sourceDir))
            } catch (_: Exception) {
                return emptyPair
            }

            try {
                val manifest = zipFile.getEntry("AndroidManifest.xml")
                // The return value is computed before the finally block runs, and parseIconIds
                // reads to the end and closes its parser first, so the zip is closed only after
                // parsing has finished.
                return parseIconIds(
                    ManifestXmlParser(BufferedInput(zipFile.getInputStream(manifest))),
                    info.componentName
                )
            } catch (e: IOException) {
                ErrorLogger.log(e)
            } finally {
                try {
                    zipFile.close()
                } catch (_: Exception) {
                }
            }

            return emptyPair
        } else {
            return parseIconIds(
                resources.getAssets().openXmlResourceParser("AndroidManifest.xml"),
                info.componentName
            )
        }
    }

    /**
     * Pushes a full configuration into the AssetManager through whichever reflective method
     * matches the SDK level. It returns true only when invoke completes; a missing method or a
     * thrown exception gives false, and callers use that to skip work that relies on the new
     * configuration.
     */
    private fun applyAssetConfiguration(
        am: AssetManager?,
        mcc: Int,
        mnc: Int,
        locale: String?,
        orientation: Int,
        touchscreen: Int,
        density: Int,
        keyboard: Int,
        keyboardHidden: Int,
        navigation: Int,
        screenWidth: Int,
        screenHeight: Int,
        smallestScreenWidthDp: Int,
        screenWidthDp: Int,
        screenHeightDp: Int,
        screenLayout: Int,
        uiMode: Int,
        colorMode: Int,
        sdk: Int
    ): Boolean {
        var result = false
        if (Build.VERSION.SDK_INT >= 26) {
            if (setConfigurationNew != null) {
                try {
                    setConfigurationNew.invoke(
                        am,
                        mcc,
                        mnc,
                        locale,
                        orientation,
                        touchscreen,
                        density,
                        keyboard,
                        keyboardHidden,
                        navigation,
                        screenWidth,
                        screenHeight,
                        smallestScreenWidthDp,
                        screenWidthDp,
                        screenHeightDp,
                        screenLayout,
                        uiMode,
                        colorMode,
                        sdk
                    )
                    result = true
                } catch (_: Exception) {
                }
            }
        } else if (setConfigurationLegacy != null) {
            try {
                setConfigurationLegacy.invoke(
                    am,
                    mcc,
                    mnc,
                    locale,
                    orientation,
                    touchscreen,
                    density,
                    keyboard,
                    keyboardHidden,
                    navigation,
                    screenWidth,
                    screenHeight,
                    smallestScreenWidthDp,
                    screenWidthDp,
                    screenHeightDp,
                    screenLayout,
                    uiMode,
                    sdk
                )
                result = true
            } catch (_: Exception) {
            }
        }

        return result
    }

    /**
     * Copies the current Configuration and display metrics into the AssetManager with sdk in place
     * of the platform version, so later resource lookups pick qualifiers as a device at that level
     * would. It returns whether the reflective call succeeded.
     */
    fun applyLocaleConfig(resources: Resources, sdk: Int): Boolean {
        val config = resources.getConfiguration()
        var keyboardHidden = config.keyboardHidden
        // Only the case of a keyboard reported as not hidden while the hardware keyboard is hidden
        // is remapped; every other keyboardHidden value passes through unchanged.
        if (keyboardHidden == Configuration.KEYBOARDHIDDEN_NO && config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            // A keyboard is available while the hardware one is hidden: report the soft keyboard state.
            keyboardHidden = defaultKeyboardHidden
        }
        val metrics = resources.getDisplayMetrics()
        var screenHeight: Int
        var screenWidth: Int
        // The longer side is always passed as the width whatever the orientation; for example
        // 1080x2340 portrait metrics give width 2340 and height 1080.
        if (metrics.widthPixels >= metrics.heightPixels) {
            screenWidth = metrics.widthPixels
            screenHeight = metrics.heightPixels
        } else {
            screenWidth = metrics.heightPixels
            screenHeight = metrics.widthPixels
        }
        var colorMode = 0
        if (Build.VERSION.SDK_INT >= 26) {
            colorMode = config.colorMode
        }
        // Asset configurations use the legacy codes for these languages
        val languageTag = config.locale.toLanguageTag()
        var localeName = languageTag.lowercase(Locale.US)
        if (languageTag == "he") {
            localeName = "iw"
        } else if (languageTag == "id") {
            localeName = "in"
        } else if (languageTag == "yi") {
            localeName = "ji"
        }
        val result = applyAssetConfiguration(
            resources.getAssets(),
            config.mcc,
            config.mnc,
            localeName,
            config.orientation,
            config.touchscreen,
            config.densityDpi,
            config.keyboard,
            keyboardHidden,
            config.navigation,
            screenWidth,
            screenHeight,
            config.smallestScreenWidthDp,
            config.screenWidthDp,
            config.screenHeightDp,
            config.screenLayout,
            config.uiMode,
            colorMode,
            sdk
        )
        // Only the restoring call, where sdk equals the running version, goes on to
        // Resources.updateConfiguration; calls with another level stop after the AssetManager
        // change.
        if (sdk == Build.VERSION.SDK_INT) {
            resources.updateConfiguration(config, metrics)
        }
        return result
    }

    /**
     * Decodes iconId as it resolves on API 25, so resources under v26 qualifiers are skipped. On
     * API 25 it decodes directly; otherwise it switches the asset configuration to level 25 for
     * the decode and switches back afterwards. It returns null when that switch fails, and also
     * when iconId is 0 because icon is never set.
     */
    fun loadLegacyIcon(
        iconProvider: IconProvider,
        `package`: String?,
        iconId: Int,
        profile: Int,
        resources: Resources
    ): Bitmap? {
        var icon: Bitmap? = null
        if (iconId != 0) {
            if (25 == Build.VERSION.SDK_INT) {
                icon = BitmapUtils.decodeResource(
                    resources,
                    iconId,
                    iconProvider.getIconSize(),
                    iconProvider.getIconDensity(),
                    iconProvider.getIconDensity(),
                    null,
                    false,
                    null
                )
            } else if (applyLocaleConfig(resources, 25)) {
                try {
                    icon = BitmapUtils.decodeResource(
                        resources,
                        iconId,
                        iconProvider.getIconSize(),
                        iconProvider.getIconDensity(),
                        iconProvider.getIconDensity(),
                        null,
                        false,
                        null
                    )
                } finally {
                    // Runs even when decoding throws; without it, every later lookup through these
                    // Resources would keep resolving as on API 25.
                    applyLocaleConfig(resources, Build.VERSION.SDK_INT)
                }
            } else {
                return null
            }
        }

        return icon
    }

    /**
     * Skips ahead to the first start tag and throws when the document has none. Only an
     * adaptive-icon or adaptive-icon-compat root is inflated through AdaptiveIconLayer.fromXml and
     * rendered at the density-derived size; any other root, or a null inflate result, gives null.
     */
    @Throws(XmlPullParserException::class)
    private fun renderXmlIcon(
        parser: XmlResourceParser,
        res: Resources,
        density: Int,
        target: WallpaperHolder?
    ): Bitmap? {
        var type: Int
        type = parser.next()
        while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            type = parser.next()
        }
        if (type != XmlPullParser.START_TAG) {
            throw XmlPullParserException("No start tag found")
        }
        val name: String? = parser.getName()
        if (name == "adaptive-icon" || name == "adaptive-icon-compat") {
            val dr = AdaptiveIconLayer.fromXml(res, parser, parser, null)
            if (dr != null) {
                return renderAdaptiveDrawable(dr, density, target)
            }
        }

        return null
    }

    /**
     * Counterpart of loadLegacyIcon at level 26, so the adaptive icon XML under v26 qualifiers is
     * chosen on other platform versions too. Failures from getXml and from rendering are swallowed
     * and leave the result null, and the parser is closed once it has been obtained.
     */
    fun loadAdaptiveXmlIcon(
        iconProvider: IconProvider,
        `package`: String?,
        iconId: Int,
        resources: Resources,
        target: WallpaperHolder?
    ): Bitmap? {
        var bitmap: Bitmap? = null
        if (iconId != 0) {
            if (26 == Build.VERSION.SDK_INT) {
                var parser: XmlResourceParser? = null
                try {
                    parser = resources.getXml(iconId)
                } catch (_: Exception) {
                }

                if (parser != null) {
                    try {
                        bitmap = renderXmlIcon(
                            parser,
                            resources,
                            iconProvider.getIconDensity(),
                            target
                        )
                    } catch (_: Exception) {
                    } finally {
                        parser.close()
                    }
                }
            } else if (applyLocaleConfig(resources, 26)) {
                try {
                    var parser: XmlResourceParser? = null
                    try {
                        parser = resources.getXml(iconId)
                    } catch (_: Exception) {
                    }

                    if (parser != null) {
                        try {
                            bitmap = renderXmlIcon(
                                parser,
                                resources,
                                iconProvider.getIconDensity(),
                                target
                            )
                        } catch (_: Exception) {
                        } finally {
                            parser.close()
                        }
                    }
                } finally {
                    // Restores the running level even when parsing throws, for the same reason as
                    // in loadLegacyIcon.
                    applyLocaleConfig(resources, Build.VERSION.SDK_INT)
                }
            } else {
                return null
            }
        }

        return bitmap
    }

    /**
     * Accepts a platform AdaptiveIconDrawable, split into an AdaptiveIconLayer from its background
     * and foreground, or an AdaptiveIconLayer as is; anything else returns null. It registers the
     * layer with target, draws both layers oversized into a square bitmap, then cuts the bitmap to
     * the layer's shape with applyMask.
     */
    fun renderAdaptiveDrawable(
        dr: Drawable,
        originalSize: Int,
        target: WallpaperHolder?
    ): Bitmap? {
        val layer: AdaptiveIconLayer
        if (Build.VERSION.SDK_INT >= 26 && dr is AdaptiveIconDrawable) {
            layer = AdaptiveIconLayer(dr.getBackground(), dr.getForeground())
        } else if (dr is AdaptiveIconLayer) {
            layer = dr
        } else {
            return null
        }

        // A size of zero or less falls back to the default largest icon size and is logged with a
        // stack trace.
        val size =
            if (originalSize <= 0) BadgePrefs.DEFAULT.getLargestIconSize().getSize() else originalSize
        target?.setSource(layer)
        if (originalSize <= 0) {
            TaggedLogger.log(Throwable(), "handleAdaptiveIcon " + dr + " " + originalSize)
        }
        // applyMask draws the cached placeholder through drawIcon, so the cache is brought in line
        // with the current shape first.
        refreshCachedIcon()
        val canvas = canvasCache.get()
        val icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(icon)
        val count = canvas.save()
        // Layers are drawn at 1.5 times the size times the shape's declaredScale, centered, so
        // their edges fall outside the bitmap; for example size 100 with declaredScale 1 gives
        // offset 150, offset2 25 and bounds (-25, -25, 125, 125).
        val offset =
            (1.5f * size * layer.shape.declaredScale).toInt()
        val offset2 = (offset - size) / 2
        val bounds = Rect(-offset2, -offset2, size + offset2, size + offset2)
        try {
            layer.background?.setBounds(bounds)
            layer.background?.draw(canvas)
            layer.foreground?.setBounds(bounds)
            layer.foreground?.draw(canvas)
        } finally {
            // Restores and detaches even when a layer's draw throws, so the shared canvas does not
            // stay bound to this bitmap.
            canvas.restoreToCount(count)
            canvas.setBitmap(null)
        }
        return applyMask(layer.shape, icon, 1f, size, 0, "")
    }

    /**
     * Builds the placeholder for a shape: a two-color AdaptiveIconLayer drawn at the default
     * largest icon size on a private canvas and passed through ColorFilterApplier. The bitmap is
     * cleared to transparent after the first draw, so only the second draw reaches the output.
     */
    private fun createPlaceholderIcon(shape: IconShape): Bitmap {
        val adaptiveIcon = AdaptiveIconLayer(ColorDrawable(-1), ColorDrawable(-65536))
        adaptiveIcon.setShape(shape)
        val size = BadgePrefs.DEFAULT.getLargestIconSize().getSize()
        val canvas = android.graphics.Canvas()
        val tempIcon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(tempIcon)
        adaptiveIcon.setBounds(0, 0, tempIcon.width, tempIcon.height)
        adaptiveIcon.draw(canvas)
        tempIcon.eraseColor(0)
        val saveCount = canvas.save()
        adaptiveIcon.draw(canvas)
        canvas.restoreToCount(saveCount)
        canvas.setBitmap(null)
        return ColorFilterApplier(size).applyTo(tempIcon)
    }

    /**
     * Rebuilds the placeholder only when the configured shape's pathData changes; the shape
     * preference must be non-null here.
     */
    fun refreshCachedIcon() {
        val shape = LauncherPrefs.getInstance().adaptiveIconShape
            .get()
        val key = shape!!.pathData
        if (lastIconKey != key) {
            cachedIcon = createPlaceholderIcon(shape)
            lastIconKey = key
        }
    }

    /**
     * The configured shape is served from the cache and stretched to the whole canvas; any other
     * shape builds a fresh placeholder on every call and draws it at the origin at its own size.
     */
    fun drawIcon(
        canvas: android.graphics.Canvas,
        shape: IconShape = LauncherPrefs.getInstance().adaptiveIconShape
            .get()!!
    ) {
        if (shape != LauncherPrefs.getInstance().adaptiveIconShape
                .get()
        ) {
            canvas.drawBitmap(createPlaceholderIcon(shape), 0.0f, 0.0f, paintCache.obtainPaint())
        } else {
            refreshCachedIcon()
            val icon = cachedIcon!!
            canvas.drawBitmap(
                icon,
                rectHolders[0]
                    .obtainRect(0, 0, icon.width, icon.height),
                rectHolders[1]
                    .obtainRect(0, 0, canvas.width, canvas.height), paintCache.obtainPaint()
            )
        }
    }

    /**
     * Uses one shadow color for all four quadrants; a color of 0 means no colored layer is painted
     * under the foreground.
     */
    fun applyMask(
        shape: IconShape,
        foreground: Bitmap,
        scale: Float,
        size: Int,
        shadowColor: Int,
        name: String
    ): Bitmap {
        return applyMaskWithShadow(
            shape,
            foreground,
            scale,
            size,
            ShadowConfig(shadowColor, shadowColor, shadowColor, shadowColor),
            name
        )
    }

    /**
     * Composites in three passes on the shared canvas: an ALPHA_8 mask of the shape, then the
     * placeholder plus the mask painted in the shadow colors, then the foreground drawn through
     * the mask with a BitmapShader. The paint and matrix come from shared caches, and the shader
     * and matrix are cleared before returning.
     */
    fun applyMaskWithShadow(
        shape: IconShape,
        foreground: Bitmap,
        scale: Float,
        size: Int,
        shadow: ShadowConfig,
        name: String
    ): Bitmap {
        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val mask = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8)
        val p = paintCache.obtainPaint()
        val c = canvasCache.get()
        val m = matrixCache.obtainMatrix()

        c.setBitmap(mask)
        CanvasUtils.withSavedCanvas(c) {
            val path = pathHolders[0].obtainPath()
            // Shape paths use a 100-unit box, so size / 100 turns units into pixels; size 192
            // gives a factor of 1.92, applied before declaredScale shrinks or grows the mask about
            // the center.
            m.setScale(size / 100f, size / 100f)
            shape.path.transform(m, path)
            c.scale(shape.declaredScale, shape.declaredScale, size / 2f, size / 2f)
            c.drawPath(path, p)
            path.reset()
            m.reset()
        }
        c.setBitmap(null)

        c.setBitmap(result)
        drawIcon(c, shape)
        // When all four corners match, the whole mask is painted in one pass; otherwise each
        // nonzero corner color is painted only inside its quadrant. Drawing an ALPHA_8 bitmap
        // fills its covered pixels with the paint color.
        if (shadow.topLeft == shadow.topRight && shadow.topLeft == shadow.bottomLeft && shadow.topLeft == shadow.bottomRight) {
            if (shadow.topLeft != 0) {
                p.setColor(shadow.topLeft)
                c.drawBitmap(mask, 0f, 0f, p)
                // The paint is shared, so its color goes back to white after each tinted pass.
                p.setColor(Color.WHITE)
            }
        } else {
            if (shadow.topLeft != 0) {
                CanvasUtils.withSavedCanvas(c) {
                    // Quadrants split at integer halves; for size 75 the split falls at 37, so the
                    // left and top quadrants cover 0 to 37 and the others 37 to 75.
                    c.clipRect(0, 0, size / 2, size / 2)
                    p.setColor(shadow.topLeft)
                    c.drawBitmap(mask, 0f, 0f, p)
                    p.setColor(Color.WHITE)
                }
            }
            if (shadow.topRight != 0) {
                CanvasUtils.withSavedCanvas(c) {
                    c.clipRect(size / 2, 0, size, size / 2)
                    p.setColor(shadow.topRight)
                    c.drawBitmap(mask, 0f, 0f, p)
                    p.setColor(Color.WHITE)
                }
            }
            if (shadow.bottomLeft != 0) {
                CanvasUtils.withSavedCanvas(c) {
                    c.clipRect(0, size / 2, size / 2, size)
                    p.setColor(shadow.bottomLeft)
                    c.drawBitmap(mask, 0f, 0f, p)
                    p.setColor(Color.WHITE)
                }
            }
            if (shadow.bottomRight != 0) {
                CanvasUtils.withSavedCanvas(c) {
                    c.clipRect(size / 2, size / 2, size, size)
                    p.setColor(shadow.bottomRight)
                    c.drawBitmap(mask, 0f, 0f, p)
                    p.setColor(Color.WHITE)
                }
            }
        }

        // The shader matrix first stretches the foreground to the result size, then scales it by
        // scale about the center, so a value below 1 shrinks the artwork inside the mask; the
        // tinted fallback in processIcon uses this.
        val shader = BitmapShader(foreground, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        m.reset()
        m.setScale(
            result.width / foreground.width.toFloat(),
            result.height / foreground.height.toFloat()
        )
        m.postScale(scale, scale, result.width / 2f, result.height / 2f)
        shader.setLocalMatrix(m)
        p.setShader(shader)
        val centerX = result.width / 2
        val centerY = result.height / 2
        // Clip bounds trace a centered square of the scaled size; for size 192 and scale 0.65 the
        // width is 124.8, startX is 96 - 62.4 = 33.6 and endX is 158.4.
        val width = result.width * scale
        val height = result.height * scale
        val startX = centerX - width / 2
        val startY = centerY - height / 2
        val endX = startX + width
        val endY = startY + width
        CanvasUtils.withSavedCanvas(c) {
            c.clipRect(startX, startY, endX, endY)
            // With the shader on the paint, drawing the alpha mask again places foreground pixels
            // only where the mask has coverage and inside the clip.
            c.drawBitmap(mask, 0f, 0f, p)
        }

        c.setBitmap(null)
        m.reset()
        p.setShader(null)
        return result
    }

    /**
     * Euclidean distance between two LAB triples; for example (50, 0, 0) against (53, 4, 0) gives
     * 5.
     */
    private fun colorDistance(first: DoubleArray, second: DoubleArray): Double {
        val l = (first[0] - second[0])
        val a = (first[1] - second[1])
        val b = (first[2] - second[2])
        return sqrt(l * l + a * a + b * b)
    }

    /**
     * Samples the foreground along the outline of its detected shape (iconResult.shape, offset and
     * scale) to see whether the border is one color or a smooth run of colors. If so, it paints a
     * new background from those colors, redraws the foreground clipped to the detected outline,
     * masks the result to shape and reports the fill to target. It returns null when the border is
     * not opaque or changes color too often.
     */
    private fun reshapeIcon(
        shape: IconShape,
        foreground: Bitmap,
        size: Int,
        iconResult: IconConfig,
        target: WallpaperHolder?,
        str: String
    ): Bitmap? {
        var result: Bitmap? = null
        var canReshape: Boolean
        var baseColor = 0
        var lastColor = 0
        val labA = labBufferA.get()
        val labB = labBufferB.get()
        canReshape = true

        // Colors found along the outline, keyed by angle
        val colors = SparseIntArray(360)
        var innerMismatchCount = 0
        val debugDrawer: Bitmap? = if (debugEnabled) Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(), Bitmap.Config.ARGB_8888) else null
        val m = matrixCache.obtainMatrix()
        val minSize = min(foreground.getWidth(), foreground.getHeight())
        // Maps the known shape's 100-unit path onto the foreground's smaller side, shifts it by
        // half the detected offsets, then scales it about the center by declaredScale over the
        // detected scale and by iconScale.
        m.setScale(minSize / 100f, minSize / 100f)
        val knownShape = iconResult.shape
        val offX = -iconResult.horizontalOffset / 2f
        val offY = -iconResult.verticalOffset / 2f
        m.postTranslate(
            offX,
            if (offY < 0) offY - 1 else offY
        )
        m.postScale(
            knownShape.declaredScale / iconResult.scale,
            knownShape.declaredScale / iconResult.scale,
            minSize / 2f,
            minSize / 2f
        )
        m.postScale(knownShape.iconScale, knownShape.iconScale, minSize / 2f, minSize / 2f)
        // Icons detected as square are sampled along the rounded square outline.
        val icPath = if (knownShape === IconShape.SQUARE) IconShape.ROUNDED_SQUARE.path else knownShape.path
        val path: Path = pathHolders[0].obtainPath()
        icPath.transform(m, path)
        val pathMeasure = PathMeasure(path, false)
        val pos = FloatArray(2)
        // Inner samples of SAMSUNG_SQUIRCLE icons get a looser threshold of 65 instead of
        // colorThreshold.
        val innerDiffThreshold = if (knownShape === IconShape.SAMSUNG_SQUIRCLE) 65 else colorThreshold
        var lastAngle = 0
        var mismatchCount = 0
        var innerPath: Path? = null
        var innerPathMeasure: PathMeasure? = null
        // A second ring at 85% of the outline, scaled about the center, is checked only when a
        // circular icon is being reshaped to a shape that is neither circular nor TEARDROP.
        if (knownShape.isCircle && !shape.isCircle && shape != IconShape.TEARDROP) {
            innerPath = pathHolders[1].obtainPath()
            m.reset()
            m.setScale(0.85f, 0.85f, minSize / 2f, minSize / 2f)
            path.transform(m, innerPath)
            innerPathMeasure = PathMeasure(innerPath, false)
        }
        var x = 0
        while (x < 360) {
            // Takes 360 evenly spaced samples; dividing by 359 puts x = 0 at the start of the path
            // and x = 359 at its end.
            pathMeasure.getPosTan(x * pathMeasure.getLength() / 359f, pos, null)
            val px = pos[0].roundToInt().coerceIn(0, minSize - 1)
            val py = pos[1].roundToInt().coerceIn(0, minSize - 1)
            // atan2(dx, -dy) yields clockwise degrees from the top in the range -180 to 180;
            // adding 270 modulo 360 puts zero at the right as SweepGradient does, so right,
            // bottom, left and top map to 0, 90, 180 and 270.
            val angle = Math.toDegrees(
                Math.atan2(
                    (px - minSize / 2).toDouble(),
                    (minSize / 2 - py).toDouble()
                )
            )
            var sideIndex = (angle.roundToInt() + 270) % 360
            val pixel = foreground.getPixel(px, py)
            if (debugEnabled && debugDrawer != null) {
                debugDrawer.setPixel(px, py, if (Color.alpha(pixel) != 0) pixel else Color.BLACK)
            }
            val a = Color.alpha(pixel)
            // Any outline sample with alpha below 249 means the border is not opaque, so the icon
            // cannot be reshaped.
            if (a < 249) {
                canReshape = false
                if (!debugEnabled) {
                    break
                }
                TaggedLogger.log(
                    "Breaking, found transparent (" + Integer.toHexString(
                        a
                    ) + ") at " + px + ", " + py + "  " + x + "\u00ba"
                )
            } else if (x == 0) {
                // The first sample sets the base color, the reference LAB value in labA, and the
                // color at key 0.
                android.support.v4.graphics.ColorUtils.colorToLAB(pixel, labA)
                colors.put(sideIndex, pixel)
                // While sample angles keep rising, key 0 is rewritten with the newest recorded
                // color; once an angle drops below lastAngle, lastAngle is held instead of moving
                // back.
                if (sideIndex >= lastAngle) {
                    colors.put(0, pixel)
                } else {
                    sideIndex = lastAngle
                }
                lastColor = pixel
                baseColor = pixel
                lastAngle = sideIndex
            } else if (pixel != lastColor) {
                var distance = 0.0
                if (pixel != lastColor) {
                    android.support.v4.graphics.ColorUtils.colorToLAB(pixel, labB)
                    distance = colorDistance(labA, labB)
                }
                // Jumps larger than colorThreshold are counted; up to 45 are tolerated and the
                // 46th ends the scan as not reshapable.
                if (distance > colorThreshold) {
                    mismatchCount++
                    if (mismatchCount <= 45) {
                        if (debugEnabled) {
                            TaggedLogger.log(
                                "Mismatch " + Integer.toHexString(
                                    pixel
                                ) + "   " + Integer.toHexString(baseColor) + " " + distance + ", incrementing to " + mismatchCount
                            )
                        }
                    } else {
                        canReshape = false
                        if (!debugEnabled) {
                            break
                        }

                        TaggedLogger.log(
                            "Breaking, found mismatch " + Integer.toHexString(
                                pixel
                            ) + "   " + Integer.toHexString(baseColor) + " " + distance
                        )
                    }
                } else if (distance > 0.5f) {
                    colors.put(sideIndex, pixel)
                    if (sideIndex >= lastAngle) {
                        colors.put(0, pixel)
                    } else {
                        sideIndex = lastAngle
                    }
                    System.arraycopy(labB, 0, labA, 0, labB.size)
                    lastColor = pixel
                    lastAngle = sideIndex
                }
            }
            if (innerPath != null && innerPathMeasure != null) {
                innerPathMeasure.getPosTan((x * innerPathMeasure.getLength() / 359f), pos, null)
                val innerPixel = foreground.getPixel(
                    pos[0].roundToInt().coerceIn(0, minSize - 1),
                    pos[1].roundToInt().coerceIn(0, minSize - 1)
                )
                var innerDistance = 0.0
                // An inner pixel equal to the base or last color counts as distance 0; any other
                // pixel is measured against the current reference in labA.
                if (innerPixel != baseColor) {
                    if (innerPixel != lastColor) {
                        android.support.v4.graphics.ColorUtils.colorToLAB(innerPixel, labB)
                        innerDistance = colorDistance(labA, labB)
                    }
                }
                if (innerDistance > innerDiffThreshold) {
                    innerMismatchCount++
                    if (debugEnabled) {
                        TaggedLogger.log(
                            "Inner mismatch @ " + px + ',' + py + " (" + x + ") " +
                                Integer.toHexString(innerPixel) + ' ' + innerMismatchCount
                        )
                    }
                    // More than 180 of the 360 inner samples straying past the threshold ends the
                    // scan.
                    if (innerMismatchCount > 180) {
                        canReshape = false
                        if (!debugEnabled) {
                            break
                        }
                        TaggedLogger.log("Breaking, too much inner radius mismatch $str")
                    }
                }
            }
            x++
        }
        if (innerPath != null) {
            innerPath.reset()
        }
        if (debugEnabled && debugDrawer != null) {
            debugDrawer.setPixel(0, 0, Color.BLACK)
            debugDrawer.setPixel(0, debugDrawer.height - 1, Color.BLACK)
            debugDrawer.setPixel(debugDrawer.width - 1, 0, Color.BLACK)
            debugDrawer.setPixel(debugDrawer.width - 1, debugDrawer.height - 1, Color.BLACK)
            FileOutputStream(File("/sdcard/nova_debugPath.png")).use { out ->
                debugDrawer.compress(
                    Bitmap.CompressFormat.PNG,
                    100,
                    out
                )
            }
            FileOutputStream(File("/sdcard/nova_debugSrc.png")).use { out ->
                foreground.compress(
                    Bitmap.CompressFormat.PNG,
                    100,
                    out
                )
            }
        }
        if (canReshape) {
            if (debugEnabled) {
                TaggedLogger.log("RESHAPABLE $str   ${Integer.toHexString(baseColor)}")
            }
            val p = paintCache.obtainPaint()
            val c = canvasCache.get()
            // The new background starts as the base color, is then overpainted with the recorded
            // colors, and gets the foreground clipped to the sampled outline on top.
            val background = Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(), Bitmap.Config.ARGB_8888)
            background.eraseColor(baseColor)
            // Each recorded color yields two stops running from its angle to the next key, or to
            // 360 for the last one, which makes hard-edged bands; {0: A, 180: B} gives colors [A,
            // A, B, B] and stops [0, 0.5, 0.5, 1].
            val gradientColors = IntArray(colors.size() * 2)
            val colorStops = FloatArray(colors.size() * 2)
            // Color of the segment that covers 270 degrees
            var anchorColor = 0
            // Single fill color, or 0 when a gradient is needed
            var solidColor = 0
            try {
                anchorColor = 0
                c.setBitmap(background)
                var i = 0
                while (i < colors.size()) {
                    val currentColor = colors.valueAt(i)
                    gradientColors[i * 2] = currentColor
                    gradientColors[i * 2 + 1] = currentColor
                    val currentPos = colors.keyAt(i)
                    val nextPos: Int
                    if (i + 1 < colors.size()) {
                        nextPos = colors.keyAt(i + 1)
                    } else {
                        nextPos = 360
                    }
                    colorStops[i * 2] = currentPos / 360f
                    colorStops[i * 2 + 1] = nextPos / 360f
                    // The anchor is the band whose span contains 270, the top of the icon.
                    if (currentPos <= 270 && 270 < nextPos) {
                        anchorColor = currentColor
                    }
                    i++
                }
                // Two recorded entries of the same color, such as {0: A, 270: A}, give a plain
                // fill; any other set of colors is drawn as a SweepGradient centered on the
                // canvas.
                if (gradientColors.size == 4 && gradientColors[0] == gradientColors[1] && gradientColors[1] == gradientColors[2] && gradientColors[2] == gradientColors[3]) {
                    solidColor = gradientColors[0]
                    c.drawColor(solidColor)
                } else {
                    p.shader = SweepGradient(
                        c.width / 2f,
                        c.height / 2f,
                        gradientColors,
                        colorStops
                    )
                    c.drawRect(0f, 0f, c.width.toFloat(), c.height.toFloat(), p)
                    p.shader = null
                    solidColor = 0
                }
                val fgScale = iconResult.scale
                CanvasUtils.withSavedCanvas(c) {
                    c.scale(fgScale, fgScale, foreground.width / 2f, foreground.height / 2f)
                    c.clipPath(path)
                    // For a known CIRCLE shape the clipped area is filled white before the
                    // foreground is drawn over it.
                    if (knownShape === IconShape.CIRCLE) {
                        c.drawColor(Color.WHITE)
                    }
                    c.drawBitmap(foreground, 0f, 0f, p)
                }
            } finally {
                // Detaches the shared canvas and clears the shared path even when drawing throws.
                c.setBitmap(null)
                path.reset()
            }

            // The rebuilt background is masked to the requested shape at full scale, and target
            // receives the shape together with either a solid fill or the gradient bands and their
            // anchor color.
            result = applyMask(shape, background, 1f, size, 0, str)
            target?.setSource(
                IconEventInfo(
                    shape,
                    if ((solidColor != 0)) SolidColorFill(solidColor) else GradientFill(
                        anchorColor,
                        gradientColors,
                        colorStops
                    ),
                    null,
                    true,
                    RenderMode.WITH_FG
                )
            )
        } else {
            path.reset()
        }

        return result
    }

    /**
     * Picks a strategy from center opacity, detected shape and requested shape: an opaque circle
     * going to a circular shape is reshaped when a target is given and otherwise masked at the
     * detected scale; an opaque square going to SQUARE or ROUNDED_SQUARE is masked with the
     * detected corner colors; other opaque detected shapes are reshaped. If nothing resulted and
     * canTint is set, the icon is shrunk onto a backdrop of the shadow color.
     */
    fun processIcon(
        shape: IconShape,
        icon: Bitmap,
        size: Int,
        result: IconConfig,
        canTint: Boolean,
        shadowColor: Int,
        name: String,
        target: WallpaperHolder?
    ): Bitmap? {
        var shadowColor = shadowColor
        var bitmap: Bitmap? = null
        // Only the center pixel is tested; alpha below 249 counts as transparent.
        val hasAlpha = Color.alpha(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)) < 249
        val knownShape = result.shape
        if (!hasAlpha && shape.isCircle && knownShape === IconShape.CIRCLE) {
            if (target != null) {
                bitmap = reshapeIcon(shape, icon, size, result, target, name)
            } else {
                bitmap = applyMask(shape, icon, result.scale, size, 0, name)
            }
        } else {
            if ((((!hasAlpha) && knownShape === IconShape.SQUARE)) && (shape === IconShape.SQUARE || shape === IconShape.ROUNDED_SQUARE)) {
                bitmap = applyMaskWithShadow(shape, icon, result.scale, size, result.cornerColors, name)
            } else if ((!hasAlpha && knownShape !== IconShape.NONE)) {
                bitmap = reshapeIcon(shape, icon, size, result, target, name)
            }

            if ((bitmap == null) && canTint) {
                if (shadowColor == 0) {
                    val text = SwatchTextPicker.pickBodyTextColor(Palette.generate(icon), false)
                    // A grayscale text color gives a white backdrop; any other text color is used
                    // at alpha (255 * 0.54).toInt() = 137.
                    shadowColor = if (ColorUtils.isGrayscale(text)) Color.WHITE else ColorUtils.withAlpha(text, (255 * 0.54f).toInt())
                }
                // With a detected scale of 1 this gives 0.65, so the artwork spans 65% of each
                // side of the mask.
                val scale = 0.65f * result.scale
                bitmap = applyMask(shape, icon, scale, size, shadowColor, name)
                // target receives the solid backdrop and the icon as a ScaledBitmapFill whose
                // width is divided by the scale; for example a 100 px icon at 0.65 gives about
                // 153.8.
                target?.setSource(
                    IconEventInfo(
                        shape,
                        SolidColorFill(shadowColor),
                        ScaledBitmapFill(icon, icon.getWidth() / scale, 0),
                        false,
                        RenderMode.NORMAL
                    )
                )
            }
        }

        return bitmap
    }
}
