package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.qualemex.launcher.NovaLauncher;
import android.support.v7.graphics.Palette;

/**
 * Shortcut-like item whose icon state is written into ItemValues by writeIconValues.
 */
public abstract class ShortcutItemInfo extends IconCache

{
    public boolean hasCustomBitmap;

    public boolean usesFallbackIcon;

    public Intent.ShortcutIconResource iconResource;

    public ComponentName componentName = null;

    public Bitmap iconBitmap;

    /**
     * The title as read out by accessibility services, badged with the work profile when the
     * item belongs to one.
     */
    public CharSequence contentDescription;
    
    public int iconWidth = 0;
    public int iconHeight = 0;

    public boolean iconOverridden = false;
    public float iconSanityScale = 0;

    public boolean iconDirty = false;

    public NamedIntent flingUpTarget;
    public boolean isHidden;

    public abstract void onActivate(NovaLauncher launcher, View caller);

    public boolean isDeletable() {
        return false;
    }

    /**
     * Whether the title may still be filled from the app's label: only while the item has none,
     * since a title it holds may be one the user typed.
     */
    public boolean isCustomizable() {
        return TextUtils.isEmpty(title);
    }

    /**
     * Whether the icon may be taken from the icon cache: not when the item holds a bitmap of its
     * own.
     */
    public boolean isIconLoadable() {
        return !hasCustomBitmap;
    }

    /**
     * Zeroes both size fields, which updateIconSize recomputes from a bitmap.
     */
    public void setIcon(Bitmap b) {
        iconBitmap = b;
        iconWidth = iconHeight = 0;
    }

    public Bitmap getIcon(IconProvider iconCache) {
        return iconBitmap;
    }

    public Bitmap loadIcon(Context context, IconProvider iconCache) {
        return iconBitmap;
    }

    /**
     * Copies only the listed fields. Size fields, sanity scale, dirty flag and fling-up target
     * start at their defaults.
     */
    public ShortcutItemInfo(ShortcutItemInfo info) {
        super(info);
        hasCustomBitmap = info.hasCustomBitmap;
        usesFallbackIcon = info.usesFallbackIcon;
        iconResource = info.iconResource;
        componentName = info.componentName;
        iconBitmap = info.iconBitmap;
        iconOverridden = info.iconOverridden;
        isHidden = info.isHidden;
    }

    public ShortcutItemInfo() {
    }

    public void applyTitle(CharSequence newTitle) {
        title = newTitle;
    }

    /**
     * The title is the app's own label again: clears the given flag, so the title follows the
     * app's label when it changes.
     */
    public void setLabelSource(int flag) {
        flags &= ~flag;
    }

    /**
     * The user typed the title: sets the given flag, so the title is kept as typed.
     */
    public void setLabelOrigin(int flag) {
        flags |= flag;
    }
    
    protected boolean isNovaShortcut() {
        if (iconResource != null) {
            return "com.qualemex.launcher".equals(iconResource.packageName);
        }
        return false;
    }

    /**
     * Branch precedence is custom bitmap, then icon resource, then component, then nothing.
     * iconDirty is cleared in every branch.
     */
    public void writeIconValues(ItemValues values) {
        if(hasCustomBitmap) {
            // A scale other than 0 or 1 is written once and then reset to 0, so the next write
            // stores the bitmap instead. This branch writes no iconType and no icon.
            if(iconSanityScale != 0 && iconSanityScale != 1) {
                values.put("iconSanifyScale", iconSanityScale);
                iconSanityScale = 0;
            }
            else {
                values.remove("iconSanifyScale");
                values.put("iconType", 1);
                values.putIcon(iconBitmap, user);
                
            }
        }
        else if(iconResource != null) {
            // A fallback icon, or a resource from the launcher's own package, stores a null
            // bitmap. Only the package and resource name are kept.
            if(usesFallbackIcon || isNovaShortcut()) {
                values.putIcon((Bitmap) null, user);
            }
            else {
                values.putIcon(iconBitmap, user);

            }
            values.put("iconType", 0);
            if(iconResource != null) {
                values.put("iconPackage", iconResource.packageName);
                values.put("iconResource", iconResource.resourceName);
            }
        }
        else if(componentName != null) {
            // Type 2 stores the component as a short flattened string in "iconResource" and
            // removes "iconPackage".
            values.put("iconType", 2);
            values.remove("iconPackage");
            values.put("iconResource", componentName.flattenToShortString());
            values.putIcon((Bitmap) null, (ProfileHandle) null);

        }
        else {
            values.putIcon((Bitmap) null, (ProfileHandle) null);
            values.put("iconType", 0);
        }
        iconDirty = false;
    }

    @Override
    public void addToContentValues(ItemValues values) {
        // The base fields are written first, then the fling-up target, the title and the icon
        // fields.
        super.addToContentValues(values);
        values.put("flingUpIntent", flingUpTarget);
        values.put("title", title);
        writeIconValues(values);
    }   
    
    /**
     * The size fields receive pickBodyTextColor results for the true and false flags. Both stay 0
     * when there is no bitmap.
     */
    public void updateIconSize() {
        iconWidth = iconHeight = 0;
        if (iconBitmap != null) {
            Palette palette = Palette.generate(iconBitmap);
            iconWidth = SwatchTextPicker.pickBodyTextColor(palette, true);
            iconHeight = SwatchTextPicker.pickBodyTextColor(palette, false);
        }
    }
}
