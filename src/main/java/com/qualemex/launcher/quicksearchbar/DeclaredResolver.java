/*
 * Takes a declared search-bar style, a night-mode flag and an adaptive preference. It returns the
 * style's native variant only when both flags are true, and otherwise the declared style
 * unchanged.
 */
package com.qualemex.launcher.quicksearchbar;

import kotlin.jvm.functions.Function3;
import app.launcher.SearchBarStyle;

final class DeclaredResolver<T1, T2, T3, R> implements Function3<SearchBarStyle, Boolean, Boolean, SearchBarStyle> {
    public static final DeclaredResolver instance = new DeclaredResolver();

    DeclaredResolver() {
    }

    public SearchBarStyle invoke(SearchBarStyle declared, Boolean isNight, Boolean adaptivePref) {
        if (adaptivePref.booleanValue()) {
            if (isNight.booleanValue()) {
                return declared.getNativeStyle();
            }
        }
        return declared;
    }
}
