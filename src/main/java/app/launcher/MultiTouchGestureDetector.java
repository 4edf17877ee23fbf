/*
 * Tracks pinch scaling and one-finger double-tap-drag scaling on a view. During two-finger moves
 * it also tests for a rotate, a pinch-in or a vertical translate, and reports each through
 * Listener callbacks. onTouchEvent first passes single-finger events to an inner
 * ScaleDetectorHelper, which is given this class as its tap and double-tap listener. It then
 * averages a focus point and a span over all pointers, pads the span with a smoothed touch size,
 * and decides when a scale starts and reports. mode 1 marks a double-tap drag, where the span
 * comes from vertical distance to the down event. reset sets resetPending so that events are
 * dropped until the next ACTION_DOWN.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MultiTouchGestureDetector implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener {

    private final Context context;
    private final Listener listener;

    /**
     * Minimum weighted vertical movement, in pixels, before a two-finger move counts as a
     * translate.
     */
    private final int rotateThreshold;
    private ScaleDetectorHelper scaleDetector;
    private boolean enabled;
    private boolean inProgress;
    private boolean handled;
    /**
     * Set when a second finger starts a scale. While set, the inner detector no longer sees
     * events; resetState clears it on up, cancel or reset.
     */
    private boolean multiTouch = false;
    private float focusX;
    private float focusY;
    private float focusDX;
    private float focusDY;
    private float prevFocusX;
    private float prevFocusY;
    /**
     * lastSpan divided by initialSpan gives the scale factor. initialSpan moves up to lastSpan
     * after a move that updates the reference.
     */
    private float lastSpan;
    private float initialSpan;
    /**
     * Span at the last pointer change or scale report; a single-finger scale starts only once the
     * span moves more than touchSlop from it.
     */
    private float prevSpan;
    private long eventTime;
    private long startTime;
    private int touchSlop;
    private int minSpan;
    /**
     * Floor applied to every touch-major sample, in pixels.
     */
    private int minScalingTouchMajor;
    /**
     * Smoothing state for finger contact size: running max and min, the reference size, the sign
     * of the last change against it, and when that sign last changed.
     */
    private float maxTouchMajor;
    private float minTouchMajor;
    private float touchMajorRef;
    private int touchMajorTrend;
    private long touchMajorTime;
    private boolean scalingUp;

    /**
     * 0 normally, 1 while a double-tap drag is under way (set in onDoubleTap).
     */
    private int mode = 0;
    /**
     * Long.MIN_VALUE means no recent tap, so the time checks in onDoubleTap and onDoubleTapEvent
     * pass.
     */
    private long lastTapTime = Long.MIN_VALUE;
    /**
     * Set once a two-finger move has fired a listener callback; no further classification runs
     * until resetState clears it.
     */
    private boolean rotationTriggered = false;
    private boolean resetPending = false;
    /**
     * Positions of pointers 0 and 1 when the two-finger scale began; every later move is measured
     * against them.
     */
    private PointF firstPoints = new PointF();
    private PointF secondPoints = new PointF();
    private boolean doubleTapDragging = false;
    private MotionEvent downEvent;

    public MultiTouchGestureDetector(final Context context, final Listener listener) {
        this.context = context;
        this.listener = listener;
        // Doubled so that small jitters do not start a scale.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        final Resources resources = context.getResources();
        minScalingTouchMajor = resources.getDimensionPixelSize(R.dimen.config_minScalingTouchMajor);
        minSpan = resources.getDimensionPixelSize(R.dimen.config_minScalingSpan);
        setEnabled(true);
        rotateThreshold = context.getResources().getDimensionPixelSize(R.dimen.gesture_translate_threshold);
    }

    /**
     * Clears per-gesture state. inProgress, mode and doubleTapDragging are left for the up/cancel
     * path and reset to handle.
     */
    private void resetState() {
        resetPending = false;
        handled = false;
        multiTouch = false;
        maxTouchMajor = Float.NaN;
        minTouchMajor = Float.NaN;
        touchMajorRef = Float.NaN;
        touchMajorTrend = 0;
        touchMajorTime = 0L;
        rotationTriggered = false;
    }

    public boolean onTouchEvent(final MotionEvent motionEvent) {
        boolean result;

        // While a reset is pending, ignore everything until the next ACTION_DOWN
        if (resetPending && motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            // Returns the result of the callback that asked for the reset, so the listener's
            // answer keeps covering the rest of the gesture.
            result = handled;
        } else {
            resetPending = false;
            handled = false;
            eventTime = motionEvent.getEventTime();
            final int actionMasked = motionEvent.getActionMasked();

            boolean consumed = false;
            // Single-finger events go to the inner detector first, which reports taps, double taps
            // and flings back to this class; after a second finger starts a scale, the inner
            // detector is skipped.
            if (enabled && !multiTouch) {
                consumed = (scaleDetector.onTouchEvent(motionEvent) | false);
                // The inner gesture detector consumed the event
                if (consumed) {
                    return consumed;
                }
            }
            boolean cancelOrUp;
            if (actionMasked != MotionEvent.ACTION_UP && actionMasked != MotionEvent.ACTION_CANCEL) {
                cancelOrUp = false;
            } else {
                cancelOrUp = true;
            }

            // Down, up and cancel end any scale under way with one last onScale. Up and cancel
            // also clear the gesture and return that result.
            if (actionMasked == MotionEvent.ACTION_DOWN || cancelOrUp) {
                boolean ended = false;
                if (inProgress) {
                    ended = listener.onScale(this);
                    if (actionMasked == MotionEvent.ACTION_DOWN || cancelOrUp) {
                        inProgress = false;
                    }
                    prevSpan = 0.0f;
                    mode = 0;
                } else if (mode == 1 && cancelOrUp) {
                    inProgress = false;
                    prevSpan = 0.0f;
                    mode = 0;
                }
                if (cancelOrUp) {
                    resetState();
                    return ended;
                }
            }

            int configChanged;
            // A change in the pointer set restarts span tracking from the current positions, so a
            // finger landing or lifting does not read as a jump in scale.
            if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_UP || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                configChanged = 1;
            } else {
                configChanged = 0;
            }

            int pointerUp;
            if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                pointerUp = 1;
            } else {
                pointerUp = 0;
            }

            int actionIndex;
            // On ACTION_POINTER_UP the lifting pointer is still in the event. Its index is left
            // out of the sums and the divisor drops by one; for example, three fingers with one
            // lifting average the other two.
            if (pointerUp != 0) {
                actionIndex = motionEvent.getActionIndex();
            } else {
                actionIndex = -1;
            }

            final int pointerCount = motionEvent.getPointerCount();
            int divisor;
            if (pointerUp != 0) {
                divisor = pointerCount - 1;
            } else {
                divisor = pointerCount;
            }

            float x, y;
            // In mode 1 the focus is pinned to the double-tap down point, and scalingUp records
            // whether the finger is now above it (smaller y).
            if (mode == 1) {
                x = downEvent.getX();
                y = downEvent.getY();
                if (motionEvent.getY() < y) {
                    scalingUp = true;
                } else {
                    scalingUp = false;
                }
            } else {
                float sumY = 0.0f;
                x = 0.0f;
                for (int i = 0; i < pointerCount; i += 1) {
                    if (actionIndex != i) {
                        x += motionEvent.getX(i);
                        sumY += motionEvent.getY(i);
                    }
                }
                // Example: two pointers at x 100 and 300 give a focus x of 200.
                x /= divisor;
                y = sumY / divisor;
            }
            final long uptimeMillis = SystemClock.uptimeMillis();

            // Average the touch major over all pointers and their history
            final int pointerCount2 = motionEvent.getPointerCount();
            // The reference is refreshed once 128 ms have passed since touchMajorTime, unless the
            // trend check below sees a change. After resetState touchMajorTime is 0, so the first
            // event sets a reference before the span uses it.
            boolean refreshReference = uptimeMillis - touchMajorTime >= 128L;
            int sampleCount = 0;
            float touchMajorAverage = 0;
            for (int j = 0; j < pointerCount2; j += 1) {
                final boolean hasReference = !Float.isNaN(touchMajorRef);
                final int historySize = motionEvent.getHistorySize();
                final int samples = historySize + 1;
                for (int k = 0; k < samples; k += 1) {
                    float touchMajor;
                    if (k < historySize) {
                        touchMajor = motionEvent.getHistoricalTouchMajor(j, k);
                    } else {
                        touchMajor = motionEvent.getTouchMajor(j);
                    }
                    // Samples below the configured minimum are raised to it, so a light touch
                    // cannot shrink the padding.
                    if (touchMajor < minScalingTouchMajor) {
                        touchMajor = minScalingTouchMajor;
                    }

                    touchMajorAverage += touchMajor;
                    if (Float.isNaN(maxTouchMajor) || touchMajor > maxTouchMajor) {
                        maxTouchMajor = touchMajor;
                    }
                    if (Float.isNaN(minTouchMajor) || touchMajor < minTouchMajor) {
                        minTouchMajor = touchMajor;
                    }
                    if (hasReference) {
                        // Sign of this sample against the reference: 1 larger, -1 smaller, 0
                        // equal.
                        final int trend = (int) Math.signum(touchMajor - touchMajorRef);
                        // A change of direction, or holding steady at equal, restamps
                        // touchMajorTime and cancels this event's refresh.
                        if (trend != touchMajorTrend || (trend == 0 && touchMajorTrend == 0)) {
                            touchMajorTrend = trend;
                            if (k < historySize) {
                                touchMajorTime = motionEvent.getHistoricalEventTime(k);
                            } else {
                                touchMajorTime = motionEvent.getEventTime();
                            }
                            refreshReference = false;
                        }
                    }
                }
                sampleCount += samples;
            }
            // The count is pointers times (history + 1); for example, 2 pointers with 3 history
            // entries give 8 samples.
            touchMajorAverage /= sampleCount;

            if (refreshReference) {
                // The new reference is the mean of the average, the max and the min, and max and
                // min are pulled halfway toward it. Example: average 30, max 40 and min 20 give
                // reference 30, max 35 and min 25.
                final float reference = (touchMajorAverage + (maxTouchMajor + minTouchMajor)) / 3.0f;
                maxTouchMajor = (maxTouchMajor + reference) / 2.0f;
                minTouchMajor = (minTouchMajor + reference) / 2.0f;
                touchMajorRef = reference;
                touchMajorTrend = 0;
                touchMajorTime = motionEvent.getEventTime();
            }
            float spanXSum = 0.0f;
            float spanYSum = 0.0f;
            for (int l = 0; l < pointerCount; l += 1) {
                if (actionIndex != l) {
                    // Each pointer's distance from the focus is padded by half the reference size.
                    // The mean is then doubled into a diameter-like span. Example: pointers at x
                    // 100 and 300 with focus 200 and reference 20 give (110 + 110) / 2 * 2 = 220.
                    final float halfTouchMajor = touchMajorRef / 2.0f;
                    spanXSum += halfTouchMajor + Math.abs(motionEvent.getX(l) - x);
                    spanYSum += halfTouchMajor + Math.abs(motionEvent.getY(l) - y);
                }
            }
            final float spanX = 2.0f * (spanXSum / divisor);
            final float spanY = 2.0f * (spanYSum / divisor);
            float span;
            // In mode 1 only vertical movement counts; otherwise the span is the length of the
            // (spanX, spanY) vector.
            if (isQuickScaling()) {
                span = spanY;
            } else {
                span = (float) Math.sqrt((double) (spanX * spanX + spanY * spanY));
            }

            final boolean wasInProgress = inProgress;
            focusX = x;
            focusY = y;
            // While a pinch is under way, a span below minSpan or a change in the pointer set
            // reports onScale and records the span as prevSpan; mode 1 skips this.
            if (!isQuickScaling() && inProgress && (span < minSpan || configChanged != 0)) {
                consumed |= listener.onScale(this);
                prevSpan = span;
                mode = 0;
            }
            // Restarting from this event sets prevSpan to the current span, so a change in span
            // alone cannot start a scale on this same event.
            if (configChanged != 0) {
                prevFocusX = (focusDX = spanX);
                prevFocusY = (focusDY = spanY);
                prevSpan = (initialSpan = (lastSpan = span));
            }
            int minSpan2;
            if (isQuickScaling()) {
                minSpan2 = touchSlop;
            } else {
                minSpan2 = minSpan;
            }

            // A scale starts when none is under way and either a second pointer is down, or the
            // span has reached the threshold and moved more than touchSlop from prevSpan.
            if (!inProgress
                    && (span >= minSpan2 && (wasInProgress || Math.abs(span - prevSpan) > touchSlop)
                    || motionEvent.getPointerCount() > 1)) {
                prevFocusX = (focusDX = spanX);
                prevFocusY = (focusDY = spanY);
                initialSpan = (lastSpan = span);
                startTime = eventTime;
                // With two or more pointers, the inner detector is cancelled, the first two
                // pointers' positions are saved for the move tests, and the listener decides
                // whether the scale proceeds. A single finger, as in a mode 1 drag, starts without
                // asking.
                if (motionEvent.getPointerCount() > 1) {
                    multiTouch = true;
                    if (scaleDetector != null) {
                        scaleDetector.cancel();
                    }

                    final float x2 = motionEvent.getX(0);
                    final float y2 = motionEvent.getY(0);
                    final float x3 = motionEvent.getX(1);
                    final float y3 = motionEvent.getY(1);
                    firstPoints.x = x2;
                    firstPoints.y = y2;
                    secondPoints.x = x3;
                    secondPoints.y = y3;
                    inProgress = listener.onScaleBegin(this);
                } else {
                    inProgress = true;
                }
            }

            // Pointers moved
            if (actionMasked == MotionEvent.ACTION_MOVE) {
                focusDX = spanX;
                focusDY = spanY;
                lastSpan = span;
                boolean updatePrevious = true;
                // Each two-finger move is classified against the start positions until one
                // callback returns true; the reference span is not advanced on this path.
                if (inProgress) {
                    if (motionEvent.getPointerCount() > 1) {
                        if (!rotationTriggered) {
                            final float x4 = motionEvent.getX(0);
                            final float y4 = motionEvent.getY(0);
                            final float x5 = motionEvent.getX(1);
                            final float y5 = motionEvent.getY(1);

                            // startAngle is the direction from finger 0 to finger 1 at the start,
                            // and angle is that direction now; angleV1 and angleV2 are the
                            // directions each finger has moved since the start.
                            float startAngle = atan2Approx(secondPoints.y - firstPoints.y, secondPoints.x - firstPoints.x);
                            float angle = atan2Approx(y5 - y4, x5 - x4);
                            final float angleV1 = atan2Approx(y4 - firstPoints.y, x4 - firstPoints.x);
                            final float angleV2 = atan2Approx(y5 - secondPoints.y, x5 - secondPoints.x);

                            // Each score maps an angle difference to 1 when aligned and 0 when
                            // opposite; for example, a difference of PI/2 scores 0.5.
                            final float v1Along = 1.0f - Math.abs(angleDiff(angleV1, angle)) / 3.1415927f;
                            final float v2Opposite = 1.0f - Math.abs(angleDiff(angleV2, angle + 3.1415927f)) / 3.1415927f;
                            final float v1Opposite = 1.0f - Math.abs(angleDiff(angleV1, angle + 3.1415927f)) / 3.1415927f;
                            final float v2Along = 1.0f - Math.abs(angleDiff(angleV2, angle)) / 3.1415927f;

                            final float finger1ParallelFactor = (v1Along + v2Opposite) / 2.0f;

                            final float finger1Perpendicularity = 1.0f - Math.abs(angleDiff(normalizeAngle(angleV1 - 3.1415927f), angleV2)) / 3.1415927f;
                            final float finger2Perpendicularity = (v1Opposite + v2Along) / 2.0f;

                            float diff = angleDiff(startAngle, angle);

                            final float translateAmount = ((y4 - firstPoints.y + y5 - secondPoints.y) / 2.0f) * (1 - finger1Perpendicularity);
                            // Only a scale factor below 1 can pull scaleScore under 1. Example:
                            // factor 0.6 with both weights at 1 gives 0.6, which is under 0.8 and
                            // fires onRotateBegin(false).
                            final float scaleScore    = 1f - (1f - getScaleFactor()) * finger1ParallelFactor * finger1Perpendicularity;
                            final float rotationScore = finger1Perpendicularity * finger2Perpendicularity;
                            final float rotation      = diff * finger1Perpendicularity * (1f - finger1ParallelFactor * finger1ParallelFactor);

                            if (scaleScore < 0.8f) {
                                rotationTriggered = listener.onRotateBegin(false);
                            }

                            // 0.2617994 rad is 15 degrees of weighted twist.
                            if (!rotationTriggered && Math.abs(rotation) > 0.2617994f) {
                                rotationTriggered = listener.onRotate(rotation > 0);
                            }

                            // A high rotationScore with the fingers spread to between 1.2 and 2.8
                            // times the reference span fires onRotateBegin(true).
                            if (!rotationTriggered && rotationScore > 0.8f && getScaleFactor() > 1.2f && getScaleFactor() < 2.8f) {
                                rotationTriggered = listener.onRotateBegin(true);
                            }

                            // translateAmount is the fingers' mean vertical movement, damped by
                            // finger1Perpendicularity; a negative value means upward, because
                            // screen y grows downward.
                            if (!rotationTriggered && Math.abs(translateAmount) > rotateThreshold) {
                                rotationTriggered = listener.onTranslate(translateAmount < 0);
                            }
                        }
                        updatePrevious = false;
                    } else {
                        // With one finger, only a double-tap drag counts. A factor of 1.3 or more
                        // reports zoomIn false, and 0.7 or less reports true; either one resets,
                        // so the rest of the gesture is dropped.
                        if (!doubleTapDragging) {
                            updatePrevious = false;
                        } else if (getScaleFactor() >= 1.3f) {
                            reset();
                            handled = listener.onTwoFingerDoubleTap(false);
                            updatePrevious = handled;
                        } else if (getScaleFactor() <= 0.7f) {
                            reset();
                            handled = listener.onTwoFingerDoubleTap(true);
                            updatePrevious = handled;
                        } else {
                            updatePrevious = false;
                        }
                        rotationTriggered = updatePrevious;
                        // When the single-finger gesture fired, the inner detector is cancelled
                        // too, so it stops tracking this gesture.
                        if (updatePrevious) {
                            scaleDetector.cancel();
                        }
                    }
                }
                consumed = rotationTriggered | consumed;
                // Moving initialSpan up to lastSpan makes getScaleFactor measure from this event
                // onward.
                if (updatePrevious) {
                    prevFocusX = focusDX;
                    prevFocusY = focusDY;
                    initialSpan = lastSpan;
                    startTime = eventTime;
                }
            }

            result = consumed;
        }
        return result;
    }

    /**
     * Difference a - b wrapped by normalizeAngle; for example, 350 degrees against 10 degrees
     * gives -20 degrees, not 340.
     */
    private static final float angleDiff(float a, float b) {
        return normalizeAngle(a - b);
    }

    // Wraps the angle into [-PI, PI)
    static final float normalizeAngle(float angle) {
        return angle - MathUtil.floor((3.1415927f + angle) / 6.2831855f) * 6.2831855f;
    }

    // Fast approximation of atan2
    private static final float atan2Approx(float y, float x) {
        final float ay = Math.abs(y);
        float angle = 0;
        if (x >= 0) {
            // Linear in r within each half-plane: x equal to |y| gives PI/4, y of 0 gives 0, and x
            // of 0 gives PI/2. When both inputs are 0, r is 0/0 and the result is NaN.
            final float r = (x - ay) / (x + ay);
            angle = 0.7853982f - 0.7853982f * r;
        } else {
            // For negative x the result covers PI/2 to PI: x equal to -|y| gives 3PI/4, and y of 0
            // gives PI.
            final float r = (x + ay) / (ay - x);
            angle = 2.3561945f - 0.7853982f * r;
        }
        if (y < 0) {
            return -angle;
        }
        return angle;
    }

    private boolean isQuickScaling() {
        return mode == 1;
    }

    /**
     * The inner detector is created on the first enable and kept when disabled, with long press
     * turned off.
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        if (this.enabled && scaleDetector == null) {
            scaleDetector = new ScaleDetectorHelper(context, this);
            scaleDetector.setLongPressEnabled(false);
        }
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * True only while a scale that began with two or more pointers is under way.
     */
    public boolean isMultiTouch() {
        return inProgress && multiTouch;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /**
     * Outside mode 1 the factor is lastSpan / initialSpan; for example, 300 over 200 gives 1.5,
     * and a non-positive initialSpan gives 1. In mode 1 the ratio's distance from 1 is halved and
     * its direction comes from scalingUp: initial 200, last 300 with the finger below the down
     * point gives 1.25.
     */
    public float getScaleFactor() {
        float lastSpan, scale;
        if (isQuickScaling()) {
            final boolean growing = (scalingUp && this.lastSpan < initialSpan) || (!scalingUp && this.lastSpan > initialSpan);
            final float abs = Math.abs(1.0f - this.lastSpan / initialSpan) * 0.5f;
            if (initialSpan <= 0.0f) {
                scale = 1f;
            } else if (growing) {
                scale = 1.0f + abs;
            } else {
                scale = 1.0f - abs;
            }
        } else {
            if (initialSpan > 0.0f) {
                lastSpan = this.lastSpan / initialSpan;
            } else {
                lastSpan = 1.0f;
            }
            scale = lastSpan;
        }
        return scale;
    }

    /**
     * Leaves mode 1 and stamps lastTapTime, so onDoubleTap refuses a double tap within the
     * double-tap timeout after the switch.
     */
    public void onViewChanged(final View view) {
        downEvent = null;
        mode = 0;
        doubleTapDragging = false;
        lastTapTime = SystemClock.uptimeMillis();
    }

    @Override
    public boolean onDown(MotionEvent e) { return false; }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        focusX = MathUtil.average(e1.getX(), e2.getX());
        focusY = MathUtil.average(e1.getY(), e2.getY());
        if (listener != null) {
            return listener.onDoubleTapFling(e1, e2, velocityX, velocityY);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        doubleTapDragging = false;
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (lastTapTime + ViewConfiguration.getDoubleTapTimeout() > e.getEventTime()) {
            return false;
        }
        // Enters mode 1, so later moves measure vertical distance from this down event.
        doubleTapDragging = true;
        downEvent = e;
        mode = 1;
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        if (doubleTapDragging) {
            focusX = scaleDetector.getLastX();
            focusY = scaleDetector.getLastY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_UP:
                    doubleTapDragging = false;
                    // A second tap released within 180 ms of its down, and more than 100 ms after
                    // lastTapTime, ends through onScaleEnd; any other release clears lastTapTime.
                    if (e.getEventTime() - e.getDownTime() < 180
                            && lastTapTime + 100 < e.getEventTime()
                            && listener != null) {
                        final boolean scaleEnd = listener.onScaleEnd();
                        if (scaleEnd) {
                            reset();
                        }
                        return scaleEnd;
                    } else {
                        lastTapTime = Long.MIN_VALUE;
                    }
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        doubleTapDragging = false;
        // A confirmed single tap ends any double-tap state and clears the tap time.
        lastTapTime = Long.MIN_VALUE;
        return false;
    }

    /**
     * Called after a gesture fires. resetPending holds until the next ACTION_DOWN, and until then
     * onTouchEvent returns handled.
     */
    public void reset() {
        resetState();
        doubleTapDragging = false;
        inProgress = false;
        resetPending = true;
    }

    /**
     * Return values are folded into onTouchEvent's result; onScaleBegin's value also decides
     * whether a two-finger scale proceeds.
     */
    public interface Listener {
        boolean onScaleBegin(final MultiTouchGestureDetector multiTouchGestureDetector);

        boolean onScale(final MultiTouchGestureDetector multiTouchGestureDetector);

        boolean onScaleEnd();

        boolean onDoubleTapFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY);

        boolean onRotateBegin(boolean rotationIsScale);

        boolean onRotate(boolean clockwise);

        boolean onTranslate(boolean up);

        boolean onTwoFingerDoubleTap(boolean zoomIn);
    }
}
