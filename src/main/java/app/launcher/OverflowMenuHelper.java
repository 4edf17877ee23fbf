package app.launcher;

import android.content.DialogInterface;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.qualemex.launcher.R;

/**
 * Puts an overflow button at the end of a dialog's title row that opens a popup menu, for dialogs
 * (such as the icon pack picker) whose extra actions do not fit among the dialog buttons.
 */
public final class OverflowMenuHelper {
    private OverflowMenuHelper() {
    }

    /**
     * Call after the dialog is built and before it is shown. A dialog without a title row is left
     * as it is. The menu is anchored to the button and closes together with the dialog.
     */
    public static void setupOverflowMenu(final MaterialDialog dialog, final ActionSheet menu) {
        final View titleFrame = dialog.getView().findViewById(R.id.titleFrame);
        if (!(titleFrame instanceof LinearLayout)) {
            ErrorLogger.log(new IllegalStateException("dialog has no title row for the overflow menu"));
            return;
        }
        final LinearLayout titleRow = (LinearLayout) titleFrame;
        // The title fills the row; it gives up the space the button needs.
        final View title = titleRow.findViewById(R.id.title);
        if (title != null) {
            title.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }

        final ImageView button = new ImageView(dialog.getContext());
        button.setImageDrawable(AppCompatResources.getDrawable(dialog.getContext(), R.drawable.abc_ic_menu_overflow_material));
        button.setContentDescription(dialog.getContext().getString(R.string.abc_action_menu_overflow_description));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setAnchorView(v);
                menu.show();
            }
        });
        titleRow.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                menu.dismiss();
            }
        });
    }
}
