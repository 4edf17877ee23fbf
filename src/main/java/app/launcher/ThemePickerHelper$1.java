/*
 * Item click handler for the theme action sheet. A tap on the first row reports the default theme
 * to the listener, taps on other rows report nothing, and every tap dismisses the sheet.
 */
package app.launcher;

import android.view.View;
import android.widget.AdapterView;

public final
class ThemePickerHelper$1
implements AdapterView.OnItemClickListener {
    final ThemePickerHelper.ThemePickListener listener;
    final ActionSheet sheet;

    public ThemePickerHelper$1(ThemePickerHelper.ThemePickListener themePickListener, ActionSheet actionSheet) {
        this.listener = themePickListener;
        this.sheet = actionSheet;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (position) {
            default: break;
            case 0: {
                this.listener.onDefaultChosen();
            }
        }
        this.sheet.dismiss();
    }
}
