/*
 * Gives each thread one RectF, returned with whatever values its last user left.
 */
package app.launcher;

import android.graphics.RectF;

public final class RectFLocal extends ThreadLocal {

    @Override
    public Object initialValue() {
        return createRectF();
    }

    protected RectF createRectF() {
        return new RectF();
    }

}
