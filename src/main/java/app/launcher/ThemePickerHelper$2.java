/*
 * List callback for the theme dialog. It fetches the tapped entry from the adapter by position and
 * passes the listener its label, its source's enum name (an empty string when there is no source)
 * and its package, then dismisses. Positions follow the adapter's order, including any prepended
 * entry.
 */
package app.launcher;

import android.view.View;
import com.afollestad.materialdialogs.MaterialDialog;

public final
class ThemePickerHelper$2
implements MaterialDialog.ListCallback {
    final ThemePickerHelper.ThemePickerAdapter adapter;
    final ThemePickerHelper.ThemePickListener listener;

    public ThemePickerHelper$2(ThemePickerHelper.ThemePickerAdapter themePickerAdapter, ThemePickerHelper.ThemePickListener themePickListener) {
        this.adapter = themePickerAdapter;
        this.listener = themePickListener;
    }

    @Override
    public void onSelection(MaterialDialog dialogBuilder, View view, int position, CharSequence text) {
        ThemePickerHelper.ThemeEntry item = (ThemePickerHelper.ThemeEntry) this.adapter.getItem(position);
        this.listener.onThemeChosen(item.label, item.source != null ? item.source.name() : "", item.packageName);
        dialogBuilder.dismiss();
    }
}
