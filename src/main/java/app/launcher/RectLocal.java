/*
 * Gives each thread one Rect; obtainRect and obtainCopy overwrite it, so a second call on the same
 * thread changes the rectangle the first call returned.
 */
package app.launcher;

import android.graphics.Rect;

public final class RectLocal extends ThreadLocal {

    @Override
    public Object initialValue() {
        return createRect();
    }

    protected Rect createRect() {
        return new Rect();
    }

    public final Rect obtainRect(int left, int top, int right, int bottom) {
        final Rect rect = (Rect) get();
        rect.set(left, top, right, bottom);
        return rect;
    }

    public final Rect obtainCopy(Rect source) {
        final Rect rect = (Rect) get();
        rect.set(source);
        return rect;
    }

}
