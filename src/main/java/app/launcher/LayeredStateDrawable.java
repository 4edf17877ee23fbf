package app.launcher;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Layer list built from entries (a drawable and its layer id) instead of XML, so the pre-Lollipop
 * ripple (HotspotDrawable) can be given its content and mask layers in code.
 */
public class LayeredStateDrawable extends LayerDrawable {

    /**
     * One layer: the drawable and the id it is known by (android.R.id.mask marks the ripple's
     * mask, which is not drawn as content).
     */
    public static final class ColorStateEntry {
        public final Drawable drawable;
        public final int id;

        public ColorStateEntry(final Drawable drawable, final int id) {
            this.drawable = drawable;
            this.id = id;
        }
    }

    protected LayeredStateDrawable(final ColorStateEntry[] entries) {
        super(drawablesOf(entries));
        for (int i = 0; i < entries.length; i++) {
            setId(i, entries[i].id);
        }
    }

    private static Drawable[] drawablesOf(final ColorStateEntry[] entries) {
        final Drawable[] drawables = new Drawable[entries.length];
        for (int i = 0; i < entries.length; i++) {
            drawables[i] = entries[i].drawable;
        }
        return drawables;
    }
}
