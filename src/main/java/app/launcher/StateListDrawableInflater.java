/*
 * Inflates a state-list drawable from XML with an optional theme. inflate first fills the
 * container's constant state from stateAttrs. It then walks the direct <item> children, building a
 * state set from each item's attributes and a drawable from its drawable attribute or from a
 * nested element through ColorStateConfig. State changes are held back while items are added and
 * applied once at the end. addState, setAlpha and setColorFilter also record what was added or set
 * in fields of this class.
 */
package app.launcher;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StateListDrawableInflater extends StateListDrawable {
    /**
     * The order must match the index constants below, because TypedArray positions follow this
     * requested array.
     */
    private static int[] stateAttrs = {android.R.attr.visible, android.R.attr.variablePadding,
            android.R.attr.constantSize, android.R.attr.enterFadeDuration, android.R.attr.exitFadeDuration,
            android.R.attr.dither, android.R.attr.autoMirrored};
    private static int visibleIndex = 0;
    private static int variablePaddingIndex = 1;
    private static int constantSizeIndex = 2;
    private static int enterFadeIndex = 3;
    private static int exitFadeIndex = 4;
    private static int ditherIndex = 5;
    private static int autoMirroredIndex = 6;

    private List<Drawable> drawables = new ArrayList<>();
    private boolean alphaSet = false;
    private boolean colorFilterSet = false;
    private boolean addingState = false;

    void setVisibleFromArray(Resources r, XmlPullParser parser, TypedArray a, int index)
            throws XmlPullParserException, IOException
                    {
        // Can only hide: a false attribute calls setVisible(false, false), while true or absent
        // leaves visibility as it is.
        boolean temp = a.getBoolean(index, isVisible());
        if (!temp) setVisible(false, false);
    }

    @SuppressLint("NewApi")
    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws XmlPullParserException, IOException {
        // Inflate this outer DrawableContainer normally.
        TypedArray a = ColorStateConfig.obtainAttributes(r, theme, attrs, stateAttrs);
        setVisibleFromArray(r, parser, a, visibleIndex);
        DrawableContainerState constantState = (DrawableContainerState) getConstantState();
        constantState.setVariablePadding(a.getBoolean(variablePaddingIndex, false));
        constantState.setConstantSize(a.getBoolean(constantSizeIndex, false));
        constantState.setEnterFadeDuration(a.getInt(enterFadeIndex, 0));
        constantState.setExitFadeDuration(a.getInt(exitFadeIndex, 0));
        setDither(a.getBoolean(ditherIndex, true));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            setAutoMirrored(a.getBoolean(autoMirroredIndex, false));
        }
        a.recycle();

        int type;
        // The loop ends at the END_TAG that closes this element, the first one below innerDepth,
        // or at the end of the document.
        int innerDepth = parser.getDepth() + 1;
        int depth;
        while ((type=parser.next()) != XmlPullParser.END_DOCUMENT
                && ((depth=parser.getDepth()) >= innerDepth
                || type != XmlPullParser.END_TAG)) {

            if (type != XmlPullParser.START_TAG) continue;
            // Only <item> elements that are direct children are handled; deeper elements and other
            // tags are skipped.
            if (depth > innerDepth || !parser.getName().equals("item")) continue;

            int drawableRes = 0;
            int i = 0;
            int j = 0;
            int numAttrs = attrs.getAttributeCount();
            int[] states = new int[numAttrs];
            // Each attribute other than drawable becomes a state: its resource id when true, and
            // the negated id when false, so state_pressed=false adds -state_pressed. An attribute
            // with no resource id ends the scan, and any attributes after it are ignored.
            for (i = 0; i < numAttrs; ++i) {
                int stateResId = attrs.getAttributeNameResource(i);
                if (stateResId == 0) break;
                if (stateResId == android.R.attr.drawable) {
                    drawableRes = attrs.getAttributeResourceValue(i, 0);
                } else {
                    states[j++] = attrs.getAttributeBooleanValue(i, false) ? stateResId : -stateResId;
                }
            }
            // Cuts the array down to the j states actually written.
            states = StateSet.trimStateSet(states, j);

            Drawable dr;
            if (drawableRes != 0) {
                // From Lollipop on, the theme is passed so that themed attributes in the child
                // resolve.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)dr = r.getDrawable(drawableRes, theme);
                else dr = r.getDrawable(drawableRes);
            } else {
                // Skips whitespace text to reach the first child. An item with neither a drawable
                // attribute nor a child element is an error.
                while ((type=parser.next()) == XmlPullParser.TEXT) {}
                if (type != XmlPullParser.START_TAG) {
                    throw new XmlPullParserException(
                            parser.getPositionDescription()
                                    + ": <item> tag requires a 'drawable' attribute or "
                                    + "child tag defining a drawable");
                }
                dr = ColorStateConfig.createFromXmlInner(r, parser, attrs, theme);
            }

            // Suppress state updates while a state is being added.
            addingState = true;
            addState(states, dr);
            addingState = false;
        }
        // Applies the current state once every item is present, because updates were held back
        // during addState.
        onStateChange(getState());
    }

    @Override
    public boolean onStateChange(int[] stateSet) {
        // Returns false while an item is being added, so intermediate states aren't reported as
        // changes.
        if (addingState) return false;
        else return super.onStateChange(stateSet);
    }

    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        // A null drawable still goes to the framework but is not recorded in drawables.
        if (drawable != null) drawables.add(drawable);
        super.addState(stateSet, drawable);
    }

    @Override
    public void setAlpha(int alpha) {
        alphaSet = true;
        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        colorFilterSet = true;
        super.setColorFilter(colorFilter);
    }

    @Override
    public boolean selectDrawable(int index) {
        return super.selectDrawable(index);
    }

    @Override
    public void jumpToCurrentState() {
        super.jumpToCurrentState();
    }
}
