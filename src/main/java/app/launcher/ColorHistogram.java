package app.launcher;

import android.graphics.Color;

import java.util.Arrays;

/**
 * Counts pixels by color after quantizing alpha, so colors and counts are parallel arrays in
 * ascending order of the raw pixel values.
 */
final class ColorHistogram {
    private final int[] colors;
    private final int[] counts;
    private final int distinctCount;

    ColorHistogram(int[] pixels) {
        // Sorts the caller's array in place so equal values sit next to each other. Both counting
        // passes depend on that order.
        Arrays.sort(pixels);
        // Sizes the arrays from raw distinct values. Quantized runs start only where a raw value
        // changes, so they never exceed this count.
        this.distinctCount = ColorHistogram.countDistinct(pixels);
        this.colors = new int[this.distinctCount];
        this.counts = new int[this.distinctCount];
        this.fillCounts(pixels);
    }

    int getDistinctCount() {
        return this.distinctCount;
    }

    int[] getColors() {
        return this.colors;
    }

    int[] getCounts() {
        return this.counts;
    }

    private static int countDistinct(int[] values) {
        if (values.length < 2) {
            return values.length;
        }
        int distinctCount = 1;
        int current = values[0];
        int i = 1;
        while (i < values.length) {
            if (values[i] != current) {
                current = values[i];
                ++distinctCount;
            }
            ++i;
        }
        return distinctCount;
    }

    private void fillCounts(int[] pixels) {
        if (pixels.length == 0) {
            return;
        }
        int currentColor = this.quantize(pixels[0]);
        this.colors[0] = currentColor;
        this.counts[0] = 1;
        if (pixels.length == 1) {
            return;
        }
        // Index of the entry currently being counted. A new quantized value moves to the next
        // slot.
        int distinctIndex = 0;
        int i = 1;
        while (i < pixels.length) {
            int quantizedColor = this.quantize(pixels[i]);
            if (quantizedColor == currentColor) {
                this.counts[distinctIndex] = this.counts[distinctIndex] + 1;
            } else {
                currentColor = quantizedColor;
                this.colors[++distinctIndex] = quantizedColor;
                this.counts[distinctIndex] = 1;
            }
            ++i;
        }
    }

    // Mostly opaque pixels become fully opaque; the rest count as transparent.
    private int quantize(int color) {
        if (Color.alpha(color) > 208) {
            return ColorUtils.withAlpha(color, 255);
        }
        return 0;
    }
}
