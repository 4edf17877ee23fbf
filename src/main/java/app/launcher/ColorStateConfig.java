package app.launcher;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Drawable inflation that goes through the launcher's own Resources: a {@code <selector>} becomes
 * a StateListDrawableInflater, so its items are loaded through those Resources (and their theme),
 * and every other tag is left to the platform.
 */
public final class ColorStateConfig {
    private ColorStateConfig() {
    }

    /**
     * Reads a drawable from the start of an XML file.
     */
    public static Drawable createFromXml(final Resources r, final XmlPullParser parser, final Resources.Theme theme)
            throws XmlPullParserException, IOException {
        final AttributeSet attrs = Xml.asAttributeSet(parser);
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            // Skips to the root element.
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        return createFromXmlInner(r, parser, attrs, theme);
    }

    /**
     * Reads the drawable whose start tag the parser stands on.
     */
    public static Drawable createFromXmlInner(final Resources r, final XmlPullParser parser, final AttributeSet attrs,
            final Resources.Theme theme) throws XmlPullParserException, IOException {
        if ("selector".equals(parser.getName())) {
            final StateListDrawableInflater drawable = new StateListDrawableInflater();
            drawable.inflate(r, parser, attrs, theme);
            return drawable;
        }
        return Drawable.createFromXmlInner(r, parser, attrs, theme);
    }

    /**
     * Themed attributes when there is a theme, plain ones otherwise.
     */
    public static TypedArray obtainAttributes(final Resources r, final Resources.Theme theme, final AttributeSet attrs,
            final int[] styleable) {
        if (theme == null) {
            return r.obtainAttributes(attrs, styleable);
        }
        return theme.obtainStyledAttributes(attrs, styleable, 0, 0);
    }

    /**
     * Maps the framework's tintMode attribute values to their mode; any other value gives the
     * default.
     */
    public static PorterDuff.Mode parseTintMode(final int value, final PorterDuff.Mode defaultMode) {
        switch (value) {
            case 3: return PorterDuff.Mode.SRC_OVER;
            case 5: return PorterDuff.Mode.SRC_IN;
            case 9: return PorterDuff.Mode.SRC_ATOP;
            case 14: return PorterDuff.Mode.MULTIPLY;
            case 15: return PorterDuff.Mode.SCREEN;
            case 16: return PorterDuff.Mode.ADD;
            default: return defaultMode;
        }
    }
}
