/*
 * Paint that is applied to a view as its layer paint. A view not yet on layer type 2 is switched
 * to it with this paint. Otherwise API 17 and above update the paint directly, and older levels
 * force a redraw of the view and then invalidate its area in the parent, which must be a View.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HardwareLayerPaint extends Paint {
	private static boolean sFieldsReady;
	private static Field sRecreateDisplayListField;
	private static Method sGetDisplayListMethod;
	private static boolean sLookupDone;

	@TargetApi(17)
	public void applyToView(View view) {
		if(view.getLayerType() != 2) {
			view.setLayerType(2, this);
		} else if(Build.VERSION.SDK_INT >= 17) {
			view.setLayerPaint(this);
		} else {
			// API 16 has no setLayerPaint, so the display list is rebuilt through reflection
			if(Build.VERSION.SDK_INT == 16) {
				// The reflection lookup happens once per process. If either member is missing,
				// sFieldsReady stays false and the view is only invalidated.
				if(!sLookupDone) {
					try {
						sRecreateDisplayListField = View.class.getDeclaredField("mRecreateDisplayList");
						sRecreateDisplayListField.setAccessible(true);
						sGetDisplayListMethod = View.class.getDeclaredMethod("getDisplayList", (Class[]) null);
						sGetDisplayListMethod.setAccessible(true);
						sFieldsReady = true;
					} catch (NoSuchMethodException e) {
						;
					} catch (NoSuchFieldException e) {
						;
					}

					sLookupDone = true;
				}

				if(sFieldsReady) {
					try {
						sRecreateDisplayListField.setBoolean(view, true);
						sGetDisplayListMethod.invoke(view, (Object[]) null);
					} catch (IllegalArgumentException e) {
						;
					} catch (IllegalAccessException e) {
						;
					} catch (InvocationTargetException e) {
						;
					}
				} else {
					view.invalidate();
				}
			}

			((View) view.getParent()).postInvalidate(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		}

	}
}
