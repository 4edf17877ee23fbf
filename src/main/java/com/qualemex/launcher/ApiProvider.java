/*
 * Content provider that answers integration queries and one delete-based command from other apps.
 * A query on integration/<package> returns a one-row cursor with the package name and an enabled
 * flag. It answers only when the caller is that same package or the shell. The flag is true only
 * for one specific package, and only while either of two launcher preferences is on. A delete on
 * /5secondrule resets a launcher timing rule for the calling package when the launcher instance
 * exists; the remaining operations return null or 0.
 */
package com.qualemex.launcher;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;

import java.util.List;

import app.launcher.BuildVersionFlags;
import app.launcher.LauncherPrefs;

public class ApiProvider extends ContentProvider {
	static final private UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Code 1 marks the integration path, where the wildcard stands for one package-name
		// segment.
		uriMatcher.addURI("com.qualemex.launcher.api", "integration/*", 1);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		final int what = uriMatcher.match(uri);
		if (what == 1) {
			final List<String> segments = uri.getPathSegments();
			// Exactly two segments are required: "integration" and the package name.
			if (segments.size() == 2) {
				final String packageName = segments.get(1);
				// A caller may only ask about its own package, unless it is the shell.
				if (getCallingPackageName().equals(packageName) || getCallingPackageName().equals("com.android.shell")) {

					boolean isEnabled = false;
					if ("ninja.sesame.app.edge".equals(packageName)) {
						isEnabled = LauncherPrefs.getInstance().sesameAppSearch.get()
								|| LauncherPrefs.getInstance().sesameShortcutMenu.get();
					}

					MatrixCursor result = new MatrixCursor(new String[]{"package", "enabled"});
					result.addRow(new String[] {packageName, Boolean.toString(isEnabled)});
					return result;
				}
			}
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private String getCallingPackageName() {
		final String packageName;
		// getCallingPackage exists from KitKat on; older releases look the caller up by uid and
		// take the first package when several share it.
		if (BuildVersionFlags.isKitKat) {
			packageName = getCallingPackage();
		} else {
			final int uid = Binder.getCallingUid();
			final String[] packages = getContext().getPackageManager().getPackagesForUid(uid);
			packageName = packages != null && packages.length > 0 ? packages[0] : null;
		}
		return packageName;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Delete acts as a command here: it matches the raw path rather than the UriMatcher, and
		// returns 1 only when the reset ran.
		if ("/5secondrule".equals(uri.getPath())) {
			final NovaLauncher novaLauncher = NovaLauncher.getInstance();
			if (novaLauncher != null) {
				novaLauncher.resetFiveSecondRule(getCallingPackageName());
				return 1;
			}
		}

		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
