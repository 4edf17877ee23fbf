package app.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the apps' shortcut makers (activities answering ACTION_CREATE_SHORTCUT), which the widget
 * list offers beside the widgets.
 */
public final class ShortcutProvider {
    @SuppressLint("StaticFieldLeak")
    private static ShortcutProvider instance;

    private final Context context;

    private ShortcutProvider(final Context context) {
        this.context = context;
    }

    public static synchronized ShortcutProvider getInstance(final Context context) {
        if (instance == null) {
            instance = new ShortcutProvider(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Every shortcut maker, or those of one package. The package manager sees only this user's
     * apps, so a package of another user has none.
     */
    public List<ShortcutEntry> getShortcuts(final PackageUser packageUser) {
        final List<ShortcutEntry> result = new ArrayList<>();
        if (packageUser != null && !ProfileHandle.current().equals(packageUser.getUser())) {
            return result;
        }
        final Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        if (packageUser != null) {
            intent.setPackage(packageUser.getPackageName());
        }
        final PackageManager packageManager = context.getPackageManager();
        for (final ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            result.add(ShortcutEntry.fromResolveInfo(packageManager, info));
        }
        return result;
    }
}
