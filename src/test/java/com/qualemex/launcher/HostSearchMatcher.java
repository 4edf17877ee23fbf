package com.qualemex.launcher;

import android.support.v4.util.ArrayMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Pattern;

/**
 * The host's part: Android's regular expressions (ICU) match Unicode block names loosely, so
 * "InHangulJamoExtendedA" names the block "Hangul Jamo Extended-A"; the JVM's, which Robolectric
 * runs, know the block only as "InHangul_Jamo_Extended_A" and refuse the pattern the search
 * matcher compiles. This builds the matcher as Android does, with the block names the JVM knows.
 * Registered, with its class instrumented, in robolectric.properties.
 */
@Implements(DrawerSearchView.SearchMatcher.class)
public class HostSearchMatcher {
    @RealObject
    private DrawerSearchView.SearchMatcher matcher;

    @Implementation
    protected void __constructor__() {
        ReflectionHelpers.setField(matcher, "prefixCache", new ArrayMap<>());
        ReflectionHelpers.setField(matcher, "hangulCache", new ArrayMap<>());
        ReflectionHelpers.setField(matcher, "hangulPattern", Pattern.compile("[\\p{InHangul_Jamo}\\p{InHangul_Compatibility_Jamo}"
                + "\\p{InHangul_Syllables}\\p{InHangul_Jamo_Extended_A}\\p{InHangul_Jamo_Extended_B}]"));
    }
}
