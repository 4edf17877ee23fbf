package app.launcher;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * The icon of a contact result without a photo: a round tile coloured from the contact's lookup
 * key, so one contact always gets the same colour, with the first letter of its name. Contacts
 * whose name does not start with a letter get the tile alone.
 */
public class ContactDrawable extends Drawable {
    /** Material 600 tones; a contact's key picks one of them. */
    private static final int[] TILE_COLORS = {
            0xFFE53935, 0xFFD81B60, 0xFF8E24AA, 0xFF5E35B1, 0xFF3949AB, 0xFF1E88E5,
            0xFF039BE5, 0xFF00ACC1, 0xFF00897B, 0xFF43A047, 0xFF7CB342, 0xFFF4511E,
            0xFF6D4C41, 0xFF546E7A};

    private final Paint tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect letterBounds = new Rect();
    private final char[] letter = new char[1];
    private boolean hasLetter;
    private float scale = 1f;

    public ContactDrawable(final Resources res) {
        letterPaint.setColor(0xFFFFFFFF);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        tilePaint.setColor(TILE_COLORS[0]);
    }

    /**
     * name gives the letter, key the colour; a null key takes the name's colour.
     */
    public void setContact(final String name, final String key) {
        hasLetter = !TextUtils.isEmpty(name) && Character.isLetter(name.charAt(0));
        if (hasLetter) {
            letter[0] = Character.toUpperCase(name.charAt(0));
        }
        final String colorKey = key != null ? key : name;
        tilePaint.setColor(colorKey == null ? TILE_COLORS[0]
                : TILE_COLORS[Math.abs(colorKey.hashCode() % TILE_COLORS.length)]);
        invalidateSelf();
    }

    /** The letter's height as a fraction of the tile's, at most 1. */
    public void setScale(final float scale) {
        this.scale = Math.min(1f, scale);
        invalidateSelf();
    }

    @Override
    public void draw(final Canvas canvas) {
        final Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        final float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, tilePaint);
        if (hasLetter) {
            letterPaint.setTextSize(scale * radius * 2 * 0.67f);
            letterPaint.getTextBounds(letter, 0, 1, letterBounds);
            canvas.drawText(letter, 0, 1, bounds.exactCenterX(),
                    bounds.exactCenterY() + letterBounds.height() / 2f, letterPaint);
        }
    }

    @Override
    public void setAlpha(final int alpha) {
        tilePaint.setAlpha(alpha);
        letterPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        tilePaint.setColorFilter(colorFilter);
        letterPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
