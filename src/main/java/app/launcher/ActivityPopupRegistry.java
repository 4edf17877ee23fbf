/*
 * Keeps at most one open popup per activity, keyed by the activity found behind any context.
 * Registering a popup dismisses the one already stored for that activity. unregister removes an
 * entry only if it still holds the same popup, so a late dismissal of an older popup leaves the
 * newer one in place.
 */
package app.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityPopupRegistry {
	private static ObjectCache<Context, DismissCallback> contexts = CacheSettings.create().weakKeys().softValues().build();

	public static void register(Context context, DismissCallback popup) {
		context = findActivity(context);
		if(context != null) {
			DismissCallback currentPopup = contexts.get(context);
			if(currentPopup != null) {
				currentPopup.onDismiss();
			}

			contexts.put(context, popup);
		}

	}

	public static void unregister(Context context, DismissCallback popup) {
		Context activity = findActivity(context);
		if(activity != null && contexts.get(activity) == popup) {
			contexts.remove(activity);
		}

	}

	/**
	 * Says whether a popup was open, so that Back closes it before anything else.
	 */
	public static boolean dismissAll(Context context) {
		context = findActivity(context);
		if(context != null) {
			DismissCallback callback = contexts.get(context);
			if(callback != null) {
				callback.onDismiss();
				contexts.remove(context);
				return true;
			}
		}
		return false;
	}

	public static Context findActivity(Context context) {
		if(context != null) {
			Context current = context;

			// Walks base contexts until an Activity is found. An Application, a null context or a
			// wrapper whose base is itself gives null, while a context that is not a wrapper is
			// returned as it is.
			while(!(current instanceof Application)) {
				if(current instanceof Activity) {
					return (Activity) current;
				}

				if(!(current instanceof ContextWrapper)) {
					return current;
				}

				ContextWrapper wrapper = (ContextWrapper) current;
				Context baseContext = wrapper.getBaseContext();
				if(baseContext == current) {
					break;
				}

				current = baseContext;
			}
		}

		return null;
	}

	public interface DismissCallback {
		void onDismiss();
	}
}
