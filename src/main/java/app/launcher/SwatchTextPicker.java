/*
 * Chooses a body text colour from a palette. Dark mode skips very light swatches and light mode
 * skips low-contrast ones. Among the rest the larger adjusted population wins, but a very dark
 * swatch in dark mode, or a very light one in light mode, loses to one that is not. The winner
 * goes through ContrastColorUtils.ensureContrast against the mode's background, and a fixed colour
 * is used when nothing qualifies.
 */
package app.launcher;

import java.util.List;
import android.support.v7.graphics.Palette;

public class SwatchTextPicker {
    private static float[] hslScratch = new float[3];

    public static int pickBodyTextColor(Palette palette, boolean isDarkMode) {
        List<Palette.Swatch> swatches = palette.getSwatches();
        int background = isDarkMode ? -526345 : -13619152;
        Palette.Swatch mostPopulousSwatch = null;
        int swatchesSize = swatches.size();
        for (int i = 0; i < swatchesSize; ++i) {
            Palette.Swatch swatch = swatches.get(i);
            if (isDarkMode) {
                float[] hsl = swatch.getHsl();
                if (SwatchTextPicker.isVeryLight(hsl)) continue;
                if (mostPopulousSwatch != null) {
                    boolean currentDark = SwatchTextPicker.isVeryDark(mostPopulousSwatch.getHsl());
                    boolean hslDark = SwatchTextPicker.isVeryDark(hsl);
                    // Replaces the kept swatch when it is very dark and the new one is not, or
                    // when the new one has a larger adjusted population and would not be a very
                    // dark swatch replacing one that isn't.
                    if ((SwatchTextPicker.getAdjustedColor(mostPopulousSwatch) >= SwatchTextPicker.getAdjustedColor(swatch) || hslDark && !currentDark) && (!currentDark || hslDark)) continue;
                }
                mostPopulousSwatch = swatch;
                continue;
            }
            double contrastRatio = ColorUtils.contrastRatio(swatch.getRgb(), background);
            // Light mode drops swatches whose contrast with the background is 2.2 or less.
            if (contrastRatio <= (double) 2.2f) continue;
            if (mostPopulousSwatch != null) {
                float[] hsl = swatch.getHsl();
                boolean currentLight = SwatchTextPicker.isVeryLight(mostPopulousSwatch.getHsl());
                boolean hslLight = SwatchTextPicker.isVeryLight(hsl);
                if ((SwatchTextPicker.getAdjustedColor(mostPopulousSwatch) >= SwatchTextPicker.getAdjustedColor(swatch) || hslLight && !currentLight) && (!currentLight || hslLight)) continue;
            }
            mostPopulousSwatch = swatch;
        }
        int n = mostPopulousSwatch != null ? ContrastColorUtils.ensureContrast(mostPopulousSwatch.getRgb(), isDarkMode ? -526345 : -13619152) : (isDarkMode ? -14273992 : -526345);
        return n;
    }

    public static final int getAdjustedColor(Palette.Swatch swatch) {
        float[] hsl = swatch.getHsl();
        // Swatches within hue 43 to 45, saturation 0.9 to 1 and lightness 0.55 to 0.65 count at
        // 0.8 of their population, so 1000 counts as 800.
        return MathUtil.inRange((float) hsl[0], (float) 43.0f, (float) 45.0f) && MathUtil.inRange((float) hsl[1], (float) 0.9f, (float) 1.0f) && MathUtil.inRange((float) hsl[2], (float) 0.55f, (float) 0.65f) ? MathUtil.round((float) ((float) swatch.getPopulation() * 0.8f)) : swatch.getPopulation();
    }

    private static final boolean isVeryDark(float[] hsl) {
        // Lightness 0.2 with saturation 0.5 gives 0.1, above 0.04, so it is not very dark.
        return (double) hsl[2] <= 0.25 && (double) (hsl[1] * hsl[2]) <= 0.04;
    }

    private static final boolean isVeryLight(float[] hsl) {
        return hsl[1] < 0.25f && hsl[2] >= 0.75f;
    }
}
