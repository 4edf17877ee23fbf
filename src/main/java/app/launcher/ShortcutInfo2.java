package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.Set;

/**
 * A shortcut read by {@link ShortcutParser} from an app's "android.app.shortcuts" XML, for releases
 * whose system does not list app shortcuts. The parser fills in the intents and categories once
 * the shortcut's tag is closed, and the icon is the app's own drawable resource.
 */
public class ShortcutInfo2 extends ShortcutData {
    private final int iconResource;

    public ShortcutInfo2(final ComponentName activity, final CharSequence shortLabel, final CharSequence longLabel,
            final CharSequence disabledMessage, final String id, final int rank, final ProfileHandle user,
            final boolean enabled, final int iconResource) {
        super(activity, shortLabel, longLabel, disabledMessage, id, rank, user, enabled);
        this.iconResource = iconResource;
    }

    public void setIntents(final Intent[] intents) {
        this.intents = intents;
    }

    public void setCategories(final Set<String> categories) {
        this.categories = categories;
    }

    @Override
    public Drawable getIcon(final Context context, final int density) {
        if (iconResource == 0) {
            return null;
        }
        try {
            return context.getPackageManager().getResourcesForApplication(getPackage())
                    .getDrawableForDensity(iconResource, density, null);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ErrorLogger.log(e);
            return null;
        }
    }
}
