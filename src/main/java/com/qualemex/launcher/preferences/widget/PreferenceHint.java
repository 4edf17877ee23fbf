/*
 * Renders a preference with the preference_hint layout and puts its icon, if any, at the start of
 * the title text, sized to the title's font. When there is no icon, the title's compound drawables
 * and their padding are cleared, so a reused row view does not keep an earlier icon.
 */
package com.qualemex.launcher.preferences.widget;

import com.qualemex.launcher.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PreferenceHint extends Preference
{
    public PreferenceHint(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.preferenceStyle);
    }
    
    public PreferenceHint(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        setLayoutResource(R.layout.preference_hint);
    }
    
    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);
        
        TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title == null) return;

        Drawable icon = getIcon();
        if (icon != null)
        {
            // The icon is a square with the title's text size in pixels; for example, 42.7px text
            // gives 42x42 bounds after the int cast.
            int textSize = (int) title.getTextSize();
            icon.setBounds(0, 0, textSize, textSize);
            // From API 17 the relative variant is used, so the icon stays on the start side in
            // right-to-left layouts.
            if (Build.VERSION.SDK_INT >= 17)
            {
                title.setCompoundDrawablesRelative(icon, null, null, null);
            }
            else
            {
                title.setCompoundDrawables(icon, null, null, null);
            }
        }
        else
        {
            title.setCompoundDrawablePadding(0);
            title.setCompoundDrawables(null, null, null, null);
        }
    }
}
