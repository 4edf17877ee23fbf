/*
 * Builds the folder settings screen and keeps the folder preview list in line with the chosen
 * folder background. Choosing the custom background starts an image picker and rejects the
 * selection. onActivityResult decodes the picked image at a reduced sample size, and
 * saveCustomBackground scales it to a square of previewSize, writes it as PNG, then selects the
 * custom background and refreshes the preview list. updatePreviewOptions rebuilds the preview
 * entries, icons and values for a given background and is called at start-up, on each non-custom
 * background change and after a save or a failed save.
 */
package com.qualemex.launcher.preferences.fragments;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.qualemex.shared.colorpicker.ColorPickerPreference;
import com.qualemex.shared.preferences.SummaryListPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.launcher.ErrorLogger;
import app.launcher.LauncherPrefs;
import app.launcher.BadgePrefs;
import app.launcher.TaggedLogger;
import app.launcher.BadgePrefs.SettingsTypes.FolderBackground;
import app.launcher.BadgePrefs.SettingsTypes.FolderPreview;

/**
 * Preferences for customizing folders.
 */
public class FolderPreferences extends NovaPreferenceFragment {
    private SummaryListPreference folderBackgroundPreference;
    /**
     * Pixel size of the folder preview, read once in onCreate; used both to choose the decode
     * sample size and as the side of the saved square image, so it must be set before an activity
     * result arrives.
     */
    private int previewSize;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_folders);

        Resources res = getResources();
        previewSize = res.getDimensionPixelSize(R.dimen.folder_preview_full_size);

        final ColorPickerPreference windowColorPreference = (ColorPickerPreference)
                findPreference(LauncherPrefs.getInstance().folderWindowColor.getKey());

        folderBackgroundPreference = (SummaryListPreference) findPreference("folder_background");
        folderBackgroundPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            // The listener runs before the new value is stored; the platform persists it only when
            // this returns true, so a false result keeps the old value.
            public boolean onPreferenceChange(Preference preference, Object selected) {
                String backgroundName = (String) selected;
                FolderBackground background = FolderBackground.valueOf(backgroundName);

                // CUSTOM is not stored here: returning false keeps the old background until
                // saveCustomBackground sets CUSTOM once an image has been written, and if the
                // picker is cancelled onActivityResult returns early and nothing changes.
                if (FolderBackground.CUSTOM.equals(background)) {
                    // Let the user pick an image; the result arrives in onActivityResult
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    String title = getResources().getString(R.string.select_file);
                    // The request code 100 must match the case handled in onActivityResult.
                    startActivityForResult(Intent.createChooser(intent, title), 100);
                    return false;
                } else {
                    // Choosing the peephole background also forces the grid preview.
                    if (FolderBackground.PEEPHOLE.name().equals(backgroundName)) {
                        final SummaryListPreference previewPreference = (SummaryListPreference) findPreference("folder_preview");
                        previewPreference.setValue(FolderPreview.GRID.name());
                    }

                    // The preview list is rebuilt from the new background before the change is
                    // forwarded, because the stored background value is not yet updated at this
                    // point.
                    updatePreviewOptions(FolderBackground.valueOf(backgroundName));
                }

                return preferenceChangeListener.onPreferenceChange(preference, selected);
            }
        });

        // The initial build uses the stored background.
        updatePreviewOptions(BadgePrefs.DEFAULT.folderBackground);

		final Preference nightModePref = findPreference("nightmode");
		nightModePref.setIcon(LauncherPrefs.getInstance().nightMode.get().isAutomatic() ? R.drawable.ic_night_auto : R.drawable.ic_night_on);
		// The night-mode row sits in the window group, so it is removed from that group rather
		// than from the screen.
		if (!LauncherPrefs.getInstance().nightModeAutoFolder.get())
			((PreferenceGroup) findPreference("window")).removePreference(nightModePref);

		// Register listeners for nova preferences
        final String[] triggerPrefs = new String[] {
                "folder_preview"
        };
        // folder_background must stay out of this list, since setting its listener here would
        // replace the one attached above.
        for (String key : triggerPrefs)
        {
            Preference p = findPreference(key);
            if (p == null) continue;
            p.setOnPreferenceChangeListener(preferenceChangeListener);
        }
    }

    /**
     * The custom entry's icon in the background list is refreshed on every call so a newly saved
     * image shows; entries, icon array and value array are matched by position, so the six labels
     * below must line up with the extended arrays.
     */
    void updatePreviewOptions(FolderBackground folderBackground) {
        Resources res = getResources();

        // Update the icon of the custom entry in the folder background list
        Bitmap customIcon = FolderBackground.CUSTOM.getInnerBitmap(getActivity());
        folderBackgroundPreference.setEntryIcon(6, new BitmapDrawable(res, customIcon));

        SummaryListPreference folderPreview = (SummaryListPreference)
                findPreference("folder_preview");

        // The custom background offers six preview choices, adding platform variants of grid and
        // fan to stack, grid, fan and line.
        if (FolderBackground.CUSTOM.equals(folderBackground)) {
            CharSequence[] entries = new CharSequence[] {
                    res.getString(R.string.folder_preview_stack),
                    res.getString(R.string.folder_preview_grid),
                    String.format("%s (%s)", res.getString(R.string.folder_preview_grid),
                            res.getString(R.string.folder_background_platform)),
                    res.getString(R.string.folder_preview_fan),
                    String.format("%s (%s)", res.getString(R.string.folder_preview_fan),
                            res.getString(R.string.folder_background_platform)),
                    res.getString(R.string.folder_preview_line)
            };
            folderPreview.setEntries(entries);
            folderPreview.setEntryIconsRes(R.array.pref_folder_preview_icons_extended);
            folderPreview.setEntryValuesRes(R.array.pref_folder_preview_values_extended);
        } else {
            folderPreview.setEntriesRes(R.array.pref_folder_preview);
            // Other backgrounds use the short lists, with platform icons when the background
            // reports platform previews, and a stored preview whose name ends in _PLATFORM is
            // reset to its base preview through getBase().
            if (folderBackground.usesPlatformPreview(null))
                folderPreview.setEntryIconsRes(R.array.pref_folder_preview_icons_platform);
            else
                folderPreview.setEntryIconsRes(R.array.pref_folder_preview_icons);
            folderPreview.setEntryValuesRes(R.array.pref_folder_preview_values);
            if (BadgePrefs.DEFAULT.folderPreview.toString().endsWith("_PLATFORM"))
                folderPreview.setValue(BadgePrefs.DEFAULT.folderPreview.getBase().toString());
        }
        // Each preview item is drawn over the chosen background's inner bitmap.
        folderPreview.setItemBackground(new BitmapDrawable(res, folderBackground.getInnerBitmap(getActivity())));
    }

    void saveCustomBackground(Bitmap bitmap) {
        // A null bitmap, as from a failed decode, falls back to the disabled background.
        if (bitmap == null) {
            folderBackgroundPreference.setValue(FolderBackground.DISABLED.name());
            return;
        }

        // Any other size is scaled to a previewSize square with filtering, without keeping the
        // aspect ratio: with previewSize 200, a 250 by 180 image becomes 200 by 200.
        if (bitmap != null && (bitmap.getWidth() != previewSize || bitmap.getHeight() != previewSize)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, previewSize, previewSize, true);
        }

        File targetFile = new File(FolderBackground.getCustomImagePath(getActivity()));

        OutputStream out = null;
        try {
            // Missing parent folders are created before the file is opened; PNG is lossless, so
            // the quality argument of 100 has no effect.
            targetFile.getParentFile().mkdirs();
            out = new FileOutputStream(targetFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            // Switch the preference to the custom background.
            FolderBackground.CUSTOM.clearCache();
            // The cache is cleared just before updatePreviewOptions asks for the custom bitmap
            // again; setValue does not call the change listener, so the change is reported to
            // preferenceChangeListener directly below.
            folderBackgroundPreference.setValue(FolderBackground.CUSTOM.name());
            updatePreviewOptions(FolderBackground.CUSTOM);

            preferenceChangeListener.onPreferenceChange(folderBackgroundPreference,
                    FolderBackground.CUSTOM.name());
        } catch (IOException e) {
            TaggedLogger.forTag("Nova.FolderPreference")
                    .warn(e, "Cannot open file: %s", targetFile);
            // If the file cannot be written, the background falls back to disabled and the preview
            // list is rebuilt for it.
            folderBackgroundPreference.setValue(FolderBackground.DISABLED.name());
            updatePreviewOptions(FolderBackground.DISABLED);
        } finally {
            // Close errors are ignored so they cannot mask the outcome above.
            try { if (out != null) out.close(); } catch (Throwable t) {}
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Results are ignored when the fragment is detached or the picker was cancelled.
        if (getActivity() == null || resultCode != Activity.RESULT_OK)
            return;

        Uri imageFile;
        switch (requestCode)
        {
            case 100:
            {
                if (intent != null)
                {
                    imageFile = intent.getData();
                    try
                    {
                        // Read the image bounds first to pick a sample size for decoding.
                        ContentResolver cr = getActivity().getContentResolver();
                        InputStream in = cr.openInputStream(imageFile);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the image size; that stream is then used up,
                        // so it is reopened for the real decode.
                        options.inJustDecodeBounds = true;
                        try {
                            BitmapFactory.decodeStream(in, null, options);
                        } finally {
                            if (in != null) in.close();
                        }

                        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                        // The sample size is the width ratio to previewSize, at least 1, and the
                        // decoder rounds it down to a power of two: 2000 pixels wide with
                        // previewSize 200 gives 10, decoded as 8, so 250 wide, which
                        // saveCustomBackground then scales to 200; narrower images or a failed
                        // first pass give 1.
                        decodeOptions.inSampleSize = Math.max(1, (int) ((float) options.outWidth / previewSize));

                        in = cr.openInputStream(imageFile);
                        try {
                            saveCustomBackground(BitmapFactory.decodeStream(in, null, decodeOptions));
                        } finally {
                            if (in != null) in.close();
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure while opening or decoding is logged and the background stays
                        // unchanged.
                        ErrorLogger.log(e);
                    }
                }
                break;
            }

        }
    }
}
