/*
 * Lists the kinds of theme content a package can supply, and for each kind where ThemeParser looks
 * for it: an XML resource name, an asset file name and a string-array name. Any of these is null
 * when that source is unused. Each constant also sets its preview size, the intent used to find
 * theme packages, extra built-in picker entries and whether patterns are listed with its items.
 * loadThemeItems builds the picker list by calling ThemeParser for this type and, depending on
 * getLoadMode, for PATTERN too.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;

public enum ThemeType
{
    /**
     * The only constant that uses all three sources.
     */
    ICON("drawable", "drawable.xml", "icon_pack") {
	@Override
	public Intent getPickerIntent() {
	    Intent i = new Intent("com.novalauncher.THEME");
	    i.addCategory("com.novalauncher.category.CUSTOM_ICON_PICKER");
	    return i;
	}

	@Override
	public int getPreviewSize(Resources res) {
	    // Previews icons at the drawer icon size from BadgePrefs.DEFAULT.
	    return BadgePrefs.DEFAULT.drawerIconSize.getSize();
	}

	@Override
	public Collection<ThemePickerFragment2.BuiltinThemeInfo> getExtraItems(Resources res) {
	    ArrayList<ThemePickerFragment2.BuiltinThemeInfo> items = new ArrayList<ThemePickerFragment2.BuiltinThemeInfo>();
	    // Adds two built-in entries, each flagged by whether the current configuration is in night
	    // mode.
	    items.add(new ThemePickerFragment2.BuiltinThemeInfo(res, res.getString(R.string.builtin),
		    R.drawable.ic_iconpicker_nova, -2, NightModeUtils.nightModeOf(res.getConfiguration()) == Configuration.UI_MODE_NIGHT_YES));
	    items.add(new ThemePickerFragment2.BuiltinThemeInfo(res, "com.qualemex.launcher:GALLERY",
		    res.getString(R.string.theme_picker_gallery_apps),
		    R.drawable.ic_iconpicker_gallery, -1, NightModeUtils.nightModeOf(res.getConfiguration()) == Configuration.UI_MODE_NIGHT_YES));
	    return items;
	}
    },
    WALLPAPER("theme_wallpapers", null, "wallpaperlist") {
	@Override
	public Intent getPickerIntent() {
	    // Wallpaper themes are found through the platform's set-wallpaper action.
	    Intent i = new Intent(Intent.ACTION_SET_WALLPAPER);
	    i.addCategory(Intent.CATEGORY_DEFAULT);
	    return i;
	}

	@Override
	public int getPreviewSize(Resources res) {
	    return DimenUtils.dpToPx(128);
	}

	@Override
	public boolean isCustomizable() {
	    return false;
	}
    },
    /**
     * Dock backgrounds come only from a string array, and a load mode of -1 puts patterns ahead of
     * them.
     */
    DOCK(null, null, "dock_backgroundlist") {
	@Override
	public int getPreviewSize(Resources res) {
	    return DimenUtils.dpToPx(128);
	}

	@Override
	public Collection<ThemePickerFragment2.BuiltinThemeInfo> getExtraItems(Resources res) {
	    ArrayList<ThemePickerFragment2.BuiltinThemeInfo> items = new ArrayList<ThemePickerFragment2.BuiltinThemeInfo>();
	    items.add(new ThemePickerFragment2.BuiltinThemeInfo(res, "com.qualemex.launcher:GALLERY",
		    res.getString(R.string.theme_picker_gallery_apps),
		    R.drawable.ic_iconpicker_gallery, -2, NightModeUtils.nightModeOf(res.getConfiguration()) == Configuration.UI_MODE_NIGHT_YES));
	    return items;
	}

	@Override
	public boolean isCustomizable() {
	    return false;
	}

	@Override
	protected int getLoadMode() {
	return -1;
	}
    },
    /**
     * Patterns come only from an XML resource; other types pull them in through getLoadMode.
     */
    PATTERN("theme_patterns", null, null) {
	@Override
	public int getPreviewSize(Resources res) {
	    return DimenUtils.dpToPx(128);
	}
    };

    /**
     * Names handed to ThemeParser; a null disables that source.
     */
    final String declared;
    final String assetName;
    final String arrayName;

    ThemeType(String declared, String assetName, String arrayName) {
	this.declared = declared;
	this.assetName = assetName;
	this.arrayName = arrayName;
    }

    public boolean isAvailable(Resources themeRes, String packageName) {
	// A type with a nonzero load mode also counts as available when the package offers only
	// patterns, for example a DOCK package with nothing but theme_patterns.
	if (ThemeParser.hasItems(themeRes, packageName, this)) {
	    return true;
	}

	if (getLoadMode() != 0) {
	    if (ThemeParser.hasItems(themeRes, packageName, PATTERN)) {
		return true;
	    }
	}

	return false;
    }

    /**
     * Builds the list in this order: the optional preview, patterns for mode -1, this type's
     * items, then patterns for mode 1.
     */
    public ThemePickerFragment.ThemeItemList loadThemeItems(Context ctx, Resources themeRes, String packageName, Bitmap preview) {
	ThemePickerFragment.ThemeItemList mThemeItems = new ThemePickerFragment.ThemeItemList();

	boolean didadditems = false;

	if (preview != null) {
	    // The preview counts as content, so the type's own items start a separate, untitled
	    // section after it.
	    mThemeItems.addItem(new ThemePickerFragment.ResolvedEntry(preview));
	    didadditems = true;
	}

	if (getLoadMode() == -1) {
	    mThemeItems.addSection(ctx.getResources().getString(R.string.theme_patterns));
	    if (ThemeParser.loadItems(themeRes, packageName, PATTERN, mThemeItems)) {
		didadditems = true;
	    } else {
		// With no pattern items, endSection is called in place of adding entries under the
		// patterns heading.
		mThemeItems.endSection();
	    }
	}

	if (didadditems) {
	    mThemeItems.beginSection("");
	}

	TicToc.resetDefault();
	// Overwrites the earlier flag, so from here on it tells only whether this type added items.
	didadditems = ThemeParser.loadItems(themeRes, packageName, this, mThemeItems);
	// TicToc.resetDefault and this log call bracket the load, labelled loadResources.
	TicToc.getInstance().log("loadResources");

	if (getLoadMode() == 1) {
	    if (didadditems) {
		// The patterns heading is added only when the type's own items came before it.
		mThemeItems.addSection(ctx.getResources().getString(R.string.theme_patterns));
	    }
	    didadditems = ThemeParser.loadItems(themeRes, packageName, PATTERN, mThemeItems);
	    if (!didadditems) {
		mThemeItems.endSection();
	    }
	}

	return mThemeItems;
    }

    // -1 loads patterns before this type's own items, 1 after them, 0 not at all
    protected int getLoadMode() {
	return 0;
    }

    public Collection<ThemePickerFragment2.BuiltinThemeInfo> getExtraItems(Resources res) {
	return null;
    }

    /**
     * Every constant overrides this.
     */
    public abstract int getPreviewSize(Resources res);

    public boolean isCustomizable() {
	return true;
    }

    /**
     * Only ICON and WALLPAPER override this to return an intent.
     */
    public Intent getPickerIntent() {
	return null;
    }
}
