/*
 * Immutable value with a scale, horizontal and vertical offsets, an icon shape and four corner
 * values. Two instances are equal when all five fields match, and the hash covers the same fields.
 * Callers that leave out the corner values get a ShadowConfig whose four corners are zero.
 */
package app.launcher;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class IconConfig {
    private final float scale;
    private final int horizontalOffset;
    private final int verticalOffset;
    private final IconShape shape;
    private final ShadowConfig cornerColors;

    public IconConfig(float scale, int horizontalOffset, int verticalOffset, IconShape shape, ShadowConfig cornerColors) {
        this.scale = scale;
        this.horizontalOffset = horizontalOffset;
        this.verticalOffset = verticalOffset;
        this.shape = shape;
        this.cornerColors = cornerColors;
    }

    /**
     * Default-argument constructor. Only bit 16 of the mask is checked. When it is set, the passed
     * cornerColors is ignored and a new ShadowConfig(0, 0, 0, 0) is used. For example, mask 16
     * with a null argument still yields four zero corners.
     */
    public /* synthetic */ IconConfig(float scale, int horizontalOffset, int verticalOffset, IconShape shape, ShadowConfig cornerColors, int mask, DefaultConstructorMarker defaults) {
        this(scale, horizontalOffset, verticalOffset, shape, (mask & 16) != 0 ? new ShadowConfig(0, 0, 0, 0) : cornerColors);
    }

    public final int getHorizontalOffset() {
        return horizontalOffset;
    }

    public final ShadowConfig getCornerColors() {
        return cornerColors;
    }

    public final float getScale() {
        return scale;
    }

    public final IconShape getShape() {
        return shape;
    }

    public final int getVerticalOffset() {
        return verticalOffset;
    }

    /**
     * Passes mask 16, so every instance built through this constructor gets its own zero-filled
     * ShadowConfig rather than null.
     */
    public IconConfig(float scale, int horizontalOffset, int verticalOffset, IconShape shape) {
        this(scale, horizontalOffset, verticalOffset, shape, null, 16, null);
    }

    public static final Companion Companion = new Companion(null);
    /**
     * Preset with scale 1, no offsets, shape NONE and zero corners, built through the same mask-16
     * path as the four-argument constructor.
     */
    private static final IconConfig DEFAULT_RESULT = new IconConfig(1.0f, 0, 0, IconShape.NONE, null, 16, null);
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaults) {
            this();
        }
    }

    @Override
    public boolean equals(Object other) {
        // Identity short-circuits to true. Otherwise the other object must be an IconConfig with
        // every field equal.
        if (this != other) {
            if (!(other instanceof IconConfig)) {
                return false;
            }

            IconConfig that = (IconConfig) other;

            // Float.compare is used instead of == so that NaN equals NaN and 0.0f differs from
            // -0.0f. This keeps equals consistent with the floatToIntBits value used in hashCode.
            if (Float.compare(this.scale, that.scale) != 0
                    || !(this.horizontalOffset == that.horizontalOffset)
                    || !(this.verticalOffset == that.verticalOffset)
                    || !Intrinsics.areEqual(this.shape, that.shape)
                    || !Intrinsics.areEqual(this.cornerColors, that.cornerColors)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 chain in field order. A null shape or null cornerColors
        // contributes 0.
        int result = Float.floatToIntBits(this.scale);
        result = result * 31 + this.horizontalOffset;
        result = result * 31 + this.verticalOffset;
        result = result * 31 + (this.shape != null ? this.shape.hashCode() : 0);
        return result * 31 + (this.cornerColors != null ? this.cornerColors.hashCode() : 0);
    }

    public String toString() {
        return "IconNormalizationResult(scale=" + this.scale + ", horizontalOffset=" + this.horizontalOffset + ", verticalOffset=" + this.verticalOffset + ", shape=" + this.shape + ", cornerColors=" + this.cornerColors + ")";
    }
}
