package com.qualemex.shared.preferences;

import android.content.Context;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;

/**
 * A titled group whose children are listed only while it is expanded. Settings screens put their
 * rarely used entries in one, collapsed by default; tapping the title opens or closes it.
 */
public class ExpandablePreferenceGroup extends PreferenceGroup {
    private boolean expanded = false;

    public ExpandablePreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExpandablePreferenceGroup(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public ExpandablePreferenceGroup(Context context) {
        this(context, null);
    }

    /**
     * The screen's adapter lists a group's children beside it only when this returns true, so a
     * collapsed group shows just its title.
     */
    @Override
    public boolean isOnSameScreenAsChildren() {
        return expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Rebuilds the screen's list only when the state changes.
     */
    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            notifyHierarchyChanged();
        }
    }

    @Override
    protected void onClick() {
        setExpanded(!expanded);
    }
}
