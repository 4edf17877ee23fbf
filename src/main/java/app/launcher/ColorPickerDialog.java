package app.launcher;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.colorpicker.ColorPickerPalette;

/**
 * Colour choice for the settings screens: a palette of swatches around the current colour, and a
 * "Reset" button back to the default colour when the caller has one. A tap on a swatch reports the
 * colour and closes the dialog. As a fragment it survives recreation; a caller that must still hear
 * the result afterwards finds it by tag and sets its listener again.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerPalette.OnColorSelectedListener {

    private static final int[] COLORS = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
            0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800,
            0xFFFF5722, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B, 0xFF000000,
            0xFFFFFFFF, 0xFFEEEEEE, 0xFF424242, 0xFF212121, 0xFF263238,
    };
    private static final int COLUMNS = 5;

    private ColorPickerPalette.OnColorSelectedListener listener;

    /**
     * @param alphaSlider   whether the colour may carry transparency; the swatches are opaque, so a
     *                      picked colour keeps the alpha of the current colour when this is set
     * @param defaultColor  the colour "Reset" reports; 0 when the caller has no default, which
     *                      leaves the button out
     */
    public static ColorPickerDialog newInstance(int titleRes, int color, boolean alphaSlider, int defaultColor) {
        final ColorPickerDialog dialog = new ColorPickerDialog();
        final Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putInt("color", color);
        args.putBoolean("alpha", alphaSlider);
        args.putInt("default", defaultColor);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(ColorPickerPalette.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        show(activity.getFragmentManager(), "color_picker");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final int color = args.getInt("color");
        final int defaultColor = args.getInt("default");

        final float density = getResources().getDisplayMetrics().density;
        final ColorPickerPalette palette = new ColorPickerPalette(getActivity());
        palette.init((int) (40 * density), COLUMNS, this);
        palette.drawPalette(COLORS, ColorUtils.withAlpha(color, 0xFF));
        final int padding = (int) (16 * density);
        palette.setPadding(padding, padding, padding, 0);

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(args.getInt("title"))
                .customView(palette, true)
                .negativeText(R.string.cancel);
        if (defaultColor != 0) {
            builder.neutralText(R.string.reset)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            report(defaultColor);
                        }
                    });
        }
        return builder.build();
    }

    @Override
    public void onColorSelected(int color) {
        final Bundle args = getArguments();
        report(args.getBoolean("alpha")
                ? ColorUtils.withAlpha(color, args.getInt("color") >>> 24)
                : color);
        dismiss();
    }

    /**
     * After a recreation no listener is set until the caller sets one again; the choice is then
     * not reported.
     */
    private void report(int color) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }
}
