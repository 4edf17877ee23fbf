/*
 * Reduces a bitmap to at most maxColors Palette swatches by median cut. The constructor maps each
 * histogram color to its pixel count and copies the colors that are not near black or near white
 * into colors; when that count fits maxColors each kept color becomes its own swatch. Otherwise
 * ColorBox objects, each an inclusive index range over the shared colors array, sit in a priority
 * queue ordered by volume, and the largest is split again and again at the midpoint of its widest
 * channel after sorting its range in place. Each final box yields a population-weighted average
 * swatch, which is filtered by lightness again.
 */
package app.launcher;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import android.support.v7.graphics.Palette;

final class MedianCutQuantizer {
    private static final String TAG = MedianCutQuantizer.class.getSimpleName();
    /**
     * Orders boxes by descending volume so poll() returns the largest; e.g. volumes 8 and 27
     * compare as 27 - 8 = 19 > 0, putting the 27 box first. Each volume is a product of three
     * factors of magnitude at most 256, so the subtraction fits in an int.
     */
    private static final Comparator<ColorBox> volumeComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareVolumes((ColorBox) lhs, (ColorBox) rhs);
        }

        public int compareVolumes(ColorBox lhs, ColorBox rhs) {
            return rhs.getVolume() - lhs.getVolume();
        }
    };
    /**
     * Kept colors occupy indices 0 to validColorIndex - 1; the array is sized for every distinct
     * color, so trailing slots lie outside every box range.
     */
    private final int[] colors;
    /**
     * Scratch output for rgbToHsl, reused by every pixel check in the constructor.
     */
    private final float[] hslBuffer = new float[3];
    /**
     * Pixel count per packed color, read when building direct swatches and by getAverageSwatch.
     */
    private final SparseIntArray pixelCounts;
    private final List<Palette.Swatch> swatches;

    private MedianCutQuantizer(ColorHistogram colorHistogram, int maxColors) {
        int i;
        int[] histogramColors = colorHistogram.getColors();
        int[] colorCounts = colorHistogram.getCounts();
        this.pixelCounts = new SparseIntArray(colorHistogram.getDistinctCount());
        for (i = 0; i < histogramColors.length; i++) {
            this.pixelCounts.append(histogramColors[i], colorCounts[i]);
        }
        this.colors = new int[colorHistogram.getDistinctCount()];
        int validColorIndex = 0;
        for (int color : histogramColors) {
            if (!shouldIgnorePixel(color)) {
                i = validColorIndex + 1;
                this.colors[validColorIndex] = color;
                validColorIndex = i;
            }
        }
        // E.g. maxColors 16 with 10 kept colors gives 10 swatches, each carrying its own pixel
        // count, with no splitting.
        if (validColorIndex <= maxColors) {
            this.swatches = new ArrayList();
            for (i = 0; i < validColorIndex; i++) {
                int color2 = this.colors[i];
                this.swatches.add(new Palette.Swatch(color2, this.pixelCounts.get(color2)));
            }
            return;
        }
        // The argument is the last valid index, used as the first box's inclusive upperIndex; this
        // path only runs with more kept colors than maxColors.
        this.swatches = splitColors(validColorIndex - 1, maxColors);
    }

    static MedianCutQuantizer quantize(Bitmap bitmap, int maxColors) {
        // One int per pixel; getPixels reads the whole bitmap with a stride equal to its width.
        int[] pixels = new int[(bitmap.getWidth() * bitmap.getHeight())];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MedianCutQuantizer(new ColorHistogram(pixels), maxColors);
    }

    List<Palette.Swatch> getSwatches() {
        return this.swatches;
    }

    private List<Palette.Swatch> splitColors(int colorCount, int maxColors) {
        PriorityQueue<ColorBox> colorQueue = new PriorityQueue(maxColors, volumeComparator);
        // Starts with a single box spanning every kept color.
        colorQueue.offer(new ColorBox(0, colorCount));
        splitUntil(colorQueue, maxColors);
        return generateSwatches(colorQueue);
    }

    /**
     * Each pass polls the largest-volume box; split() shrinks it to its lower part and returns the
     * upper part, and both are offered back, so the queue grows by one. Stops at maxColors boxes
     * or when the polled box holds a single color.
     */
    private void splitUntil(PriorityQueue<ColorBox> colorQueue, int maxColors) {
        while (colorQueue.size() < maxColors) {
            ColorBox colorBox = (ColorBox) colorQueue.poll();
            if (colorBox != null && colorBox.canSplit()) {
                colorQueue.offer(colorBox.split());
                colorQueue.offer(colorBox);
            } else {
                return;
            }
        }
    }

    private List<Palette.Swatch> generateSwatches(Collection<ColorBox> colorBoxes) {
        // The lightness filter runs again because a box average is a new color that is checked on
        // its own.
        List<Palette.Swatch> swatches = new ArrayList(colorBoxes.size());
        for (ColorBox colorBox : colorBoxes) {
            Palette.Swatch swatch = colorBox.getAverageSwatch();
            if (!shouldIgnoreSwatch(swatch)) {
                swatches.add(swatch);
            }
        }
        return swatches;
    }

    /**
     * Reorders the channels of the given range so that sorting the packed ints orders them by the chosen axis;
     * calling it a second time with the same axis restores the original layout.
     */
    private void swapChannels(int channel, int fromIndex, int toIndex) {
        int i;
        int color;
        switch (channel) {
            case -2:
                for (i = fromIndex; i <= toIndex; i++) {
                    color = this.colors[i];
                    // Green axis: red and green trade places, so green becomes the most
                    // significant sort key; e.g. 0x102030 becomes 0x201030.
                    this.colors[i] = Color.rgb((color >> 8) & 255, (color >> 16) & 255, color & 255);
                }
                return;
            case -1:
                for (i = fromIndex; i <= toIndex; i++) {
                    color = this.colors[i];
                    // Blue axis: red and blue trade places; e.g. 0x102030 becomes 0x302010.
                    this.colors[i] = Color.rgb(color & 255, (color >> 8) & 255, (color >> 16) & 255);
                }
                return;
            default:
                // Red (-3) needs no reordering, since red is already the highest color byte below
                // alpha.
                return;
        }
    }

    private boolean shouldIgnorePixel(int color) {
        ColorUtils.rgbToHsl(Color.red(color), Color.green(color), Color.blue(color), this.hslBuffer);
        return shouldIgnoreHsl(this.hslBuffer);
    }

    private static boolean shouldIgnoreSwatch(Palette.Swatch swatch) {
        return shouldIgnoreHsl(swatch.getHsl());
    }

    private static boolean shouldIgnoreHsl(float[] hsl) {
        // Lightness alone decides: hsl[2] at or below 0.05 or at or above 0.95 is dropped, and
        // isFiltered adds nothing as it returns false.
        return isNearWhite(hsl) || isNearBlack(hsl) || isFiltered(hsl);
    }

    private static boolean isNearBlack(float[] hsl) {
        return hsl[2] <= 0.05f;
    }

    private static boolean isNearWhite(float[] hsl) {
        return hsl[2] >= 0.95f;
    }

    private static boolean isFiltered(float[] hsl) {
        return false;
    }

    /**
     * An inclusive index range of colors plus the minimum and maximum of each channel over it,
     * recomputed by updateBounds whenever the range changes.
     */
    class ColorBox {
        private int lowerIndex;
        private int maxBlue;
        private int maxGreen;
        private int maxRed;
        private int minBlue;
        private int minGreen;
        private int minRed;
        private int upperIndex;

        ColorBox(int lowerIndex, int upperIndex) {
            this.lowerIndex = lowerIndex;
            this.upperIndex = upperIndex;
            updateBounds();
        }

        int getVolume() {
            // E.g. red 10 to 20, green 0 to 0 and blue 5 to 6 give 11 × 1 × 2 = 22.
            return ((this.maxRed - this.minRed) + 1) * (((this.maxGreen - this.minGreen) + 1) * ((this.maxBlue - this.minBlue) + 1));
        }

        boolean canSplit() {
            return getColorCount() > 1;
        }

        int getColorCount() {
            return (this.upperIndex - this.lowerIndex) + 1;
        }

        void updateBounds() {
            // Bounds start inverted (min 255, max 0) so the first color in the range sets all six.
            this.minRed = 255;
            this.minGreen = 255;
            this.minBlue = 255;
            this.maxRed = 0;
            this.maxGreen = 0;
            this.maxBlue = 0;
            for (int i = this.lowerIndex; i <= this.upperIndex; i++) {
                int color = MedianCutQuantizer.this.colors[i];
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                if (red > this.maxRed) {
                    this.maxRed = red;
                }
                if (red < this.minRed) {
                    this.minRed = red;
                }
                if (green > this.maxGreen) {
                    this.maxGreen = green;
                }
                if (green < this.minGreen) {
                    this.minGreen = green;
                }
                if (blue > this.maxBlue) {
                    this.maxBlue = blue;
                }
                if (blue < this.minBlue) {
                    this.minBlue = blue;
                }
            }
        }

        ColorBox split() {
            if (canSplit()) {
                int splitPoint = findSplitPoint();
                // The new box takes splitPoint + 1 to upperIndex; this box keeps lowerIndex to
                // splitPoint and then refreshes its bounds.
                ColorBox newBox = new ColorBox(splitPoint + 1, this.upperIndex);
                this.upperIndex = splitPoint;
                updateBounds();
                return newBox;
            }
            throw new IllegalStateException("Can not split a box with only 1 color");
        }

        // -3 = red, -2 = green, -1 = blue
        int findLongestAxis() {
            int redLength = this.maxRed - this.minRed;
            int greenLength = this.maxGreen - this.minGreen;
            int blueLength = this.maxBlue - this.minBlue;
            // Ties go to the earlier channel: red wins when it is at least as long as both others,
            // then green when it is at least as long as blue; e.g. lengths 5, 9, 9 return -2.
            return (redLength < greenLength || redLength < blueLength) ? (greenLength < redLength || greenLength < blueLength) ? -1 : -2 : -3;
        }

        /**
         * Sorts the range along the axis by swapping channels, sorting the packed ints and
         * swapping back, then returns the first index whose axis value reaches the midpoint, or
         * exceeds it for blue. E.g. reds 10, 20, 30 give midpoint 20 and the index of 20, so this
         * box keeps 10 and 20 and the new box gets 30. Falls back to lowerIndex when no color
         * qualifies.
         */
        int findSplitPoint() {
            int longestAxis = findLongestAxis();
            MedianCutQuantizer.this.swapChannels(longestAxis, this.lowerIndex, this.upperIndex);
            Arrays.sort(MedianCutQuantizer.this.colors, this.lowerIndex, this.upperIndex + 1);
            MedianCutQuantizer.this.swapChannels(longestAxis, this.lowerIndex, this.upperIndex);
            int midpoint = getMidpoint(longestAxis);
            for (int i = this.lowerIndex; i <= this.upperIndex; i++) {
                int color = MedianCutQuantizer.this.colors[i];
                switch (longestAxis) {
                    case -3:
                        if (Color.red(color) >= midpoint) {
                            return i;
                        }
                        break;
                    case -2:
                        if (Color.green(color) >= midpoint) {
                            return i;
                        }
                        break;
                    case -1:
                        if (Color.blue(color) > midpoint) {
                            return i;
                        }
                        break;
                    default:
                        break;
                }
            }
            return this.lowerIndex;
        }

        /**
         * Population-weighted mean per channel; e.g. red 100 seen 3 times and red 200 seen once
         * give (300 + 200) / 4 = 125.
         */
        Palette.Swatch getAverageSwatch() {
            int totalPopulation = 0;
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            for (int i = this.lowerIndex; i <= this.upperIndex; i++) {
                int color = MedianCutQuantizer.this.colors[i];
                int colorPopulation = MedianCutQuantizer.this.pixelCounts.get(color);
                totalPopulation += colorPopulation;
                redSum += Color.red(color) * colorPopulation;
                greenSum += Color.green(color) * colorPopulation;
                blueSum += Color.blue(color) * colorPopulation;
            }
            return new Palette.Swatch(Color.rgb(Math.round(((float) redSum) / ((float) totalPopulation)), Math.round(((float) greenSum) / ((float) totalPopulation)), Math.round(((float) blueSum) / ((float) totalPopulation))), totalPopulation);
        }

        /**
         * Integer mean of the channel bounds, truncated: 10 and 15 give 12.
         */
        int getMidpoint(int axis) {
            switch (axis) {
                case -2:
                    return (this.minGreen + this.maxGreen) / 2;
                case -1:
                    return (this.minBlue + this.maxBlue) / 2;
                default:
                    return (this.minRed + this.maxRed) / 2;
            }
        }
    }
}
