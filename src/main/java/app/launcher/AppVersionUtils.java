/*
 * Reads the app's version name and version code once from the package manager and keeps them in
 * static fields, so later calls return the cached value whatever context is passed.
 */
package app.launcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersionUtils {
	private static String versionName=null;
	private static Integer versionCode=null;

	public static String getVersionName(Context ctx) {
		if(versionName==null) {
			try {
				PackageInfo i=ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				try {
					// keep only the part before the first space
					versionName=i.versionName.substring(0, i.versionName.indexOf(' '));
				} catch(Exception e) {
					// With no space, indexOf returns -1 and substring throws, so the whole name is
					// kept: "2.1 beta" gives "2.1", while "2.1" stays "2.1".
					versionName=i.versionName;
				}
			} catch(PackageManager.NameNotFoundException e) {
				TaggedLogger.forTag("TeslaUtils").log(e, "Package name not found");
				// The empty string is cached, so a failed lookup is not retried on later calls.
				versionName="";
			} 
		}
		return versionName;
	}

	public static int getVersionCode(Context ctx) {
		if(versionCode==null) {
			try {
				PackageInfo i=ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				versionCode=i.versionCode;
			} catch(PackageManager.NameNotFoundException e) {
				TaggedLogger.forTag("TeslaUtils").log(e, "Package name not found");
			}
			// A failed lookup leaves the code null, so it falls back to 0 and is cached like a
			// real code.
			if(versionCode==null) {
				versionCode=0;
			}
		}
		return versionCode;
	}
}
