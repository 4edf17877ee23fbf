/*
 * Value holding four corner ints, with equality and hash over all four. A default-argument
 * constructor can fill the missing corners from the ones given.
 */
package app.launcher;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ShadowConfig {
    final int topLeft;
    final int bottomLeft;
    final int topRight;
    final int bottomRight;

    public ShadowConfig(int i, int i2, int i3, int i4) {
        this.topLeft = i;
        this.bottomLeft = i2;
        this.topRight = i3;
        this.bottomRight = i4;
    }

    public /* synthetic */ ShadowConfig(int i, int i2, int i3, int i4, int i5, DefaultConstructorMarker defaultsMarker) {
        // Bits 2 and 4 copy topLeft into bottomLeft and topRight. Bit 8 sets bottomRight to the
        // resolved bottomLeft, which is topLeft when bit 2 is also set. Mask 14 therefore sets all
        // four corners to the first argument.
        this(i, (i5 & 2) != 0 ? i : i2, (i5 & 4) != 0 ? i : i3, (i5 & 8) != 0 ? (i5 & 2) != 0 ? i : i2 : i4);
    }

    public final int getBottomLeft() {
        return this.bottomLeft;
    }

    public final int getTopLeft() {
        return this.topLeft;
    }

    public final int getBottomRight() {
        return this.bottomRight;
    }

    public final int getTopRight() {
        return this.topRight;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ShadowConfig)) {
                return false;
            }
            ShadowConfig other = (ShadowConfig) obj;
            // Identity returns true. Otherwise all four corners must match.
            if (!(this.topLeft == other.topLeft) || !(this.bottomLeft == other.bottomLeft) || !(this.topRight == other.topRight) || !(this.bottomRight == other.bottomRight)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // Multiply-by-31 chain in field order. For corners (1, 2, 3, 4): ((1·31 + 2)·31 + 3)·31 +
        // 4 = 31810.
        return (((((this.topLeft * 31) + this.bottomLeft) * 31) + this.topRight) * 31) + this.bottomRight;
    }

    public String toString() {
        return "CornerColors(topLeft=" + this.topLeft + ", bottomLeft=" + this.bottomLeft + ", topRight=" + this.topRight + ", bottomRight=" + this.bottomRight + ")";
    }
}
