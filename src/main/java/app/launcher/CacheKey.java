package app.launcher;

/**
 * Names one entry of a bitmap cache (ShapeRendererCache keeps its rendered bitmaps by key). Each
 * key made by create() is distinct from every other, so entries never collide.
 */
public final class CacheKey {
    private CacheKey() {
    }

    public static CacheKey create() {
        return new CacheKey();
    }
}
