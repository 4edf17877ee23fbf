/*
 * Builds a date icon for a calendar app by drawing drawables from that app's resources onto a new
 * square bitmap. The drawables are looked up by name through a reflected Resources method. A
 * background is chosen by day of month, and an optional label by weekday and locale. Returns null
 * when the day drawable can't be found.
 */
package app.launcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

public class CalendarIconLoader {

    /**
     * Looked up once when the class loads; findDrawable calls it with a package name and a
     * resource name.
     */
    private static final Method getDrawableMethod = ReflectionUtil.findPublicMethod(Resources.class, "getDrawableForDynamic", String.class, String.class);

    /**
     * Returns null when the reflective call throws; the error is logged first.
     */
    private static Drawable findDrawable(Resources res, String packageName, String resourceName) {
        try  {
            return (Drawable) getDrawableMethod.invoke(res, packageName, resourceName);
        } catch (IllegalAccessException e) {
            ErrorLogger.log(e);
        } catch (InvocationTargetException e) {
            ErrorLogger.log(e);
        }
        return null;
    }

  public static Bitmap createCalendarIcon(Resources res, String packageName, int size) {
    Calendar calendar = Calendar.getInstance();
    int day = calendar.get(Calendar.DATE);
    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
   
    // Calendar.DATE is the day of month, so on the 7th this asks for "calendar7".
    Drawable dayDrawable = findDrawable(res, packageName, "calendar" + day);
    if (dayDrawable == null) {
      return null;
    }
    // DAY_OF_WEEK runs from 1 for Sunday to 7, so a Monday in a CN locale asks for "day2_ch". A
    // missing label is allowed, and the icon is then only the day drawable.
    Drawable textDrawable = findDrawable(res, packageName, "day" + dayOfWeek + (isChinese() ? "_ch" : "_en"));
       
    Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888); 
    Canvas canvas = new Canvas(icon);

    dayDrawable.setBounds(0, 0, size, size);
    dayDrawable.draw(canvas);

    if (textDrawable != null) {
      if (textDrawable.getIntrinsicWidth() == textDrawable.getIntrinsicHeight()) {
        textDrawable.setBounds(0, 0, size, size);
      } else {
        // A non-square label keeps its aspect ratio at full width and is pinned to the top: a
        // 48x24 label on a 96 px icon gets 96 by 48.
        textDrawable.setBounds(0, 0, size, MathUtil.round((float)size / textDrawable.getIntrinsicWidth() * textDrawable.getIntrinsicHeight()));
      }
      textDrawable.draw(canvas);
    }

    // Detaches the bitmap from the canvas before it is returned.
    canvas.setBitmap(null);

    return icon;
  }

  private static boolean isChinese() {
    String country = Locale.getDefault().getCountry();
    // An empty or null country counts as Chinese, as does CN in any letter case.
    return country == null || country.length() == 0 || country.equalsIgnoreCase("CN");
  }
}
