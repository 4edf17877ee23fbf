package com.qualemex.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The radio group of the setup wizard pages. The wizard finds it by its "radio" tag and reads
 * the checked id to decide whether Next may be pressed, so it behaves exactly as a RadioGroup;
 * the layouts name this class so the wizard's groups can be told apart from the platform's.
 */
public class AltRadioGroup extends RadioGroup {

    public AltRadioGroup(final Context context) {
        super(context);
    }

    public AltRadioGroup(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
