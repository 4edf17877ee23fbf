/*
 * Enables or disables the whole preference row according to BadgePrefs.DEFAULT.unreadCountActive,
 * read again at every bind. Unless the XML sets a layout attribute, the constructor picks
 * preference_prime when that flag is off and preference_material when it is on. On bind, the flag
 * is applied recursively to the row and every descendant, and while disabled the icon drawable is
 * tinted gray.
 */
package com.qualemex.launcher.preferences.widget;

import com.qualemex.launcher.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.launcher.BuildVersionFlags;
import app.launcher.BadgePrefs;
import android.support.v4.graphics.drawable.TintAwareDrawable;

public class PrimePreference extends Preference
{
    public PrimePreference(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.preferenceStyle);
    }
    
    public PrimePreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        // Scans the raw XML attributes by name; when a layout attribute is present, the layout the
        // superclass took from it is kept.
        boolean hasLayoutAttr = false;
        for (int i = 0, N = attrs.getAttributeCount(); i < N; i++)
        {
            if ("layout".equals(attrs.getAttributeName(i)))
            {
                hasLayoutAttr = true;
                break;
            }
        }
        if (!hasLayoutAttr)
        {
            if (!BadgePrefs.DEFAULT.unreadCountActive)
            {
                setLayoutResource(R.layout.preference_prime);
            }
            else
            {
                setLayoutResource(R.layout.preference_material);
            }
        }
    }
    
    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);
        // The flag is read on each bind, so rebinding after it changes updates the row.
        applyEnabledState(view, BadgePrefs.DEFAULT.unreadCountActive);
    }
    
    @SuppressLint("NewApi")
    private void applyEnabledState(View view, boolean enabled)
    {
        // Recursion visits every child, last to first, so nested views get the same enabled state,
        // not just the root.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = viewGroup.getChildCount() - 1; i >= 0; i--)
            {
                applyEnabledState(viewGroup.getChildAt(i), enabled);
            }
        }
        if (!enabled)
        {
            // This lookup runs at every level of the recursion, so the same gray tint can be
            // applied to the icon more than once.
            ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
            if (icon != null)
            {
                Drawable drawable = icon.getDrawable();
                if (drawable != null)
                {
                    // TintAwareDrawable can be tinted on any API level; a plain Drawable only has
                    // setTint from Lollipop, which is why NewApi is suppressed.
                    if (drawable instanceof TintAwareDrawable)
                    {
                        ((TintAwareDrawable) drawable).setTint(0xffa5a5a5);
                    }
                    else if (BuildVersionFlags.isLollipop)
                    {
                        drawable.setTint(0xffa5a5a5);
                    }
                }
            }
        }
    }
}
