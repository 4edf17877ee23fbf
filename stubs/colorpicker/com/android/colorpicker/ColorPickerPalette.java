// Stand-in for the AOSP colour picker palette (com.android.colorpicker), which is not served on
// Maven Central. Own code with only the members the app calls: a table of round colour swatches
// that reports the tapped colour.
package com.android.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * Lays the colours out in rows of a fixed number of columns; the selected colour gets a ring, so
 * the user sees which colour is in use now.
 */
public class ColorPickerPalette extends TableLayout {

    /**
     * Told the colour of the swatch the user tapped.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private OnColorSelectedListener listener;
    private int swatchSize;
    private int swatchMargin;
    private int columns;

    public ColorPickerPalette(Context context) {
        super(context);
    }

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param swatchSize  the diameter of a swatch in pixels; an eighth of it is kept free on each
     *                    side of a swatch
     */
    public void init(int swatchSize, int columns, OnColorSelectedListener listener) {
        this.swatchSize = swatchSize;
        this.swatchMargin = swatchSize / 8;
        this.columns = columns;
        this.listener = listener;
    }

    public void drawPalette(int[] colors, int selectedColor) {
        removeAllViews();
        TableRow row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % columns == 0) {
                row = new TableRow(getContext());
                addView(row);
            }
            row.addView(createSwatch(colors[i], colors[i] == selectedColor));
        }
    }

    private View createSwatch(final int color, boolean selected) {
        final GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        if (selected) {
            // A dark ring on light colours and a white one on dark colours, so it always shows.
            final boolean light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 160;
            circle.setStroke(Math.max(2, swatchSize / 12), light ? 0xFF424242 : Color.WHITE);
        }
        final View swatch = new View(getContext());
        swatch.setBackground(circle);
        final TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
        params.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
        swatch.setLayoutParams(params);
        swatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onColorSelected(color);
            }
        });
        return swatch;
    }
}
