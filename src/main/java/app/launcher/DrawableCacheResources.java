/*
 * Puts a custom drawable cache into the framework Resources by reflection, so that drawables
 * registered by resource id are served instead of the packaged ones. Both constructors replace the
 * private mDrawableCache, and mDrawableCache_PAD when it exists, with a ResourceCache. They then
 * load a known drawable to learn which formula the framework uses for cache keys. putState,
 * putColor and putThemedDrawable record a ConstantState under both the resource id and that
 * computed key. getDrawable checks the id map directly, while lookups made inside the framework
 * reach the same state through ResourceCache.get. The three maps are written under lock, and
 * keyMethod and usesSoftReferences are static, so every instance in the process shares them.
 */
package app.launcher;

import android.content.Context;
import com.qualemex.launcher.R;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.TypedValue;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import android.support.v4.util.ArrayMap;

public class DrawableCacheResources extends Resources {

    /**
     * True when the framework cache holds SoftReference values instead of WeakReference ones. It
     * decides how initCache reads cache entries and which reference type putState stores for
     * ResourceCache to return.
     */
    private static boolean usesSoftReferences = false;
    // Which formula the framework uses to key its drawable cache (see computeKey).
    private static int keyMethod = 0;

    /**
     * Reflective handle on Resources.mDrawableCache. Class loading fails with a RuntimeException
     * if the field is absent, because nothing here works without replacing it.
     */
    private final static Field drawableCacheField;
    /**
     * Optional second cache field. It is null when the platform has none, and then initCache
     * replaces only the main cache.
     */
    private final static Field drawableCachePadField;

    static {
        Field f = null;
        try {f = Resources.class.getDeclaredField("mDrawableCache");}
        catch (NoSuchFieldException e) {throw new RuntimeException(e);}
        drawableCacheField = f;
        f.setAccessible(true);

        try {f = Resources.class.getDeclaredField("mDrawableCache_PAD");}
        catch (NoSuchFieldException e) {f = null;}
        drawableCachePadField = f;
        if (drawableCachePadField != null) drawableCachePadField.setAccessible(true);

        try
        {
            // Reads the generic value type of the cache field; for example,
            // LongSparseArray<WeakReference<ConstantState>> gives WeakReference. Any failure while
            // reading it, such as a raw type or a failed cast, leaves usesSoftReferences false.
            Type t = ((ParameterizedType)drawableCacheField.getGenericType()).getActualTypeArguments()[0];
            if (((ParameterizedType)t).getRawType() == SoftReference.class) usesSoftReferences = true;
        }
        catch (Exception e) {}

        f = null;
        Method m = null;
        // Looks up the optional skin-change class, its field on Resources and its setter. A
        // missing class or field leaves both handles null, and a missing method leaves only the
        // method null; initCache acts only when both are set.
        try {
            Class<?> extResClass = Class.forName("android.content.res.Resources$TctExtResources");
            f = Resources.class.getDeclaredField("mTctExtSilica");
            f.setAccessible(true);
            m = extResClass.getDeclaredMethod("setAllowSkinChange", boolean.class);
        }
        catch (ClassNotFoundException e) {m = null;}
        catch (NoSuchMethodException e) {m = null;}
        catch (NoSuchFieldException e) {m = null;}
        silicaField = f;
        setAllowSkinChangeMethod = m;
    }

    /**
     * Guards keyedStates, drawableStates and weakStates while putState writes them or the copy
     * constructor reads them.
     */
    private Object lock = new Object();

    private final static Method setAllowSkinChangeMethod;
    private final static Field silicaField;

    private final HotspotTracker resourceOwner;
    private final Resources wrapped;
    /**
     * Registered states keyed by resource id, read by getDrawable.
     */
    private SparseArray<ConstantState> drawableStates = new SparseArray<>();
    /**
     * The same states keyed by the framework cache key, read by ResourceCache.get.
     */
    private LongSparseArray<ConstantState> keyedStates = new LongSparseArray<>();
    /**
     * Maps each registered state to a Soft- or WeakReference of itself. Because the map key holds
     * the state strongly, the reference handed to the framework is not cleared while the state
     * stays registered.
     */
    private ArrayMap<ConstantState, Reference<ConstantState>> weakStates = new ArrayMap<>();
    /**
     * Scratch value reused by the public putState so that each call doesn't allocate a new one.
     */
    private TypedValue tempValue = new TypedValue();

    /**
     * Built on the delegate's assets, metrics and configuration, so lookups resolve as they do in
     * the delegate. initCache runs last, after the Resources constructor has set up the cache
     * field that it replaces.
     */
    public DrawableCacheResources(Context context, Resources delegate, HotspotTracker owner) {
        super(delegate.getAssets(), delegate.getDisplayMetrics(), delegate.getConfiguration());
        LegacyGuard.assertPreLollipop(DrawableCacheResources.class);
        wrapped = delegate;
        resourceOwner = owner;
        initCache();
    }

    /**
     * Copies another instance's registrations into a new one built on the same wrapped Resources.
     * The maps are read under the source's lock; the state objects themselves are shared, not
     * cloned. initCache then installs a new empty framework cache for this object.
     */
    public DrawableCacheResources(Context context, DrawableCacheResources legacy) {
        super(legacy.getWrapped().getAssets(), legacy.getWrapped().getDisplayMetrics(), legacy.getWrapped().getConfiguration());
        this.wrapped = legacy.wrapped;
        this.resourceOwner = legacy.resourceOwner;

        synchronized (legacy.lock) {
            for (int i = 0; i < legacy.keyedStates.size(); i++) keyedStates.put(legacy.keyedStates.keyAt(i), legacy.keyedStates.valueAt(i));
            for (int i = 0; i < legacy.drawableStates.size(); i++) drawableStates.put(legacy.drawableStates.keyAt(i), legacy.drawableStates.valueAt(i));
            for (int i = 0; i < legacy.weakStates.size(); i++) weakStates.put(legacy.weakStates.keyAt(i), legacy.weakStates.valueAt(i));
        }

        initCache();
    }

    /**
     * Installs empty ResourceCache instances, works out keyMethod from one test drawable, then
     * turns off the skin-change extension when it exists.
     */
    @SuppressWarnings("unchecked") private void initCache() {
        ResourceCache cache = null;
        try
        {
            cache = new ResourceCache();
            drawableCacheField.set(this, cache);
        }
        catch (IllegalAccessException e) {throw new RuntimeException(e);}

        if (drawableCachePadField != null)
        {
            try
            {
                ResourceCache cache_pad = new ResourceCache();
                drawableCachePadField.set(this, cache_pad);
            }
            catch (IllegalAccessException e) { throw new RuntimeException(e); }
        }

        // Load a known drawable and find its entry in the framework cache to learn how keys are computed.
        int id = R.drawable.poison_empty;
        // super.getDrawable fills the newly installed cache with this drawable's state, which the
        // scan below then finds by identity.
        Drawable d = super.getDrawable(id);
        TypedValue value = new TypedValue();
        wrapped.getValue(id, value, true);
        // Computes the key under all three formulas, to compare with the key the framework
        // actually stored.
        long fullKey = computeKey(id, value, 0);
        long idAndCookieKey = computeKey(id, value, 1);
        long idAndDataKey = computeKey(id, value, 2);

        // A drawable without a constant state can't be matched, so keyMethod keeps its current
        // value, as it also does when no entry is the same object.
        if (d.getConstantState() != null) {
            for (int i = 0; i < cache.size(); i++)
            {
                long k = cache.keyAt(i);
                ConstantState state = usesSoftReferences ? ((SoftReference<ConstantState>) cache.valueAt(i)).get() : ((WeakReference<ConstantState>) cache.valueAt(i)).get();
                if (state == d.getConstantState())
                {
                    // Example: cookie 2, id 0x7f020001, data 0x100. Formula 1 gives
                    // 0x7f02000300000100, formula 2 gives 0x7f02000100000100 and formula 0 gives
                    // 0x0000000200000100. Formulas 1 and 2 are tried first, and a stored key
                    // matching none of the three aborts.
                    if (k == idAndCookieKey) {keyMethod = 1;break;}
                    else if (k == idAndDataKey) {keyMethod = 2;break;}
                    else if (k != fullKey) throw new RuntimeException("Unknown key calc method "+k + " : " + value.assetCookie + " " + value.data + " " + id);
                    break;
                }
            }
        }

        // Turn off the TCT skin-change extension on devices that have it.
        if (silicaField != null && setAllowSkinChangeMethod != null) {
            try {
                // Reflection failures here are only logged, so construction succeeds even if the
                // extension stays on.
                Object silica = silicaField.get(this);
                setAllowSkinChangeMethod.invoke(silica, false);
            }
            catch (IllegalAccessException e) {ErrorLogger.log(e);}
            catch (InvocationTargetException e) {ErrorLogger.log(e);}
        }
    }

    /**
     * State that inflates an XML drawable by resource id against a theme built from themeResId.
     * putThemedDrawable registers it, so getDrawable and the framework cache both get a fresh
     * themed inflation on each request.
     */
    class ThemedDrawableState extends ConstantState {
        int resourceId;
        TypedValue value;
        int themeResId;
        Theme theme;
        private Method loadXmlMethod;
        private SparseArray<Theme> themeCache = new SparseArray<>();

        ThemedDrawableState(int id, TypedValue v, int theme) {
            this.resourceId = id;
            this.value = v;
            this.themeResId = theme;

            try
            {
                // Looks up the private parser loader once per state. If it is missing, the failure
                // is logged, and every later inflation ends in the red placeholder because
                // invoking a null Method throws.
                loadXmlMethod = Resources.class.getDeclaredMethod("loadXmlResourceParser", String.class, int.class, int.class, String.class);
                loadXmlMethod.setAccessible(true);
            }
            catch (NoSuchMethodException e) {ErrorLogger.log(e);}
        }

        @Override
        public Drawable newDrawable() {

            Drawable d;
            if (theme != null)
            {
                d = inflateDrawable(value, resourceId, theme);
            }
            else
            {
                TypedValue value = this.value;
                int resId = this.resourceId;
                int themeId = this.themeResId;
                // Reuses a Theme from themeCache when one is there; otherwise builds one from this
                // Resources with themeResId applied and stores it.
                Theme theme = themeCache.get(resId);

                if (theme == null) {
                    theme = newTheme();
                    theme.applyStyle(themeId, true);
                    themeCache.put(themeId, theme);
                }

                // The style is applied again with force=true on every call, so attributes from
                // themeResId override whatever the reused theme already holds.
                theme.applyStyle(themeId, true);
                d = inflateDrawable(value, resId, theme);
            }

            return d;
        }

        @Override
        public int getChangingConfigurations() {
            // 0 declares that no configuration change makes this state stale.
            return 0;
        }

        private Drawable inflateDrawable(TypedValue value, int id, Theme theme) {
            Drawable d = null;
            // A value without a file path, such as an inline color, can't be inflated. It throws
            // NotFoundException instead of getting the placeholder, because this check comes
            // before the try.
            if (value.string == null) throw new NotFoundException("Resource \"" + getResourceName(id) + "\" ("+Integer.toHexString(id)+")  is not a Drawable (color or path): " + value);
            String file = value.string.toString();

            try {
                // Only .xml files are parsed; any other file type returns null.
                if (file.endsWith(".xml"))
                {
                    // Opens the compiled XML through the private loader with the value's asset
                    // cookie. The parser is closed in finally even when inflation fails.
                    XmlResourceParser rp = (XmlResourceParser)loadXmlMethod.invoke(DrawableCacheResources.this, file, id, value.assetCookie, "drawable");
                    try { d = ColorStateConfig.createFromXml(DrawableCacheResources.this, rp, theme); }
                    finally { rp.close(); }
                }
            }
            catch (Exception e) {
                // Any failure, including a null loader, is logged and replaced with an opaque red
                // ColorDrawable, so callers get no exception from this path.
                Log.v("PoisonedResources", "Ex", e);
                NotFoundException rnf = new NotFoundException("File " + file + " from drawable resource ID #0x" + Integer.toHexString(id));
                rnf.initCause(e);
                ErrorLogger.log(rnf);

                // Fall back to a solid red placeholder.
                d = new ColorDrawable(0xffff0000);
            }

            return d;
        }
    }

    /**
     * State that recreates its drawable by calling this class's getDrawable with the stored id;
     * putColor uses it.
     */
    class ResourceDrawableState extends ConstantState {

        private int resourceId;

        private ResourceDrawableState(int id) {resourceId = id; }

        @Override
        public Drawable newDrawable() {
            // Goes through the overridden getDrawable, so a registration for resourceId is also
            // honoured here.
            return getDrawable(resourceId);
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }

    public HotspotTracker getResourceOwner() {
        return this.resourceOwner;
    }

    public Resources getWrapped() {
        return wrapped;
    }

    /**
     * Writes all three maps together under lock. The reference type follows usesSoftReferences,
     * matching the value type declared on the framework cache field.
     */
    private void putState(int id, long key, ConstantState state) {
        synchronized (lock) {
            keyedStates.put(key, state);
            drawableStates.put(id, state);

            if (usesSoftReferences) weakStates.put(state, new SoftReference<>(state));
            else weakStates.put(state, new WeakReference<>(state));
        }
    }

    /**
     * Resolves id to its TypedValue to compute the framework key with the learned keyMethod.
     * Resources.getValue throws NotFoundException for an id the wrapped Resources doesn't have.
     */
    public void putState(int id, ConstantState state) {
        TypedValue value = tempValue;
        wrapped.getValue(id, value, true);

        long key = computeKey(id, value, keyMethod);
        putState(id, key, state);
    }

    /**
     * Packs the data into the low 32 bits of a long. The high 32 bits hold the asset cookie for
     * method 0, cookie OR id for method 1, and the id for method 2; any other method value falls
     * to the default case.
     */
    private static long computeKey(int id, TypedValue value, int method) {
        long fullKey;

        switch (method){
            default:
                fullKey = (((long)value.assetCookie)<<32) | (value.data);
                break;
            case 1:
                fullKey = (((long) value.assetCookie)| id)<<32 | (value.data);
                break;
            case 2:
                fullKey = (((long)id)<<32) | (value.data);
                break;
        }

        return fullKey;
    }

    /**
     * Registers id so that each request for it returns getDrawable(color) through a
     * ResourceDrawableState.
     */
    public void putColor(int id, int color) {
        ResourceDrawableState state = new ResourceDrawableState(color);
        putState(id, state);
    }

    /**
     * Resolves the file path and cookie now and stores them with the theme resource id; the actual
     * inflation happens later, on each newDrawable.
     */
    public void putThemedDrawable(int id, int theme) {
        TypedValue v = new TypedValue();
        wrapped.getValue(id, v, true);
        ThemedDrawableState state = new ThemedDrawableState(id, v, theme);
        putState(id, state);
    }

    @Override
    public Drawable getDrawable(int id) {
        Drawable d;
        // Registered ids skip the framework completely and get a fresh drawable from their state.
        ConstantState state = drawableStates.get(id);
        if (state != null) return state.newDrawable(this);

        String resourceName = "";
        // An OutOfMemoryError is rethrown with the id and, when it can be found, the resource name
        // added. A failed name lookup leaves the name empty.
        try { d = super.getDrawable(id); }
        catch (OutOfMemoryError e) {
            try { resourceName = getResourceName(id); } catch (Throwable ignored) {}
            throw new OutOfMemoryError("getDrawable(" + id + " " + resourceName + ") " + e.getMessage());
        }
        return d;
    }

    // Replaces the framework drawable cache so lookups also find the registered states.
    class ResourceCache extends LongSparseArray {

        public ResourceCache() {
            super(1024);
        }

        @Override
        public Object get(long k) {
            // Framework entries win; registered states are checked only on a miss, using the key
            // formula that putState used.
            Object result = super.get(k);

            if (result == null)
            {
                ConstantState state = keyedStates.get(k);
                if (state != null)
                {
                    result = weakStates.get(state);
                    // A keyed state with no reference in weakStates means the maps have diverged.
                    // putState always writes both together, so this is treated as fatal.
                    if (result == null) throw new RuntimeException("WeakReferenceCache out of sync with Poison");
                }
            }

            return result;
        }
    }

}
