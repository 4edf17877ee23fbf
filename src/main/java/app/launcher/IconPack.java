/*
 * Contract for icon sources such as AdwIconPack and NullIconPack: make or post-process an icon
 * bitmap, and report the pack's package, update time and capabilities.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;

public interface IconPack {
	Bitmap loadIcon(Context context, IconProvider iconCache,
			ComponentName componentName);

	public Bitmap applyShader(Context context, ComponentName componentName,
			Bitmap bitmap);

	public long getLastUpdateTime();

	public String getPackageName();

	public String[] getAppFilters();
	
	public boolean supportsAnimation();
	
	public boolean hasIcon(ComponentName componentName);
}
