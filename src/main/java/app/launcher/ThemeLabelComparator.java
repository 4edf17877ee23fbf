/*
 * Sorts ThemeInfo entries by ascending sortOrder first and then by label through the supplied
 * Collator, so the label order follows the collator's locale rules.
 */
package app.launcher;

import app.launcher.ThemePickerFragment2.ThemeInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders themes by sort order, then alphabetically by label.
 */
class ThemeLabelComparator implements Comparator<ThemeInfo> {
    final ThemeLoadTask task;
    final Collator collator;

    ThemeLabelComparator(ThemeLoadTask task, Collator collator) {
        this.task = task;
        this.collator = collator;
    }

    @Override
    public int compare(ThemeInfo lhs, ThemeInfo rhs) {
        return compareLabels(lhs, rhs);
    }

    public int compareLabels(ThemeInfo lhs, ThemeInfo rhs) {
        if (lhs.sortOrder == rhs.sortOrder) {
            return this.collator.compare(lhs.label.toString(), rhs.label.toString());
        } else {
            // Lower sortOrder sorts first: 0 comes before 5 whatever the labels are.
            return lhs.sortOrder < rhs.sortOrder ? -1 : 1;
        }
    }
}
