/*
 * Loads another installed package's icon-theme definition on a background thread and then answers
 * which components it has icons for, returning those icons as bitmaps and compositing a themed
 * frame around icons it lacks. The constructor's thread parses the package's appfilter XML into
 * component-to-drawable maps, per-day calendar sets, background/overlay/mask layers, a scale
 * factor and an optional filter program, holding this object's monitor throughout. Every public
 * method except getPackageName and getAppFilters first calls awaitLoaded, so nothing reads the
 * maps before parsing ends. Drawable names are resolved to resource ids lazily through shared
 * DrawableRef objects, so each lookup happens once.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.support.v4.util.ArrayMap;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements IconPack over the parsed XML; all instance state is written by the loader thread and
 * read only after loaded becomes true.
 */
public class XmlIconPack
        implements IconPack
{
    /**
     * Shared drawing helpers reused by every composite instead of allocating a Canvas, Rect or
     * Paint per icon.
     */
    private static CanvasLocal canvasPool;
    /**
     * Two reusable rects: index 0 holds the source area of a bitmap, index 1 the destination area
     * on the canvas.
     */
    private static RectLocal[] rectPair;
    private static final ColorMatrixColorFilter invertFilter;
    private static PaintLocal paintPool;
    Context context;
    /**
     * Day-of-month icon sets per component, filled from calendar tags and from the :CALENDAR
     * alias.
     */
    ArrayMap<ComponentName, CalendarIcons> calendarIcons = new ArrayMap<>();
    /**
     * Fixed drawable per component; several components may share one DrawableRef when they name
     * the same drawable.
     */
    ArrayMap<ComponentName, DrawableRef> componentIcons = new ArrayMap<>();
    /**
     * Background layers from iconback; one is picked per component and drawn under the app icon.
     */
    List<Drawable> backIcons = new ArrayList<>();
    String packageName;
    /**
     * Screen density passed to getDrawableForDensity and decodeResource so the pack's drawables
     * load at this density.
     */
    int density;
    /**
     * Blend mode used to apply a mask: DST_OUT by default, or DST_IN when the first mask shows a
     * transparent corner with an opaque centre; stays null if the package could not be read.
     */
    private Xfermode xfermode = null;
    /**
     * Optional filter program from the pack's shader XML, run on the app bitmap before masking.
     */
    ImageFilters.FilterProgram shader = null;
    /**
     * Overlay layers from iconupon, drawn on top of the app icon.
     */
    List<Drawable> upIcons = new ArrayList<>();
    /**
     * Mask bitmaps from iconmask, already decoded and limited to the largest icon size.
     */
    List<Bitmap> maskIcons = new ArrayList<>();
    Resources resources;
    /**
     * Fraction of the icon size the app bitmap covers inside the frame; overwritten by the scale
     * tag's factor.
     */
    float scale = 0.75f;
    long lastUpdated;
    /**
     * Set to true only at the end of the loader thread, success or failure; awaitLoaded blocks
     * until then.
     */
    volatile boolean loaded = false;

    static {
        // Runs once per class load, so every pack instance uses the same helper objects.
        paintPool = new PaintLocal();
        canvasPool = new CanvasLocal();
        rectPair = new RectLocal[] {
            new RectLocal(),
            new RectLocal() };
        invertFilter = new ColorMatrixColorFilter(new ColorMatrix(new float[] {
            -1.0f,
            0.0f,
            0.0f,
            0.0f,
            255.0f,
            0.0f,
            -1.0f,
            0.0f,
            0.0f,
            255.0f,
            0.0f,
            0.0f,
            -1.0f,
            0.0f,
            255.0f,
            0.0f,
            0.0f,
            0.0f,
            -1.0f,
            255.0f }));
    }

    /**
     * Returns immediately; parsing continues on a new thread, and later calls block in awaitLoaded
     * until it ends.
     */
    public XmlIconPack(Context context, String packageName, int density) {
        this.context = context;
        this.packageName = packageName;
        this.density = density;
        synchronized (this) {
            this.loaded = false;
        }
        // Started from the constructor, so the thread may start before the caller receives the
        // object.
        new Thread("XmlIconPack-load") {
            @Override
            public void run() {
                // The whole load holds this object's monitor, so any caller entering awaitLoaded
                // waits until the monitor is released after notifyAll.
                synchronized (XmlIconPack.this) {
                    LogTimer logTimer = new LogTimer("Nova.IconTheme");
                    InputStream open = null;
                    try {
                        XmlPullParser xmlPullParser = null;
                        try {
                            PackageManager packageManager = XmlIconPack.this.context.getPackageManager();
                            try {
                                // Read before the resources so getLastUpdateTime has a value; if
                                // the package is missing it stays 0 and the catch below leaves the
                                // parser null.
                                XmlIconPack.this.lastUpdated = packageManager.getPackageInfo(XmlIconPack.this.packageName, 0).lastUpdateTime;
                                XmlIconPack.this.resources = packageManager.getResourcesForApplication(XmlIconPack.this.packageName);
                                // A compiled xml/appfilter resource is preferred; only when its id
                                // is 0 is a raw assets/appfilter.xml read with a namespace-aware
                                // parser.
                                int identifier = XmlIconPack.this.resources.getIdentifier("appfilter", "xml", XmlIconPack.this.packageName);
                                if (identifier != 0) {
                                    xmlPullParser = XmlIconPack.this.resources.getXml(identifier);
                                } else {
                                    open = XmlIconPack.this.resources.getAssets().open("appfilter.xml");
                                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                    factory.setNamespaceAware(true);
                                    XmlPullParser newPullParser = factory.newPullParser();
                                    xmlPullParser = newPullParser;
                                    newPullParser.setInput(open, "UTF-8");
                                }
                            } catch (XmlPullParserException e) {
                                ErrorLogger.log(e);
                            } catch (IOException e) {
                                ErrorLogger.log(e);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            ErrorLogger.log(e);
                        }
                        // With no parser none of the maps are filled, xfermode stays null and
                        // hasIcon and loadIcon find nothing.
                        if (xmlPullParser != null) {
                            // Only cleared by the mask check below; selects DST_OUT or DST_IN once
                            // parsing ends.
                            boolean invertMask = true;
                            // Maps a drawable name to its single DrawableRef, so items, aliases
                            // and calendar days naming the same drawable share one cached lookup.
                            ArrayMap drawableRefs = new ArrayMap();
                            // Component strings starting with ':' are kept here and expanded only
                            // after the whole file is read, so explicit items always win.
                            ArrayMap aliasRefs = new ArrayMap();
                            try {
                                // Event 1 is XmlPullParser.END_DOCUMENT and 2 is START_TAG; only
                                // start tags are examined.
                                for (int eventType = xmlPullParser.getEventType(); eventType != 1; eventType = xmlPullParser.next()) {
                                    if (xmlPullParser.getEventType() == 2) {
                                        String name = xmlPullParser.getName();
                                        try {
                                            // An item needs both a component and a drawable
                                            // attribute; either one empty is reported and the tag
                                            // is skipped.
                                            if ("item".equals(name)) {
                                                String attributeValue = xmlPullParser.getAttributeValue(null, "component");
                                                String attributeValue2 = xmlPullParser.getAttributeValue(null, "drawable");
                                                if (TextUtils.isEmpty(attributeValue) || TextUtils.isEmpty(attributeValue2)) {
                                                    XmlIconPack.this.reportMissingAttributes(xmlPullParser, "item", "component", "drawable");
                                                } else {
                                                    ComponentName componentName = null;
                                                    // Strips the wrapper from ComponentName.toString
                                                    // output, e.g. ComponentInfo{com.a/com.a.Main}
                                                    // becomes com.a/com.a.Main; a string without '/'
                                                    // unflattens to null and is logged below.
                                                    if (attributeValue.startsWith("ComponentInfo{")) {
                                                        componentName = ComponentName.unflattenFromString(attributeValue.substring("ComponentInfo{".length(), attributeValue.length() - 1));
                                                    } else if (!attributeValue.startsWith(":")) {
                                                        componentName = ComponentName.unflattenFromString(attributeValue);
                                                    }
                                                    // Alias strings such as :BROWSER have no
                                                    // ComponentName but are still accepted so they can
                                                    // be expanded later.
                                                    if (componentName != null || attributeValue.startsWith(":")) {
                                                        DrawableRef drawableRef = (DrawableRef) drawableRefs.get(attributeValue2);
                                                        if (drawableRef == null) {
                                                            drawableRef = new DrawableRef(attributeValue2);
                                                            drawableRefs.put(attributeValue2, drawableRef);
                                                        }
                                                        if (componentName != null) {
                                                            // A later item for the same component replaces the
                                                            // earlier one.
                                                            XmlIconPack.this.componentIcons.put(componentName, drawableRef);
                                                        } else {
                                                            aliasRefs.put(attributeValue, drawableRef);
                                                        }
                                                    } else {
                                                        IntentLogger.error("Nova.IconTheme", XmlIconPack.this.packageName + " skipping invalid component " + attributeValue + " " + attributeValue2);
                                                    }
                                                }
                                            } else if ("calendar".equals(name)) {
                                                // Same component rules as item tags, but a ':'
                                                // string is accepted only when it is exactly
                                                // :CALENDAR.
                                                String attributeValue3 = xmlPullParser.getAttributeValue(null, "component");
                                                String attributeValue4 = xmlPullParser.getAttributeValue(null, "prefix");
                                                if (TextUtils.isEmpty(attributeValue3) || TextUtils.isEmpty(attributeValue4)) {
                                                    XmlIconPack.this.reportMissingAttributes(xmlPullParser, "item", "component", "prefix");
                                                } else {
                                                    ComponentName componentName2 = null;
                                                    if (attributeValue3.startsWith("ComponentInfo{")) {
                                                        componentName2 = ComponentName.unflattenFromString(attributeValue3.substring("ComponentInfo{".length(), attributeValue3.length() - 1));
                                                    } else if (!attributeValue3.startsWith(":")) {
                                                        componentName2 = ComponentName.unflattenFromString(attributeValue3);
                                                    }
                                                    if (componentName2 != null || ":CALENDAR".equals(attributeValue3)) {
                                                        CalendarIcons calendarIcons = new CalendarIcons();
                                                        // Builds the 31 day names by appending the day
                                                        // number, e.g. prefix cal_ gives cal_1 through
                                                        // cal_31, stored at indexes 0 to 30.
                                                        for (int i = 1; i <= 31; i++) {
                                                            String drawableName = attributeValue4 + i;
                                                            DrawableRef drawableRef2 = (DrawableRef) drawableRefs.get(drawableName);
                                                            if (drawableRef2 == null) {
                                                                drawableRef2 = new DrawableRef(drawableName);
                                                                drawableRefs.put(drawableName, drawableRef2);
                                                            }
                                                            calendarIcons.drawables[i - 1] = drawableRef2;
                                                        }
                                                        if (componentName2 != null) {
                                                            XmlIconPack.this.calendarIcons.put(componentName2, calendarIcons);
                                                        } else if (":CALENDAR".equals(attributeValue3)) {
                                                            // Gives the set to each calendar component from the
                                                            // array resource that has no set yet, so an explicit
                                                            // calendar tag keeps its own set whatever its
                                                            // position in the file.
                                                            for (String component : XmlIconPack.this.context.getResources().getStringArray(R.array.components_calendar)) {
                                                                ComponentName unflattenFromString = ComponentName.unflattenFromString(component);
                                                                if (!XmlIconPack.this.calendarIcons.containsKey(unflattenFromString)) {
                                                                    XmlIconPack.this.calendarIcons.put(unflattenFromString, calendarIcons);
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        IntentLogger.error("Nova.IconTheme", XmlIconPack.this.packageName + " skipping invalid component name " + attributeValue3 + " " + attributeValue4);
                                                    }
                                                }
                                            } else if ("iconback".equals(name)) {
                                                // Each attribute value of the tag, whatever its
                                                // name, is taken as a drawable name; a tag with
                                                // attributes replaces any earlier list, and names
                                                // that do not resolve are skipped.
                                                int attributeCount = xmlPullParser.getAttributeCount();
                                                if (attributeCount > 0) {
                                                    XmlIconPack.this.backIcons.clear();
                                                    for (int i2 = 0; i2 < attributeCount; i2++) {
                                                        String attributeValue5 = xmlPullParser.getAttributeValue(i2);
                                                        if (!TextUtils.isEmpty(attributeValue5)) {
                                                            int identifier2 = XmlIconPack.this.resources.getIdentifier(attributeValue5, "drawable", XmlIconPack.this.packageName);
                                                            if (identifier2 != 0) {
                                                                Drawable drawableForDensity = XmlIconPack.this.resources.getDrawableForDensity(identifier2, XmlIconPack.this.density);
                                                                if (drawableForDensity != null) {
                                                                    XmlIconPack.this.backIcons.add(drawableForDensity);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if ("iconupon".equals(name)) {
                                                // Same handling as iconback, filling the overlay
                                                // list.
                                                int attributeCount2 = xmlPullParser.getAttributeCount();
                                                if (attributeCount2 > 0) {
                                                    XmlIconPack.this.upIcons.clear();
                                                    for (int i3 = 0; i3 < attributeCount2; i3++) {
                                                        String attributeValue6 = xmlPullParser.getAttributeValue(i3);
                                                        if (!TextUtils.isEmpty(attributeValue6)) {
                                                            int identifier3 = XmlIconPack.this.resources.getIdentifier(attributeValue6, "drawable", XmlIconPack.this.packageName);
                                                            if (identifier3 != 0) {
                                                                Drawable drawableForDensity2 = XmlIconPack.this.resources.getDrawableForDensity(identifier3, XmlIconPack.this.density);
                                                                if (drawableForDensity2 != null) {
                                                                    XmlIconPack.this.upIcons.add(drawableForDensity2);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if ("iconmask".equals(name)) {
                                                // Masks are decoded to bitmaps once here rather than
                                                // kept as drawables, so they can be drawn with a
                                                // blend mode later.
                                                int attributeCount3 = xmlPullParser.getAttributeCount();
                                                if (attributeCount3 > 0) {
                                                    XmlIconPack.this.maskIcons.clear();
                                                    // Only the first mask decoded in this tag decides
                                                    // the blend mode; later masks in the tag are not
                                                    // examined.
                                                    boolean firstMask = true;
                                                    for (int i4 = 0; i4 < attributeCount3; i4++) {
                                                        String attributeValue7 = xmlPullParser.getAttributeValue(i4);
                                                        if (!TextUtils.isEmpty(attributeValue7)) {
                                                            int identifier4 = XmlIconPack.this.resources.getIdentifier(attributeValue7, "drawable", XmlIconPack.this.packageName);
                                                            if (identifier4 != 0) {
                                                                // Decodes at most at the largest icon size; a result
                                                                // still larger in either dimension is rescaled to a
                                                                // square of that size, e.g. 256x256 becomes 192x192
                                                                // for a size of 192, while 128x128 stays as it is.
                                                                int iconSize = BadgePrefs.DEFAULT.getLargestIconSize().getSize();
                                                                Bitmap maskBitmap = BitmapUtils.decodeResource(XmlIconPack.this.resources, identifier4, XmlIconPack.this.density, iconSize, iconSize, null);
                                                                if (!(maskBitmap == null || (maskBitmap.getWidth() <= iconSize && maskBitmap.getHeight() <= iconSize))) {
                                                                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, iconSize, iconSize, true);
                                                                }
                                                                // a transparent corner with an opaque centre marks the area to keep
                                                                if (firstMask && maskBitmap != null && maskBitmap.getWidth() > 0 && maskBitmap.getHeight() > 0) {
                                                                    int pixel = maskBitmap.getPixel(0, 0);
                                                                    boolean keepsCentre = false;
                                                                    // Alpha is 0..255, so 128 or more at the centre
                                                                    // means mostly opaque; if either test fails the
                                                                    // default DST_OUT remains.
                                                                    if (Color.alpha(pixel) == 0 && Color.alpha(maskBitmap.getPixel(maskBitmap.getWidth() / 2, maskBitmap.getHeight() / 2)) >= 128) {
                                                                        keepsCentre = true;
                                                                    }
                                                                    if (keepsCentre) {
                                                                        firstMask = false;
                                                                        invertMask = false;
                                                                    } else {
                                                                        firstMask = false;
                                                                    }
                                                                }
                                                                if (maskBitmap != null) {
                                                                    XmlIconPack.this.maskIcons.add(maskBitmap);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if ("scale".equals(name)) {
                                                // A factor that does not parse as a float restores
                                                // the 0.75 default instead of keeping an earlier
                                                // value.
                                                String attributeValue8 = xmlPullParser.getAttributeValue(null, "factor");
                                                if (!TextUtils.isEmpty(attributeValue8)) {
                                                    try {
                                                        XmlIconPack.this.scale = Float.parseFloat(attributeValue8);
                                                    } catch (Exception e4) {
                                                        XmlIconPack.this.scale = 0.75f;
                                                    }
                                                }
                                            }
                                        } catch (Throwable th) {
                                            // Catching per tag lets one bad tag be logged without
                                            // ending the parse of the rest.
                                            ErrorLogger.log(th);
                                        }
                                    } else {
                                        xmlPullParser.getEventType();
                                    }
                                }
                            } catch (XmlPullParserException e5) {
                                ErrorLogger.log(e5);
                            } catch (IOException e6) {
                                ErrorLogger.log(e6);
                            }
                            // Runs after parsing even when the parser threw part-way, so aliases
                            // read up to that point still apply.
                            int size = aliasRefs.size();
                            for (int i5 = 0; i5 < size; i5++) {
                                XmlIconPack xmlIconPack = XmlIconPack.this;
                                String alias = (String) aliasRefs.keyAt(i5);
                                DrawableRef drawableRef3 = (DrawableRef) aliasRefs.valueAt(i5);
                                int arrayRes = 0;
                                if (":BROWSER".equals(alias)) {
                                    arrayRes = R.array.components_browser;
                                } else if (":CALCULATOR".equals(alias)) {
                                    arrayRes = R.array.components_calculator;
                                } else if (":CALENDAR".equals(alias)) {
                                    arrayRes = R.array.components_calendar;
                                } else if (":CAMERA".equals(alias)) {
                                    arrayRes = R.array.components_camera;
                                } else if (":CLOCK".equals(alias)) {
                                    arrayRes = R.array.components_clock;
                                } else if (":CONTACTS".equals(alias)) {
                                    arrayRes = R.array.components_contacts;
                                } else if (":EMAIL".equals(alias)) {
                                    arrayRes = R.array.components_email;
                                } else if (":GALLERY".equals(alias)) {
                                    arrayRes = R.array.components_gallery;
                                } else if (":PHONE".equals(alias)) {
                                    arrayRes = R.array.components_phone;
                                } else if (":SMS".equals(alias)) {
                                    arrayRes = R.array.components_sms;
                                } else if (alias.startsWith(":LAUNCHER_ACTION_")) {
                                    // Such aliases become a synthetic component whose class name
                                    // is the alias itself, and are stored unconditionally.
                                    ComponentName componentName3 = new ComponentName("com.qualemex.launcher", alias);
                                    xmlIconPack.componentIcons.put(componentName3, drawableRef3);
                                }
                                // Each listed component gets the alias drawable only if no
                                // explicit item already mapped it.
                                if (arrayRes != 0) {
                                    for (String component : xmlIconPack.context.getResources().getStringArray(arrayRes)) {
                                        ComponentName unflattenFromString2 = ComponentName.unflattenFromString(component);
                                        if (!xmlIconPack.componentIcons.containsKey(unflattenFromString2)) {
                                            xmlIconPack.componentIcons.put(unflattenFromString2, drawableRef3);
                                        }
                                    }
                                }
                            }
                            // Blend mode is fixed once for all masks of this pack.
                            PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(invertMask ? PorterDuff.Mode.DST_OUT : PorterDuff.Mode.DST_IN);
                            XmlIconPack.this.xfermode = porterDuffXfermode;
                            // The filter program comes from an xml/shader resource and is
                            // optional; without it applyShader skips filtering.
                            int identifier5 = XmlIconPack.this.resources.getIdentifier("shader", "xml", XmlIconPack.this.packageName);
                            if (identifier5 != 0) {
                                XmlIconPack.this.shader = ImageFilters.parseProgram(XmlIconPack.this.resources.getXml(identifier5));
                            }
                        }
                    } catch (Throwable th2) {
                        // Catches everything so the lines below always run and no caller stays
                        // blocked in awaitLoaded.
                        ErrorLogger.log(th2);
                    }
                    if (open != null) {
                        try {
                            open.close();
                        } catch (IOException e7) {
                            ErrorLogger.log(e7);
                        }
                    }
                    // Set and notified while still holding the monitor, so waiters wake and
                    // recheck only after the thread leaves the synchronized block.
                    XmlIconPack.this.loaded = true;
                    XmlIconPack.this.notifyAll();
                    logTimer.logElapsed("loadXml");
                }
            }
        }.start();
    }

    /**
     * Blocks the caller until the loader thread finishes; on the UI thread this can stall until
     * parsing ends.
     */
    private void awaitLoaded() {
        synchronized (this) {
            while (!this.loaded) {
                try {
                    wait();
                } catch (InterruptedException unused) {
                    // keep waiting until loading has finished
                }
            }
        }
    }

    /**
     * True when the component has a calendar set whose 31 days all resolve, or a fixed drawable
     * whose name resolves to a nonzero id.
     */
    @Override
    public boolean hasIcon(ComponentName componentName) {
        awaitLoaded();
        boolean result;
        CalendarIcons calendarIcons = this.calendarIcons.get(componentName);
        if (calendarIcons == null || !calendarIcons.isComplete(this.packageName, this.resources)) {
            DrawableRef drawableRef = this.componentIcons.get(componentName);
            if (drawableRef == null || drawableRef.resolveId(this.packageName, this.resources) == 0) {
                result = false;
                return result;
            }
        }
        result = true;
        return result;
    }

    /**
     * Tries the day-specific calendar icon first, then the fixed drawable, and returns null when
     * neither applies or loads.
     */
    @Override
    public Bitmap loadIcon(Context context, IconProvider iconCache, ComponentName componentName) {
        awaitLoaded();
        CalendarIcons calendarIcons = this.calendarIcons.get(componentName);
        if (calendarIcons != null) {
            if (!calendarIcons.isComplete(this.packageName, this.resources)) {
                TaggedLogger.forTag("Nova.IconTheme").warn("Unable to use calendar for " + componentName.flattenToShortString() + " because some drawables are missing");
            } else {
                // Days 1..31 map to indexes 0..30, e.g. day 5 uses the drawable named prefix5; an
                // out-of-range day or a failed load falls through to the fixed drawable.
                int dayOfMonth = iconCache.getDayOfMonth();
                if (dayOfMonth > 0 && dayOfMonth <= 31) {
                    Bitmap loadResourceIcon = iconCache.loadResourceIcon(this.resources, calendarIcons.getId(this.packageName, this.resources, dayOfMonth - 1));
                    if (loadResourceIcon != null) {
                        return loadResourceIcon;
                    }
                }
            }
        }
        // A missing ref and a name that does not resolve both give id 0, which means no icon.
        DrawableRef drawableRef = this.componentIcons.get(componentName);
        int resolveId = drawableRef != null ? drawableRef.resolveId(this.packageName, this.resources) : 0;
        if (resolveId != 0) {
            return iconCache.loadResourceIcon(this.resources, resolveId);
        }
        return null;
    }

    // one step of the linear congruential generator used by java.util.Random
    private static int nextRandom(long seed, int bits) {
        // Multiplies the seed, adds 11, keeps the low 48 bits and returns the top bits of those;
        // with bits 31 the result lies in 0..2^31-1.
        return (int) ((((seed * 25214903917L) + 11) & 281474976710655L) >>> (48 - bits));
    }

    /**
     * Picks an element deterministically from the seed, so one component always gets the same
     * layer; throws IllegalArgumentException on an empty list, so callers check the size first.
     */
    private <V> V pickRandom(List<V> list, long seed) {
        int i;
        int size = list.size();
        if (size > 0) {
            // size & -size equals size only for powers of two; for size 4 the index is (4 * v) >>
            // 31, the top two bits of the 31-bit value v.
            if ((size & (-size)) == size) {
                i = (int) ((size * ((long) nextRandom(seed, 31))) >> 31);
            } else {
                // For other sizes the index is the remainder, e.g. size 3 and value 10 give index
                // 1.
                int next;
                do {
                    next = nextRandom(seed, 31);
                    i = next % size;
                } while ((next - i) + (size - 1) < 0);
            }
            return list.get(i);
        }
        throw new IllegalArgumentException();
    }

    /**
     * True when the pack defines any background, overlay or mask layer; applyShader composites
     * only in that case.
     */
    @Override
    public boolean supportsAnimation() {
        awaitLoaded();
        return this.backIcons.size() > 0 || this.upIcons.size() > 0 || this.maskIcons.size() > 0;
    }

    /**
     * Composites a themed icon for a component the pack has no drawable for: background, then the
     * filtered, masked and scaled app bitmap, then overlay; returns null when the pack defines no
     * layers.
     */
    @Override
    public Bitmap applyShader(Context context, ComponentName componentName, Bitmap bitmap) {
        Bitmap filtered;
        float f;
        awaitLoaded();
        Bitmap icon = null;
        // The result comes from BitmapPool and is returned to the caller, unlike the temporary
        // mask bitmap released below.
        if (supportsAnimation()) {
            int iconSize = BadgePrefs.DEFAULT.getLargestIconSize().getSize();
            icon = BitmapPool.createOrObtain(iconSize, iconSize);
            // A CRC32 of the package name and class name seeds every pick, so the same component
            // gets the same background, mask and overlay on each call.
            CRC32 crc32 = new CRC32();
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();
            if (packageName != null) {
                crc32.update(packageName.getBytes());
            }
            if (className != null) {
                crc32.update(className.getBytes());
            }
            long value = crc32.getValue();
            // Background drawables are stretched to fill the whole icon.
            if (this.backIcons.size() > 0) {
                Drawable drawable = pickRandom(this.backIcons, value);
                if (drawable != null) {
                    drawScaled(drawable, icon, 1.0f);
                }
            }
            if (bitmap != null) {
                if (this.shader != null) {
                    // Synchronized on the shared program so concurrent calls do not run it at the
                    // same time; if it returns null the unfiltered bitmap is used.
                    synchronized (this.shader) {
                        filtered = ImageFilters.applyProgram(bitmap, this.shader);
                    }
                    if (filtered != null) {
                        bitmap = filtered;
                    }
                }
                if (this.maskIcons.size() > 0) {
                    Bitmap mask = pickRandom(this.maskIcons, value);
                    if (mask == null) {
                        this.scale = 1.0f;
                        f = this.scale * iconSize / bitmap.getWidth();
                        drawBitmapScaled(bitmap, icon, f);
                    } else {
                        // The app bitmap is first drawn into a temporary icon-sized bitmap so the
                        // mask can cut only that layer and leave the background untouched.
                        Bitmap createOrObtain = BitmapPool.createOrObtain(iconSize, iconSize);
                        float f2 = this.scale;
                        if (createOrObtain != null) {
                            Canvas canvas = canvasPool.get();
                            canvas.setBitmap(createOrObtain);
                            int save = canvas.save();
                            // Drawing is centred on the origin after translating to the middle, so
                            // scaling shrinks the bitmap about the centre, e.g. scale 0.75 on a
                            // 192-pixel bitmap gives a centred 144-pixel square.
                            canvas.translate(createOrObtain.getWidth() * 0.5f, createOrObtain.getHeight() * 0.5f);
                            canvas.scale(f2, f2);
                            int scaledWidth = createOrObtain.getScaledWidth(canvas);
                            int scaledHeight = createOrObtain.getScaledHeight(canvas);
                            int i = (-scaledWidth) / 2;
                            int i2 = (-scaledHeight) / 2;
                            // The whole source bitmap is stretched into the destination rect, so
                            // app bitmaps of any size fill the scaled area.
                            Rect rect = rectPair[0].obtainRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            Rect rect2 = rectPair[1].obtainRect(i, i2, i + scaledWidth, i2 + scaledHeight);
                            canvas.drawBitmap(bitmap, rect, rect2, paintPool.obtainPaint());
                            // Restoring first puts the mask in unscaled coordinates, so it is
                            // stretched over the whole temporary bitmap whatever its own size.
                            canvas.restoreToCount(save);
                            rect.set(0, 0, mask.getWidth(), mask.getHeight());
                            rect2.set(0, 0, createOrObtain.getWidth(), createOrObtain.getHeight());
                            Paint obtainPaint = paintPool.obtainPaint();
                            // The blend mode makes the mask's alpha keep (DST_IN) or remove
                            // (DST_OUT) the app pixels beneath it.
                            obtainPaint.setXfermode(this.xfermode);
                            canvas.drawBitmap(mask, rect, rect2, obtainPaint);
                            // The paint comes from a shared pool, so the blend mode is cleared
                            // before another draw uses that paint.
                            obtainPaint.setXfermode(null);
                            // Detaches the pooled canvas so it no longer draws into a bitmap that
                            // is about to be released.
                            canvas.setBitmap(null);
                        }
                        drawBitmapScaled(createOrObtain, icon, 1.0f);
                        BitmapPool.release(createOrObtain);
                    }
                } else {
                    // Without masks the factor makes the bitmap cover scale of the icon width,
                    // e.g. scale 0.75, size 192 and width 144 give 0.75 * 192 / 144 = 1.0, drawing
                    // it at 144 pixels.
                    f = this.scale * iconSize / bitmap.getWidth();
                    drawBitmapScaled(bitmap, icon, f);
                }
            }
            // Overlay drawables are stretched over the whole icon, above everything else.
            if (this.upIcons.size() > 0) {
                Drawable drawable2 = pickRandom(this.upIcons, value);
                if (drawable2 != null) {
                    drawScaled(drawable2, icon, 1.0f);
                }
            }
        }
        return icon;
    }

    /**
     * Sets the drawable's bounds to the target size centred at the origin after translating to the
     * middle, so factor f scales it about the centre; does nothing when the target is null.
     */
    private static final void drawScaled(Drawable drawable, Bitmap bitmap, float f) {
        if (bitmap != null) {
            Canvas canvas = canvasPool.get();
            canvas.setBitmap(bitmap);
            canvas.save();
            canvas.translate(bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
            canvas.scale(f, f);
            int scaledWidth = bitmap.getScaledWidth(canvas);
            int scaledHeight = bitmap.getScaledHeight(canvas);
            int i = (-scaledWidth) / 2;
            int i2 = (-scaledHeight) / 2;
            drawable.setBounds(i, i2, i + scaledWidth, i2 + scaledHeight);
            drawable.draw(canvas);
            canvas.restore();
            canvas.setBitmap(null);
        }
    }

    /**
     * Draws the source bitmap at its own size centred in the target, scaled by f about the centre;
     * with f 1.0 a smaller source stays centred unscaled.
     */
    private static final void drawBitmapScaled(Bitmap bitmap, Bitmap bitmap2, float f) {
        if (bitmap2 != null) {
            Canvas canvas = canvasPool.get();
            canvas.setBitmap(bitmap2);
            canvas.save();
            canvas.translate(bitmap2.getWidth() * 0.5f, bitmap2.getHeight() * 0.5f);
            canvas.scale(f, f);
            canvas.drawBitmap(bitmap, (-bitmap.getWidth()) / 2, (-bitmap.getHeight()) / 2, paintPool.obtainPaint());
            canvas.restore();
            canvas.setBitmap(null);
        }
    }

    /**
     * Lists the package of each component with a calendar set, so a component with several entries
     * is listed once per entry.
     */
    @Override
    public String[] getAppFilters() {
        // Does not wait for loading; returns null while the loader thread is still running or when
        // the pack has no calendar entries.
        if (!this.loaded || this.calendarIcons.size() == 0) {
            return null;
        }
        String[] names = new String[this.calendarIcons.size()];
        for (int i = 0; i < this.calendarIcons.size(); i++) {
            names[i] = this.calendarIcons.keyAt(i).getPackageName();
        }
        return names;
    }

    /**
     * Logs the attributes the tag needs and those it actually had, e.g. "pkg item tag must specify
     * component, drawable, found: { component=x, } Check your spelling".
     */
    private void reportMissingAttributes(XmlPullParser xmlPullParser, String tag, String... attributes) {
        StringBuilder sb = new StringBuilder(this.packageName);
        sb.append(" ").append(tag).append(" tag must specify ");
        for (String attribute : attributes) {
            sb.append(attribute).append(", ");
        }
        sb.append("found: { ");
        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
            sb.append(xmlPullParser.getAttributeName(i)).append("=").append(xmlPullParser.getAttributeValue(i));
            sb.append(", ");
        }
        sb.append("}").append(" Check your spelling");
        IntentLogger.error("Nova.IconTheme", sb.toString());
    }

    /**
     * Waits for loading; stays 0 when package info could not be read.
     */
    @Override
    public long getLastUpdateTime() {
        awaitLoaded();
        return this.lastUpdated;
    }

    @Override
    public String getPackageName() {
        return this.packageName;
    }

    /**
     * Lazily resolves one drawable name to a resource id in the pack; shared by every entry that
     * names the same drawable.
     */
    static class DrawableRef {
        private final String drawableName;
        private int resId = 0;
        private boolean resolved = false;

        DrawableRef(String drawableName) {
            this.drawableName = drawableName;
        }

        /**
         * The unsynchronized check serves later calls cheaply; the check inside the lock makes
         * sure only one thread calls getIdentifier. An id of 0, meaning not found, is cached too,
         * so failed names are not looked up again.
         */
        public int resolveId(String packageName, Resources resources) {
            int i;
            if (this.resolved) {
                return this.resId;
            }
            synchronized (this) {
                if (this.resolved) {
                    i = this.resId;
                } else {
                    this.resId = resources.getIdentifier(this.drawableName, "drawable", packageName);
                    this.resolved = true;
                    i = this.resId;
                }
            }
            return i;
        }
    }

    /**
     * Holds exactly 31 refs, one per day of the month at indexes 0..30; the loader fills every
     * slot before the set is stored.
     */
    static class CalendarIcons {
        private CalendarIcons() {
        }

        DrawableRef[] drawables = new DrawableRef[31];

        /**
         * True only when all 31 days resolve; one missing day makes hasIcon and loadIcon ignore
         * the whole set.
         */
        public boolean isComplete(String packageName, Resources resources) {
            for (int i = 0; i < this.drawables.length; i++) {
                if (this.drawables[i].resolveId(packageName, resources) == 0) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Index i is the day minus one; resolves that day's ref and returns its id, which is 0
         * when the name is missing.
         */
        public int getId(String packageName, Resources resources, int i) {
            return this.drawables[i].resolveId(packageName, resources);
        }
    }
}
