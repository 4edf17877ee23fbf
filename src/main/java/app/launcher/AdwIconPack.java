/*
 * Supplies launcher icons from another installed package by turning an activity class name into a
 * drawable resource name and looking it up in that package. Both lookup paths go through
 * getResources, which loads the package's Resources lazily and posts a delayed main-looper message
 * that clears them after five idle seconds. Resolved ids are memoized in iconCache, which outlives
 * each release of the Resources. An optional "shader" XML in the pack is parsed once at
 * construction and later used by applyShader.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public class AdwIconPack implements Handler.Callback, IconPack {
	static String adwPackName = "ADWIconPack";
	public static final Intent PICK_ICON_INTENT = new Intent(
			"org.adw.launcher.icons.ACTION_PICK_ICON");

	final String packageName;
	/**
	 * Null until the first lookup and again after message 100 fires; getResources rebuilds it on
	 * demand.
	 */
	Resources packResources = null;
	ImageFilters.FilterProgram shaderConfig = null;
	long lastUpdateTime = 0;
	/**
	 * Maps drawable names to resource ids, including 0 for misses, so a failed name is never
	 * looked up twice.
	 */
	HashMap<String, Integer> iconCache = new HashMap<String, Integer>();
	Handler handler;

	public AdwIconPack(Context context, String packName) {
		super();
		this.packageName = packName;
		// Bound to the main looper, so handleMessage and the release of packResources run on the
		// main thread whichever thread called getResources.
		handler = new Handler(Looper.getMainLooper(),
				new WeakCallbackHandler(this));
		try {
			// If the package cannot be found or queried, lastUpdateTime stays 0.
			lastUpdateTime = context.getPackageManager()
					.getPackageInfo(packageName, 0).lastUpdateTime;
		} catch (Exception x) {
		}

		Resources resources = getResources(context);
		if (resources != null) {
			final int shaderXmlId = resources.getIdentifier("shader", "xml",
					this.packageName);
			// getIdentifier returns 0 when the pack has no such resource; shaderConfig then stays
			// null and applyShader returns null.
			if (shaderXmlId != 0) {
				shaderConfig = ImageFilters.parseProgram(resources
						.getXml(shaderXmlId));
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 100 is the idle-release message posted by getResources.
		case 100:
			packResources = null;
			break;
		}
		return true;
	}

	@Override
	public Bitmap loadIcon(Context context, IconProvider iconCache,
			ComponentName componentName) {
		Bitmap result = null;
		Resources iconPackResources = getResources(context);
		if (iconPackResources != null) {
			// For example, a class name of com.example.MainActivity becomes the drawable name
			// com_example_mainactivity.
			String drawable = componentName.getClassName()
					.replace(".", "_").toLowerCase(Locale.ENGLISH);
			Integer id = this.iconCache.get(drawable);
			if (id == null) {
				// An empty name skips the lookup and caches 0.
				id = TextUtils.isEmpty(drawable) ? 0 : iconPackResources
						.getIdentifier(drawable, "drawable", packageName);
				this.iconCache.put(drawable, id);
			}
			if (id != 0) {
				// The parameter iconCache shadows the field: this.iconCache holds the ids, while
				// this IconProvider decodes the bitmap.
				result = iconCache.loadResourceIcon(iconPackResources, id);
			}
		}
		return result;
	}

	private Resources getResources(Context context) {
		if (packResources == null) {
			try {
				// On NameNotFoundException packResources stays null, and callers return null or
				// false.
				packResources = context
				.getPackageManager().getResourcesForApplication(packageName);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		// release the cached resources after 5 seconds without use
		handler.removeMessages(100);
		handler.sendEmptyMessageDelayed(100, 5000);
		return packResources;
	}

	@Override
	public Bitmap applyShader(Context context, ComponentName componentName,
			Bitmap bitmap) {
		return shaderConfig != null ? ImageFilters.applyProgram(bitmap,
				shaderConfig) : null;
	}

	@Override
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	@Override
	public String getPackageName() {
		return packageName;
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
		// No context is passed in, so the application context from LauncherAppState is used; this
		// call also restarts the release timer.
		Resources iconPackResources = getResources(LauncherAppState.getInstance().getAppContext());
		Integer id = 0;
		if (iconPackResources != null) {
			String drawable = componentName.getClassName()
					.replace(".", "_").toLowerCase(Locale.ENGLISH);
			id = this.iconCache.get(drawable);
			if (id == null) {
				id = TextUtils.isEmpty(drawable) ? 0 : iconPackResources
						.getIdentifier(drawable, "drawable", packageName);
				this.iconCache.put(drawable, id);
			}
		}
		// False when the Resources are unavailable or the name maps to id 0.
		return id != null && id != 0;
	}
};
