/*
 * Turns resource ids, resource URIs, files and content URIs into bitmaps. openResourceStream finds
 * the raw image stream for a density and steps to higher densities when no file exists.
 * decodeResource decodes that stream: it can downsample toward a requested size and reuse a
 * caller's bitmap when the sizes match. When decoding fails, it loads the resource as a Drawable
 * and draws it instead. Scratch objects such as TypedValue, decode options, a Canvas and byte
 * buffers are borrowed rather than allocated for each call. The memory helpers choose between
 * ARGB_8888 and ARGB_4444 by comparing free memory with the system low-memory threshold.
 */
package app.launcher;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;

import com.qualemex.launcher.NovaLauncher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BitmapUtils {

    /**
     * Each thread has its own TypedValue. decodeResource fills it through openResourceStream and
     * then hands the same value to the decoder, so concurrent decodes cannot overwrite each
     * other's value.
     */
    private static ThreadLocal<TypedValue> typedValues = new ThreadLocal<TypedValue>() {
        protected TypedValue initialValue() {
            return createValue();
        }

        protected TypedValue createValue() {
            return new TypedValue();
        }
    };
    private static final DecodeOptionsLocal decodeOptions = new DecodeOptionsLocal();
    private static CanvasLocal canvasLocal = new CanvasLocal();

    /**
     * Returns the undecoded stream for resID at the given density. It returns null when the id is
     * 0 or when any handled exception occurs, which is reported rather than thrown. value is
     * filled with the resource's path and asset cookie and describes the density tried last.
     */
    @SuppressLint("InlinedApi")
    public static InputStream openResourceStream(Resources resources, int resID, int density, TypedValue value) {
        InputStream is = null;
        if (resID == 0) {
            IntentLogger.error("Nova.BitmapUtils", "Skipping getBitmap with invalid resource id 0");
            return null;
        }
        TypedValue mTSync = value;
        try {
            resources.getValueForDensity(resID, density, mTSync, true);
            try {
                is = ReflectionHelpers.AssetManagerAccessor.openNonAsset(resources.getAssets(), mTSync.assetCookie, mTSync.string.toString(), AssetManager.ACCESS_STREAMING);
            } catch (FileNotFoundException e) {
                // When no file exists at this density, the method retries one step up: 120 becomes
                // 160, 160 becomes 240, and so on up to 640. The recursive call repeats the step,
                // so a request at 160 may try 240, 320, 480 and 640 in turn. Any density outside
                // the table, 640 included, ends the chain with a null stream.
                int backupDensity;
                switch (density) {
                    case 120: {
                        backupDensity = 160;
                    }
                    break;
                    case 160: {
                        backupDensity = 240;
                    }
                    break;
                    case 240: {
                        backupDensity = 320;
                    }
                    break;
                    case 320: {
                        backupDensity = 480;
                    }
                    break;
                    case 480: {
                        backupDensity = 640;
                    }
                    break;
                    default: {
                        backupDensity = density;
                    }
                    break;
                }

                if (backupDensity != density) {
                    ErrorLogger.reportError(e);
                    is = openResourceStream(resources, resID, backupDensity, mTSync);
                }
            }
            // With density 0 and still no stream, openRawResource is the last attempt.
            if (is == null && density == 0) {
                is = resources.openRawResource(resID, mTSync);
            }

        } catch (IOException e) {
            ErrorLogger.reportError(e);
        } catch (NullPointerException e) {
            ErrorLogger.reportError(e);
        } catch (Resources.NotFoundException nfe) {
            ErrorLogger.reportError(nfe);
        } catch (IndexOutOfBoundsException iobe) {
            ErrorLogger.reportError(iobe);
        }
        return is;
    }

    public static Bitmap decodeResource(Resources res, int resId, int width, int height, BitmapFactory.Options options) {
        return decodeResource(res, resId, res.getDisplayMetrics().densityDpi, width, height, options);
    }

    public static Bitmap decodeResource(Resources res, int resId, int targetDensity, int width, int height, BitmapFactory.Options bitmapOptions) {
        return decodeResource(res, resId, targetDensity, width, height, bitmapOptions, null);
    }

    /**
     * Passes allowDrawableFallback as true, so a failed decode falls back to drawing the
     * resource's Drawable.
     */
    public static Bitmap decodeResource(Resources res, int resId, int targetDensity, int width, int height, BitmapFactory.Options bitmapOptions, WallpaperHolder wallpaperHolder) {
        return decodeResource(res, resId, targetDensity, width, height, bitmapOptions, true, wallpaperHolder);
    }

    /**
     * Decodes resId at targetDensity. When width and height are positive, an image larger than 1.5
     * times that size is subsampled. The result gets density 0, so drawing does not rescale it.
     * With allowDrawableFallback false, a missing stream or a failed decode gives null. A failed
     * bounds read still returns the drawable fallback either way.
     */
    public static Bitmap decodeResource(Resources res, int resId, int targetDensity, int width, int height, BitmapFactory.Options requestedOptions, boolean allowDrawableFallback, WallpaperHolder wallpaperHolder) {
        TypedValue tmpValue = typedValues.get();
        InputStream stream = openResourceStream(res, resId, targetDensity, tmpValue);
        if (stream == null) {
            return allowDrawableFallback ? decodeDrawableFallback(res, resId, targetDensity, width, height, wallpaperHolder) : null;
        }

        Bitmap bitmap = null;
        BufferedInput bis = null;

        try {
            BitmapFactory.Options options = requestedOptions;
            boolean hadTemp = false;
            boolean boundsFailed = false;
            Bitmap boundsFallback = null;
            try {
                // Without caller options, the instance from decodeOptions is borrowed. The finally
                // block recognises it later by identity.
                if (options == null) {
                    options = decodeOptions.obtainOptions();
                }
                // A missing decode buffer is borrowed from ByteArrayPool. hadTemp records this so
                // the buffer can be given back afterwards.
                if (options.inTempStorage == null) {
                    hadTemp = true;
                    options.inTempStorage = ByteArrayPool.obtain();
                }

                options.inTargetDensity = targetDensity;
                // inScaled false stops the decoder from scaling to inTargetDensity, so only
                // inSampleSize changes the output size.
                options.inScaled = false;
                bis = new BufferedInput(stream);
                // A bounds-only pass is needed either to compare a reuse bitmap's size or to
                // choose inSampleSize. inBitmap is set aside during this pass. The stream is
                // marked so the real decode can restart from its beginning.
                if (options.inBitmap != null || ((width > 0 && height > 0))) {
                    Bitmap tmp = options.inBitmap;
                    options.inBitmap = null;
                    options.inJustDecodeBounds = true;
                    bis.mark(1024 * 16);
                    try {
                        BitmapFactory.decodeResourceStream(res, tmpValue, bis, null, options);
                    } catch (IllegalArgumentException e) {
                        ErrorLogger.reportError(e);
                        // A decoder error during the bounds pass becomes the same -1 sizes that
                        // mark unreadable bounds.
                        options.outWidth = options.outHeight = -1;
                    }
                    if (options.outWidth == -1 || options.outHeight == -1) {
                        boundsFailed = true;
                        boundsFallback = decodeDrawableFallback(res, resId, targetDensity, width, height, wallpaperHolder);
                    } else {
                        // Example: a 100×100 target gives maxH and maxV of 150. A 600×400 image
                        // exceeds them and is wider than tall, so inSampleSize comes from h / maxV
                        // = 400 / 150 ≈ 2.67 through MathUtil.floor. A portrait image uses w /
                        // maxH instead. BitmapFactory treats any value below 1 as 1.
                        if (width > 0 && height > 0) {
                            final int maxH = (int) (width * 1.5f);
                            final int maxV = (int) (height * 1.5f);

                            final int h = options.outHeight;
                            final int w = options.outWidth;

                            if (h > maxV || w > maxH) {
                                if (w > h) {
                                    options.inSampleSize = MathUtil.floor((float) h / maxV);
                                } else {
                                    options.inSampleSize = MathUtil.floor((float) w / maxH);
                                }
                            } else {
                                options.inSampleSize = 1;
                            }
                        }
                        // The reuse bitmap is restored only when it matches the full decoded
                        // bounds, not the subsampled size. Otherwise the decoder allocates a new
                        // bitmap.
                        if (tmp != null && tmp.getWidth() == options.outWidth && tmp.getHeight() == options.outHeight) {
                            options.inBitmap = tmp;
                        } else if (tmp != null) {
                            IntentLogger.verbose("Nova.BitmapUtils", "ignoring inBitmap as size doesn't match " + tmp.getWidth() + "x" + tmp.getHeight() + " " + options.outWidth + "x" + options.outHeight);
                        }
                        options.inJustDecodeBounds = false;
                        bis.reset();
                    }
                }
                if (!boundsFailed) {
                    try {
                        bitmap = BitmapFactory.decodeResourceStream(res, tmpValue, bis, null, options);
                    } catch (IllegalArgumentException e) { // reuse bitmap error :(
                        options.inBitmap = null; // drop bitmap and retry once
                        bis.reset();
                        bitmap = BitmapFactory.decodeResourceStream(res, tmpValue, bis, null, options);
                    }
                }
            } finally {
                // Options from decodeOptions keep their temp buffer for the next call and only
                // lose the reuse bitmap. Caller options give back the buffer borrowed above, if
                // one was borrowed.
                if (decodeOptions.obtainOptions() == options) {
                    options.inBitmap = null;
                } else if (hadTemp) {
                    ByteArrayPool.release(options.inTempStorage);
                    options.inTempStorage = null;
                }
                // Only one of the two is closed: the wrapper when it exists, otherwise the raw
                // stream.
                if (bis != null) {
                    bis.close();
                } else if (stream != null) {
                    stream.close();
                }
            }
            if (boundsFailed) {
                // the bounds could not be read, so the drawable fallback's result is final
                return boundsFallback;
            }
            if (bitmap != null) {
                // Density 0 is Bitmap.DENSITY_NONE, so the bitmap is drawn at its pixel size.
                bitmap.setDensity(0);
            }
        } catch (IOException e) {
            ErrorLogger.reportError(e);
        }
        if (allowDrawableFallback && bitmap == null) {
            return decodeDrawableFallback(res, resId, targetDensity, width, height, wallpaperHolder);
        } else
            return bitmap;
    }

    /**
     * Loads resId as a Drawable and returns it as a bitmap. A BitmapDrawable gives its own bitmap.
     * Other drawables give an adaptive-icon rendering at width or, failing that, a drawing into a
     * width×height bitmap from BitmapPool. At a non-zero density, the method returns null when the
     * resource is not found or loading overflows the stack or hits a null pointer.
     */
    @SuppressLint("NewApi")
    private static Bitmap decodeDrawableFallback(Resources res, int resId, int targetDensity, int width, int height, WallpaperHolder wallpaperHolder) {
        Drawable d;
        if (targetDensity == 0) {
            d = res.getDrawable(resId);
        } else {
            try {
                if (VendorFeatures.isSdkAtLeast(25, 1)) {
                    d = res.getDrawableForDensity(resId, targetDensity, LauncherAppState.getInstance().getAppContext().getTheme());
                } else {
                    d = res.getDrawableForDensity(resId, targetDensity);
                }
            } catch (Resources.NotFoundException e) {
                ErrorLogger.reportError(e);
                return null;
            } catch (StackOverflowError | NullPointerException e) {
                return null;
            }
        }

        if (d == null) {
            return null;
        } else if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        } else {
            Bitmap bmp = AdaptiveIconRenderer.INSTANCE.renderAdaptiveDrawable(d, width, wallpaperHolder);
            if (bmp != null) {
                IconProvider.markPrepared(bmp);
            } else {
                // The drawable is painted into a transparent pooled or newly created bitmap
                // through the Canvas from canvasLocal.
                bmp = BitmapPool.createOrObtain(width, height);
                final Canvas c = canvasLocal.get();
                c.setBitmap(bmp);
                d.setBounds(0, 0, width, height);
                d.draw(c);
                c.setBitmap(null); // disassociate the bitmap from the canvas
            }

            return bmp;
        }
    }

    /**
     * Resolves an android.resource URI path to an id. One segment must be a decimal id. Two
     * segments are a type and a name, looked up in the authority's package; getIdentifier gives 0
     * when no such resource exists. For example, the segments drawable and icon look up type
     * drawable and name icon. Every other form throws FileNotFoundException.
     */
    public static int getResourceIdFromUri(Resources res, Uri uri) throws FileNotFoundException {
        final String authority = uri.getAuthority();
        if (authority == null) {
            throw new FileNotFoundException("No package provided: " + uri);
        }
        final List<String> path = uri.getPathSegments();
        if (path == null || path.isEmpty()) {
            throw new FileNotFoundException("No path segments: " + uri);
        }
        final int id;
        if (path.size() == 1) {
            try {
                id = Integer.parseInt(path.get(0));
            } catch (NumberFormatException e) {
                throw new FileNotFoundException("Last path segment is not a resource ID: " + uri);
            }
        } else if (path.size() == 2) {
            final String type = path.get(0);
            final String name = path.get(1);
            id = res.getIdentifier(name, type, authority);
        } else {
            throw new FileNotFoundException("More than two path segments: " + uri);
        }
        return id;
    }

    /**
     * Decodes uri according to its scheme. No scheme or file reads the path directly.
     * android.resource goes through the drawable fallback with targetSize as the density. Any
     * other scheme is read through the ContentResolver. width and height matter only in the
     * resource branch, and any failure gives null.
     */
    public static Bitmap decodeUri(Context ctx, Uri uri, int targetSize, int width, int height) {
        Bitmap bmp = null;
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(uri.getScheme()) || "file".equals(uri.getScheme())) {
            bmp = BitmapFactory.decodeFile(uri.getPath());
            try {
                File f = new File(uri.getPath());
                // A crop temp file that sits directly in the app's cache directory is deleted once
                // it has been decoded. Any error during this check is ignored.
                if (f.exists() && ctx.getCacheDir().equals(f.getParentFile()) && f.getName().startsWith("_cropImageTemp")) {
                    f.delete();
                }
            } catch (Throwable t) {
            }
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            try {
                final Resources res = getResourcesForUri(ctx, uri);
                int id = getResourceIdFromUri(res, uri);

                bmp = decodeDrawableFallback(res, id, targetSize, width, height, null);
            } catch (FileNotFoundException e) {
                ErrorLogger.reportError(e);
            }
        } else {
            InputStream is = null;
            try {
                is = ctx.getContentResolver().openInputStream(uri);
                bmp = BitmapFactory.decodeStream(is);
            } catch (FileNotFoundException e) {
                ErrorLogger.reportError(e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return bmp;
    }

    /**
     * The URI authority is treated as a package name, and that application's resources are
     * returned.
     */
    public static Resources getResourcesForUri(Context ctx, Uri uri) throws FileNotFoundException {
        final String authority = uri.getAuthority();
        if (authority == null) {
            throw new FileNotFoundException("No package provided: " + uri);
        }
        try {
            return ctx.getApplicationContext().getPackageManager().getResourcesForApplication(authority);
        } catch (PackageManager.NameNotFoundException e) {
            throw new FileNotFoundException("Unable to obtain resources for package: " + uri);
        }
    }

    /**
     * Every resource is reported as usable; neither argument is read.
     */
    public static boolean isUsable(Resources res, int id) {
        return true;
    }

    /**
     * Each isLowMemory call refills this one MemoryInfo instead of allocating a new one.
     */
    private final static ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

    /**
     * Memory is low when available memory minus reserved is at or below the system threshold.
     * Example: 200 MB available, a 150 MB threshold and 60 MB reserved leave 140 MB, which counts
     * as low.
     */
    public static boolean isLowMemory(Context ctx, long reserved) {
        boolean isLow = false;
        final ActivityManager am = (ActivityManager) ctx.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memInfo = BitmapUtils.memoryInfo;
        am.getMemoryInfo(memInfo);
        if (memInfo.availMem - reserved <= memInfo.threshold) {
            IntentLogger.verbose("Nova.BitmapUtils", "Low memory " + memInfo.availMem + " threshold:" + memInfo.threshold + " pending: " + reserved + " total: " + memInfo.totalMem);
            isLow = true;
        }
        return isLow;
    }

    public static Bitmap createBitmap(Context ctx, int w, int h) {
        Bitmap bmp;
        // The reservation is the ARGB_8888 size at 4 bytes per pixel, so 1080×1920 reserves
        // 8,294,400 bytes. When that would leave memory low, the 2-byte ARGB_4444 format is used
        // instead.
        if (isLowMemory(ctx, w * h * 4)) {
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        } else {
            try {
                bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError t) {
                LauncherAppState.log("OOM " + LauncherAppState.getMemoryInfo());
                NovaLauncher.forceGarbageCollection();
                LauncherAppState.log("OOM cleanup " + LauncherAppState.getMemoryInfo());
                bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
            }
        }
        return bmp;
    }
}
