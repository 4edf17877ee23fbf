/*
 * Gathers icon, text, background, margin and anchor style values as public mutable fields that
 * callers read and write directly. A single instance is shared through a lazily created accessor.
 * Numbers start at 0, and colors and the drawable start at null.
 */
package app.launcher;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public class StyleAttributes {

    /**
     * Starts false and is never changed in this class; callers set it.
     */
    public boolean enabled = false;

    public int iconSize = 0;
    public int iconPadding = 0;
    public ColorStateList iconTint = null;

    public ColorStateList backgroundTint = null;
    public ColorStateList textColor = null;
    public int textSize = 0;
    public int textStyle = 0;

    public Drawable background = null;
    public int elevation = 0;
    public int cornerRadius = 0;
    public ColorStateList rippleColor = null;
    public int strokeWidth = 0;
    public int maxLines = 0;
    public int minWidth = 0;

    public int marginStart = 0;
    public int marginEnd = 0;

    /**
     * Both horizontal edges and both sides default to START, while bottomEdge alone defaults to
     * END.
     */
    public AnchorSide startEdge = AnchorSide.START;
    public AnchorSide endEdge = AnchorSide.START;

    public AnchorSide bottomEdge = AnchorSide.END;

    public AnchorSide leftSide = AnchorSide.START;
    public AnchorSide rightSide = AnchorSide.START;

    private static StyleAttributes instance = null;

    // Returns the shared instance; it is only created when build is true.
    public static StyleAttributes getInstance(boolean build) {
        // Passing false before any call with true returns null, so such callers must handle null;
        // once created, the same instance is returned whatever the argument.
        if(instance == null && build)
            instance = new StyleAttributes();
        return instance;
    }

}
