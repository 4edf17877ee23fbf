package app.launcher;

import android.content.Context;
import android.view.View;
import android.widget.EdgeEffect;

/**
 * The overscroll glow GlowListView paints itself on platforms whose list draws no usable glow of
 * its own. It is the framework EdgeEffect with the calls the list makes; the list rotates the
 * canvas for the bottom edge, so one kind of glow serves both edges.
 */
public class EdgeGlow extends EdgeEffect {

    private EdgeGlow(final Context context) {
        super(context);
    }

    /**
     * Makes the glow for one edge of host. A null color keeps the theme's glow colour; any other
     * value replaces it. topEdge names the edge for the reader only: the glow is the same for
     * both, and the caller turns the canvas for the bottom one.
     */
    public static EdgeGlow create(final View host, final Integer color, final boolean topEdge) {
        final EdgeGlow glow = new EdgeGlow(host.getContext());
        if (color != null) {
            glow.setColor(color);
        }
        return glow;
    }
}
