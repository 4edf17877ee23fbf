package app.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * The picture of an item that follows the finger during a drag. It sits in the drag layer, and
 * the registration point is where the finger holds it, so the picture does not jump when the drag
 * starts.
 */
public class BaseIconView extends View {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int registrationX;
    private final int registrationY;

    public BaseIconView(Context context, Bitmap bitmap, int registrationX, int registrationY) {
        super(context);
        this.bitmap = bitmap;
        this.registrationX = registrationX;
        this.registrationY = registrationY;
        setLayoutParams(new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
    }

    /**
     * A drag picture of the launcher, drawn at the given scale; the registration point is in the
     * unscaled bitmap.
     */
    public BaseIconView(com.android.launcher3.Launcher launcher, Bitmap bitmap, int registrationX, int registrationY,
            float initialScale) {
        this(launcher, bitmap, registrationX, registrationY);
        setScaleX(initialScale);
        setScaleY(initialScale);
    }

    /** Set by pictures that draw themselves once they have drawn a frame. */
    protected boolean drawn;
    /** A colour laid over the picture by pictures that draw their own layers; 0 for none. */
    protected int tintColor;

    /**
     * The finger moved to the given point of the parent: the picture follows it. Pictures that
     * react to the finger's motion also get its event (null when the motion is to be forgotten).
     */
    protected void onTouch(int touchX, int touchY, android.view.MotionEvent event) {
        move(touchX, touchY);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    /** Adds the view to the parent with the registration point at the finger. */
    public void show(ViewGroup parent, int touchX, int touchY) {
        parent.addView(this);
        move(touchX, touchY);
    }

    /** Places the registration point at the finger, given in the parent's coordinates. */
    public void move(int touchX, int touchY) {
        setTranslationX(touchX - registrationX);
        setTranslationY(touchY - registrationY);
    }

    public void remove() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
