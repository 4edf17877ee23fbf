/*
 * Keeps the application Context reached from whatever Context is passed in; the argument and its
 * application context must both be non-null or construction fails.
 */
package app.launcher;

import android.content.Context;

import com.google.android.gms.common.internal.Preconditions;

public final class AppContextHolder {
	final Context appContext;

	public AppContextHolder(Context context) {
		Preconditions.checkNotNull(context);
		Context applicationContext = context.getApplicationContext();
		Preconditions.checkNotNull(applicationContext);
		this.appContext = applicationContext;
	}
}
