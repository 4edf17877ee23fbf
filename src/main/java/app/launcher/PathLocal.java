/*
 * Hands each thread one Path, emptied on every get, so a path obtained earlier on the same thread
 * is cleared by the next get.
 */
package app.launcher;

import android.graphics.Path;

public final class PathLocal extends ThreadLocal {

    @Override
    public Object get() {
        return obtainPath();
    }

    @Override
    public Object initialValue() {
        return createPath();
    }

    protected Path createPath() {
        return new Path();
    }

    public Path obtainPath() {
        final Path path = (Path) super.get();
        path.reset();
        return path;
    }

}
