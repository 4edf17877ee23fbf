package app.launcher;

import android.graphics.Color;

import java.util.Arrays;

/**
 * Counts pixels by color after quantizing alpha, so colors and counts are parallel arrays in
 * ascending order of the quantized pixel values.
 */
final class ColorHistogram {
    private final int[] colors;
    private final int[] counts;
    private final int distinctCount;

    ColorHistogram(int[] pixels) {
        // Sorts the caller's array in place. The counting passes run on a sorted copy of the
        // quantized values so equal quantized colors sit next to each other.
        Arrays.sort(pixels);
        int[] quantized = new int[pixels.length];
        for (int i = 0; i < pixels.length; ++i) {
            quantized[i] = this.quantize(pixels[i]);
        }
        Arrays.sort(quantized);
        // Sizes the arrays from quantized distinct values, one entry per quantized run.
        this.distinctCount = ColorHistogram.countDistinct(quantized);
        this.colors = new int[this.distinctCount];
        this.counts = new int[this.distinctCount];
        this.fillCounts(quantized);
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
