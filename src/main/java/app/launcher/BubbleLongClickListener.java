/*
 * Handles a long press on an icon view by resetting the launcher's shared long-press handler and
 * then handing it the view. Haptic feedback plays, and the press counts as consumed, only when the
 * handler succeeds.
 */
package app.launcher;

import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.qualemex.launcher.NovaLauncher;

public final class BubbleLongClickListener implements View.OnLongClickListener
{
    private final BubbleTextView textView;

    @Override
    public boolean onLongClick(View v)
    {
        BubbleTextView textView = this.textView;
        NovaLauncher.getInstance().getIconLongPressHandler().reset();
        boolean success = NovaLauncher.getInstance().getIconLongPressHandler().onLongPress(textView);
        if (success) v.performHapticFeedback(1, 1);
        return success;
    }

    public BubbleLongClickListener(BubbleTextView textView)
    {
        this.textView = textView;
    }
}
