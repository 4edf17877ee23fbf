package com.qualemex.launcher;

import android.content.pm.LauncherActivityInfo;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Android trims from an app's label only the characters that draw nothing
 * (spaces and invisible marks), asking the font whether a character has a glyph. Robolectric's
 * Paint has no font and answers that none has one, so every label is trimmed away and the
 * package name shows instead. Registered for every test in robolectric.properties.
 */
@Implements(LauncherActivityInfo.class)
public class HostLauncherActivityInfo {

    @Implementation
    protected static boolean isTrimmable(final Paint paint, final CharSequence c) {
        if (c.length() == 0 || Character.codePointCount(c, 0, c.length()) != 1) {
            return false;
        }
        final int codePoint = Character.codePointAt(c, 0);
        final int type = Character.getType(codePoint);
        return Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint)
                || type == Character.FORMAT || type == Character.CONTROL;
    }
}
