/*
 * Assigns a string's first character to an index section: digits, characters collating before "0",
 * characters collating after "Z", or a per-letter section. Checks run in that order, so digits are
 * claimed before the symbol collation test. Digits show "0-9" as the long title. Both collation
 * groups share the ellipsis short title and one shared long title set through setOtherTitle.
 * getSectionTitle repeats the same order to return only a short title without building a section.
 */
package app.launcher;

import android.text.TextUtils;

import java.text.Collator;

public class SectionTitles {

    /**
     * Fetched once for the default locale when the class loads; later locale changes do not reach
     * it.
     */
    private static Collator collator = Collator.getInstance();
    /**
     * Empty until setOtherTitle is called; it is the long title for both collation-based sections.
     */
    private static String otherTitle = "";

    public static void setOtherTitle(String title) {
        otherTitle = title;
    }

    /**
     * One possible section of stuff from A-Z or digits or symbols. "Matches" returns true if it fits
     * in this range and "getTitle" returns the section TITLE (like "A")
     */

    public static abstract class Section {
        public abstract boolean matches(char firstChar);

        public String getTitle() {
            return getShortTitle();
        }
        public abstract String getShortTitle();

        @Override
        public String toString() {
            return "Section{ title:" + getTitle() + " short:" + getShortTitle() + "}";
        }
    }


    /**
     * Any digit section. All such characters should get this title.
     */
    private static final Section digitSection = new Section() {
        @Override
        public boolean matches(char c) {
            return Character.isDigit(c);
        }

        @Override
        public String getShortTitle() {
            return "#";
        }

        @Override
        public String getTitle() {
            return "0-9";
        }
    };


    private static final Section symbolSection = new Section() {
        @Override
        public boolean matches(char c) {
            // Characters that collate before "0"
            return collator.compare("0", String.valueOf(c)) > 0;
        }

        @Override
        public String getTitle() {
            return otherTitle;
        }

        @Override
        public String getShortTitle() {
            return "\u2026";
        }
    };


    private static final Section alphaSection = new Section() {
        @Override
        public boolean matches(char c) {
            // Characters that collate after "Z"
            return collator.compare("Z", String.valueOf(c)) < 0;
        }

        @Override
        public String getTitle() {
            return otherTitle;
        }

        @Override
        public String getShortTitle() {
            return "\u2026";
        }
    };

    /**
     * A class for a single Character (0-9 or A-Z)
     */
    public final static class CharSection extends Section {
        char letter;
        public CharSection(char l) {
            // Stored in title case so 'a' and 'A' fall in the same section, 'A'.
            letter = Character.toTitleCase(l);
        }

        @Override
        public boolean matches(char c) {
            return Character.toTitleCase(c) == letter;
        }

        @Override
        public String getShortTitle() {
            return String.valueOf(letter);
        }
    }

    public static Section getSection(char c) {
        if (digitSection.matches(c))
            return digitSection;
        if (symbolSection.matches(c))
            return symbolSection;
        if (alphaSection.matches(c))
            return alphaSection;

        // A new instance is created on every call, so two calls for the same letter return
        // distinct objects.
        return new CharSection(c);
    }

    /**
     * Return the title of the section of this string
     */
    public static String getSectionTitle(CharSequence string) {
        String title;
        if (TextUtils.isEmpty(string)) {
            // A null or empty string gets the symbol short title, the ellipsis character.
            title = symbolSection.getShortTitle();
        } else {
            char c = string.charAt(0);
            if (digitSection.matches(c)) {
                title = digitSection.getShortTitle();
            } else if (symbolSection.matches(c)) {
                title = symbolSection.getShortTitle();
            } else if (alphaSection.matches(c)) {
                title = alphaSection.getShortTitle();
            } else {
                // Gives the same text as a CharSection's short title without creating one.
                title = String.valueOf(Character.toTitleCase(c));
            }
        }
        return title;
    }

}
