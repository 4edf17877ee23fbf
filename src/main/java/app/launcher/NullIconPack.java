/*
 * Singleton IconPack that supplies nothing: no icons, no shader and no filters, with update time 0
 * and an empty package name. IconPackFactory returns it when no usable pack is configured.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;

public class NullIconPack implements IconPack {

	private final static NullIconPack INSTANCE = new NullIconPack();

	/**
	 * The private constructor keeps INSTANCE as the only object.
	 */
	private NullIconPack() {
	}

	public final static NullIconPack getInstance() {
		return INSTANCE;
	}

	@Override
	public Bitmap loadIcon(Context context, IconProvider iconCache,
			ComponentName componentName) {
		return null;
	}

	@Override
	public Bitmap applyShader(Context context, ComponentName componentName,
			Bitmap bitmap) {
		// Returns null rather than the input bitmap, so callers must handle a null result.
		return null;
	}

	@Override
	public long getLastUpdateTime() {
		return 0;
	}

	@Override
	public String getPackageName() {
		return "";
	}

	@Override
	public String[] getAppFilters() {
		return null;
	}

	@Override
	public boolean supportsAnimation() {
		return false;
	}
	
	@Override
	public boolean hasIcon(ComponentName componentName) {
		return false;
	}

}
