/*
 * Turns a colon-separated setting string into an IconPack, falling back to the shared NullIconPack
 * when the string is empty, does not have exactly three parts, or names an unknown type.
 */
package app.launcher;

import android.content.Context;
import android.text.TextUtils;

public class IconPackFactory {
	public static IconPack create(Context context, String appiconsType,
			int density) {
		if (!TextUtils.isEmpty(appiconsType)) {
			// For example, "x:ADW:com.example.pack" splits into three parts: part 0 is ignored,
			// the type is ADW and the package is com.example.pack.
			String[] parts = appiconsType.split(":");
			if (parts.length == 3) {
				IntentLogger.verbose("IconPack",
						"Icon theme for " + parts[1] + " " + parts[2]);
				String type = parts[1];
				String packageName = parts[2];
				if ("ADW".equals(type)) {
					return new AdwIconPack(context, packageName);
				} else if ("GO".equals(type) || "NOVA".equals(type)) {
					return new XmlIconPack(context, packageName, density);
				} else if ("BUILTIN".equals(type)) {
					if ("STOCK".equals(packageName)
							|| "KITKAT".equals(packageName)) {
						return new ComponentIconTheme(context);
					} else if ("LOLLIPOP".equals(packageName)) {
						return new ComponentIconTheme(context);
					}
					return new ComponentIconTheme(context);
				}
			}
		}
		return NullIconPack.getInstance();
	}
}
