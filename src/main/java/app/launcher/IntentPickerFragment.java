/*
 * Lists activities that can supply an image for an icon, and launches the one the user taps. These
 * are gallery-style GET_CONTENT image handlers, plus, for icon pickers, icon pack pickers marked
 * as secondary. Theme packages from the template list, plus one fixed package, are excluded. An
 * image picked from a gallery comes back as request 124 and is sent on to a cropper whose result
 * arrives as request 123. Request 123 and every other request go to the base class's
 * onActivityResult.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.qualemex.launcher.wallpaper.app.CropImage;

import java.util.ArrayList;
import java.util.List;

public class IntentPickerFragment
        extends ActivityPickerFragment
{
    private static final Intent galleryIntent = new Intent("android.intent.action.GET_CONTENT").addCategory("android.intent.category.OPENABLE").setType("image/*");
    /**
     * The last intent launched, kept only so it can be logged when a gallery result has no data.
     */
    private Intent lastIntent = null;

    public static IntentPickerFragment newInstance(List<ThemePickerFragment2.ThemeInfo> templates, ThemeType themeType)
    {
        IntentPickerFragment f = new IntentPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable("base-intent", galleryIntent);

        if (themeType == ThemeType.ICON) {
            args.putParcelable("secondary-base-intent", AdwIconPack.PICK_ICON_INTENT);
        }

        ArrayList<String> excludedPackages = new ArrayList<String>(templates.size());
        for (ThemePickerFragment2.ThemeInfo template : templates) {
            excludedPackages.add(template.packageName);
        }
        excludedPackages.add("com.jim2");
        args.putStringArrayList("excludedPackages", excludedPackages);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id)
    {
        ActivityItem item = (ActivityItem)adapter.getItemAt(position);

        // Secondary items start from the icon pack intent and use request 123, the same code as
        // cropped results. Gallery items use 124, so their result is cropped first.
        Intent intent = new Intent(item.secondary ? secondaryBaseIntent : baseIntent);
        intent.setComponent(item.componentName);
        lastIntent = intent;
        try {
            startActivityForResult(intent, item.secondary ? 123 : 124);
        } catch (SecurityException e) {
            // A toast duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(getActivity(), "Permission denied", 0).show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.activity_not_found), 0).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 124: {
                // -1 is Activity.RESULT_OK; any other result is dropped.
                if (resultCode != -1) {
                    break;
                }
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    // Send the picked image through the cropper; its result arrives as request 123
                    Intent inten = CropImage.createCropIntent(getActivity(), uri, iconSize, iconSize, new CropImage.CropMode[] { CropImage.CropMode.SQUARE, CropImage.CropMode.FREE });
                    startActivityForResult(inten, 123);
                } else {
                    // A success result without a Uri is logged with the intent that produced it.
                    ErrorLogger.log(new NullPointerException("data from " + lastIntent));
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
