package com.qualemex.matcompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.qualemex.launcher.R;

import app.launcher.ColorUtils;
import app.launcher.ThemeColors2;

/**
 * A SwitchCompat that dialogs can recolour at run time to the colour of the item they edit, and
 * that bound preference rows can set without the thumb sliding.
 */
public class TintableSwitchCompat extends SwitchCompat {
    /**
     * The track alphas that appcompat uses: 30% when enabled, checked or not, and 10% disabled.
     */
    private static final int TRACK_ALPHA = 77;
    private static final int DISABLED_TRACK_ALPHA = 26;

    public TintableSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the place of the theme's colorControlActivated: the checked thumb gets the colour and
     * the checked track the same colour at the track alpha. Unchecked and disabled states keep the
     * theme's colours.
     */
    public void setTint(int color) {
        final Context context = getContext();
        final int thumbNormal = ThemeColors2.resolveColor(context, R.attr.colorSwitchThumbNormal);
        final int foreground = ThemeColors2.resolveColor(context, android.R.attr.colorForeground);
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        setThumbTintList(new ColorStateList(states, new int[]{
                ThemeColors2.getDisabledColor(context, R.attr.colorSwitchThumbNormal), color, thumbNormal}));
        setTrackTintList(new ColorStateList(states, new int[]{
                ColorUtils.withAlpha(foreground, DISABLED_TRACK_ALPHA), ColorUtils.withAlpha(color, TRACK_ALPHA),
                ColorUtils.withAlpha(foreground, TRACK_ALPHA)}));
    }

    /**
     * With animate false the thumb jumps to its end position, as when a recycled row is bound.
     */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
        if (!animate) {
            jumpDrawablesToCurrentState();
        }
    }
}
