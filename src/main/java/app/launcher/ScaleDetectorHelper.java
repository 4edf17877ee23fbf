package app.launcher;

import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The tap and fling side of MultiTouchGestureDetector: a GestureDetector that remembers where the
 * last event was, so a double-tap drag can be followed, and that can be cancelled when a pinch
 * takes over the gesture.
 */
public class ScaleDetectorHelper {
    private final GestureDetector detector;
    private float lastX;
    private float lastY;

    public <T extends GestureDetector.OnGestureListener & GestureDetector.OnDoubleTapListener>
    ScaleDetectorHelper(Context context, T listener) {
        detector = new GestureDetector(context, listener);
        detector.setOnDoubleTapListener(listener);
    }

    public void setLongPressEnabled(boolean enabled) {
        detector.setIsLongpressEnabled(enabled);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        lastX = ev.getX();
        lastY = ev.getY();
        return detector.onTouchEvent(ev);
    }

    /** Drops the taps and double taps under way, as a cancelled gesture would. */
    public void cancel() {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, lastX, lastY, 0);
        detector.onTouchEvent(cancel);
        cancel.recycle();
    }

    public float getLastX() {
        return lastX;
    }

    public float getLastY() {
        return lastY;
    }
}
