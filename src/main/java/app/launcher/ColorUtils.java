/*
 * Colour arithmetic on packed ARGB ints: alpha compositing, relative luminance and the contrast
 * ratio built on it, HSL conversion, blend helpers and hex parsing. contrastRatio depends on
 * composite and luminance, and compositeWithOpacity depends on withAlpha and composite. No method
 * keeps state, so they can be called in any order.
 */
package app.launcher;

import android.graphics.Color;

public final class ColorUtils {
    /**
     * Draws the first argument over the second: the first colour is weighted by its own alpha, and
     * the second by its alpha times what the first leaves uncovered. An opaque first colour
     * returns itself; a fully transparent one returns the second colour's channels scaled by its
     * alpha.
     */
    public static int composite(int backgroundColor, int foregroundColor) {
        float opaquePart = (float) Color.alpha((int) backgroundColor) / 255.0f;
        float translucentPart = (float) Color.alpha((int) foregroundColor) / 255.0f;
        float translucentFactor = 1.0f - opaquePart;
        float newR = opaquePart * (float) Color.red((int) backgroundColor) + translucentPart * (float) Color.red((int) foregroundColor) * translucentFactor;
        float newG = opaquePart * (float) Color.green((int) backgroundColor) + translucentPart * (float) Color.green((int) foregroundColor) * translucentFactor;
        float newB = opaquePart * (float) Color.blue((int) backgroundColor) + translucentPart * (float) Color.blue((int) foregroundColor) * translucentFactor;
        float newA = opaquePart + translucentPart * translucentFactor;
        // Channels are truncated, not rounded, so 127.9 becomes 127.
        return Color.argb((int) ((int) (newA * 255.0f)), (int) ((int) newR), (int) ((int) newG), (int) ((int) newB));
    }

    /**
     * Each channel is scaled to 0..1 and linearized, divided by 12.92 below 0.03928 and put
     * through a 2.4 power curve above it, then weighted 0.2126, 0.7152 and 0.0722. White gives 1.0
     * and black 0.0, and alpha is ignored.
     */
    public static double luminance(int color) {
        double rg;
        double bg;
        double rs = (double) Color.red((int) color) / 255.0;
        if (rs < 0.03928) {
            rg = rs / 12.92;
        } else {
            double d = (rs + 0.055) / 1.055;
            rg = Math.pow((double) d, (double) 2.4);
        }
        double w2 = (double) Color.green((int) color) / 255.0;
        if (w2 < 0.03928) {
            bg = w2 / 12.92;
        } else {
            double d = (w2 + 0.055) / 1.055;
            bg = Math.pow((double) d, (double) 2.4);
        }
        double w3 = (double) Color.blue((int) color) / 255.0;
        double bg2 = w3 < 0.03928 ? w3 / 12.92 : Math.pow((double) ((w3 + 0.055) / 1.055), (double) 2.4);
        return 0.2126 * rg + 0.7152 * bg + 0.0722 * bg2;
    }

    /**
     * color2 is the background and must be opaque; a translucent color1 is first composited over
     * it. Adding 0.05 and dividing the larger luminance by the smaller keeps the ratio between 1
     * and 21, with white on black giving 1.05 / 0.05 = 21.
     */
    public static double contrastRatio(int color1, int color2) {
        if (Color.alpha((int) color2) != 255) {
            throw new IllegalArgumentException("background can not be translucent");
        }
        if (Color.alpha((int) color1) < 255) {
            color1 = ColorUtils.composite(color1, color2);
        }
        double luminance1 = ColorUtils.luminance(color1) + 0.05;
        double luminance2 = ColorUtils.luminance(color2) + 0.05;
        return Math.max(luminance1, luminance2) / Math.min(luminance1, luminance2);
    }

    /**
     * Channels are expected in 0..255, and hue comes out in degrees. Pure red (255, 0, 0) gives c
     * = 1, l = 0.5, hue 0 and saturation 1 / (1 - 0) = 1, so (0, 1, 0.5). Equal channels give hue
     * and saturation 0.
     */
    static void rgbToHsl(int r, int g, int b, float[] hsl) {
        float huePrime;
        float sat;
        float rf = (float) r / 255.0f;
        float gf = (float) g / 255.0f;
        float bf = (float) b / 255.0f;
        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float c = max - min;
        float l = (max + min) / 2.0f;
        if (max == min) {
            huePrime = 0.0f;
            sat = 0.0f;
        } else {
            if (max == rf) {
                // The double modulo keeps the sector in 0..6 when green is below blue.
                huePrime = ((gf - bf) / c % 6.0f + 6.0f) % 6.0f;
            } else if (max == gf) {
                huePrime = (bf - rf) / c + 2.0f;
            } else {
                huePrime = (rf - gf) / c + 4.0f;
            }
            sat = c / (1.0f - Math.abs((float) (2.0f * l - 1.0f)));
        }
        hsl[0] = 60.0f * huePrime % 360.0f;
        hsl[1] = sat;
        hsl[2] = l;
    }

    static int hslToRgb(float[] hsl) {
        float s = hsl[1];
        float l = hsl[2];
        float r1 = 0.0f;
        float g1 = 0.0f;
        float b1 = 0.0f;
        // c is the chroma, x the middle component and m the lightness shift. Hue 120, saturation 1
        // and lightness 0.5 give c = 1, x = 0 and m = 0, so sector 2 yields (0, 255, 0).
        float c = (1.0f - Math.abs((float) (2.0f * l - 1.0f))) * s;
        float x = c * (1.0f - Math.abs((float) (hsl[0] / 60.0f % 2.0f - 1.0f)));
        float m = l - 0.5f * c;
        // The cast binds before the division, so the sector is the truncated hue over 60. Hue 360
        // lands in case 6 with the red sector, and sectors above 6 return black.
        switch ((int) hsl[0] / 60) {
            case 0: {
                r1 = c;
                g1 = x;
                b1 = 0.0f;
                break;
            }
            case 1: {
                r1 = x;
                g1 = c;
                b1 = 0.0f;
                break;
            }
            case 2: {
                r1 = 0.0f;
                g1 = c;
                b1 = x;
                break;
            }
            case 3: {
                r1 = 0.0f;
                g1 = x;
                b1 = c;
                break;
            }
            case 4: {
                r1 = x;
                g1 = 0.0f;
                b1 = c;
                break;
            }
            case 5: 
            case 6: {
                r1 = c;
                g1 = 0.0f;
                b1 = x;
                break;
            }
            default: {
                return Color.rgb(0, 0, 0);
            }
        }
        // Rounding and clamping keep float error near 0 or 1 inside 0..255.
        return Color.rgb(Math.max(0, Math.min(255, Math.round((r1 + m) * 255.0f))), Math.max(0, Math.min(255, Math.round((g1 + m) * 255.0f))), Math.max(0, Math.min(255, Math.round((b1 + m) * 255.0f))));
    }

    public static int withAlpha(int color, int alpha) {
        // Keeps the low 24 RGB bits and replaces the alpha byte, which is expected in 0..255.
        return (color & 0xFFFFFF) | alpha << 24;
    }

    public static int compositeWithOpacity(int color, float opacity) {
        // -1 has every RGB bit set, so this lays white at the given opacity over color; opacity
        // 0.5 gives alpha (int) 127.5 = 127.
        int bg = ColorUtils.withAlpha((int) -1, (int) ((int) (255.0f * opacity)));
        return ColorUtils.composite(bg, color);
    }

    /**
     * Light colours get dark text or dark accents on top; the split sits at half of the relative
     * luminance, the same cut the drawer settings use.
     */
    public static boolean isLight(int color) {
        // Mid grey (128, 128, 128) has a luminance of about 0.216, so it counts as dark.
        return luminance(color) >= 0.5;
    }

    public static boolean isGrayscale(int color) {
        return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
    }

    /**
     * Keeps the alpha and inverts each colour channel, so that multiplying inverted colours and
     * inverting the result gives a screen blend.
     */
    public static int invertColor(int color) {
        return Color.argb(Color.alpha(color), 255 - Color.red(color), 255 - Color.green(color),
                255 - Color.blue(color));
    }

    /**
     * Multiply blend: every channel, alpha included, is the product of both scaled to 0..255.
     */
    public static int multiplyColors(int color1, int color2) {
        // Integer division truncates: 128 * 128 / 255 = 64.
        return Color.argb(Color.alpha(color1) * Color.alpha(color2) / 255,
                Color.red(color1) * Color.red(color2) / 255,
                Color.green(color1) * Color.green(color2) / 255,
                Color.blue(color1) * Color.blue(color2) / 255);
    }

    /**
     * Reads hex with or without a leading '#'. Up to six digits are RRGGBB and come out opaque;
     * seven or eight carry the alpha. Bad digits throw NumberFormatException.
     */
    public static int parseColor(String hex) {
        final String digits = hex.startsWith("#") ? hex.substring(1) : hex;
        // Parsing as a long lets an alpha byte of 0x80 or more fit, and the cast keeps the low 32
        // bits.
        final int color = (int) Long.parseLong(digits, 16);
        // Three digits are not expanded: "FFF" reads as 0x000FFF and comes out 0xFF000FFF.
        return digits.length() <= 6 ? color | 0xFF000000 : color;
    }
}
