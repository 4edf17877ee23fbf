/*
 * A TextView that offers each key press and release to KeyEventHandler first.
 */
package app.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

public class KeyHandlingTextView extends TextView {

    public KeyHandlingTextView(Context context) {
        super(context);
    }

    public KeyHandlingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyHandlingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The || short-circuits, so the normal TextView handling runs only when the shared handler
        // returns false, and its result is then returned; onKeyUp below follows the same order.
        return KeyEventHandler.handleKeyEvent(this, keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return KeyEventHandler.handleKeyEvent(this, keyCode, event) || super.onKeyUp(keyCode, event);
    }

}
