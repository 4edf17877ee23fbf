package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;

/**
 * Helper class to make sure that colors have enough contrast against a background color.
 */
public class ContrastColorUtils {

   /**
    * Finds a suitable color such that there's enough contrast.
    *
    * @param color the color to start searching from; 0 stands for the default notification icon color.
    * @param other the color to ensure contrast against.
    * @return a color with the same hue as {@param color}, with its lightness adjusted if needed.
    */
   public static int getContrastingColor(Context context, int color, int other) {
      // A color of 0 is replaced by the default notification icon color before searching.
      return ensureContrast(color == 0 ? ContextCompat.getColor(context, R.color.notification_icon_default_color) : color, other);
   }

   // Binary search on the LAB lightness until the contrast ratio against other exceeds 4.5.
   public static int ensureContrast(int color, int other) {
      // Colors already at a contrast ratio of 4.5 or more are returned unchanged.
      if (!(ColorUtils.calculateContrast(color, other) >= 4.5)) {
         double[] lab = new double[3];
         ColorUtils.colorToLAB(color, lab);
         double low;
         double high;
         // Compares white against black to choose which way the lightness search runs.
         if (ColorUtils.calculateContrast(-1, other) > ColorUtils.calculateContrast(-16777216, other)) {
            low = 100.0;
            high = lab[0];
         } else {
            high = lab[0];
            low = 0.0;
         }

         // Keeping a and b fixed holds the hue while only lightness changes.
         double a = lab[1];
         double b = lab[2];

         // At most 15 halvings, stopping early once the interval is under 1e-5 wide.
         for (int i = 0; i < 15 && Math.abs(high - low) > 1.0E-5; i++) {
            double l2 = (low + high) / 2.0;
            int testColor = ColorUtils.LABToColor(l2, a, b);
            if (ColorUtils.calculateContrast(testColor, other) > 4.5) {
               // low always holds the last lightness that passed, and the result is built from it.
               low = l2;
            } else {
               high = l2;
            }
         }

         color = ColorUtils.LABToColor(low, a, b);
      }

      return color;
   }
}
