/*
 * Shows a license as a preference: the summary is followed by a blank line and the full license
 * text, which is read once at construction from a raw resource, and a tap opens the license link
 * in a viewer.
 */
package com.qualemex.launcher.preferences.widget;

import com.qualemex.launcher.R;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

import java.io.InputStream;
import java.util.Scanner;


public class OpenSourceLicensePreference extends Preference {

    private String licenseText = null;
    private String licenseUrl = null;

    @Override
    public CharSequence getSummary() {
        return getFullSummary();
    }

    public OpenSourceLicensePreference(Context context) {
        super(context);
        readAttributes(context, null, 0, 0);
    }

    public OpenSourceLicensePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }

    public OpenSourceLicensePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public OpenSourceLicensePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // All four constructors route through here, so the layout and attributes are set up the
        // same way.
        setLayoutResource(R.layout.preference_license);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.OpenSourceLicensePreference, defStyleAttr, defStyleRes);
        // Index 0 is the raw resource holding the text, 0 when unset; index 1 is the URL.
        int licenseId = a.getResourceId(0, 0);
        licenseUrl = a.getString(1);
        a.recycle();
        if (licenseId != 0) {
            InputStream is = context.getResources().openRawResource(licenseId);
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one string.
            licenseText = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
        }
    }

    public String getFullSummary() {
        return super.getSummary() + "\n\n" + licenseText;
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(licenseUrl));
        // Starting an activity from a context that is not an Activity requires a new task, and
        // this flag allows that.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
