/*
 * Gives each thread its own two-element float array, reused and not cleared between uses.
 */
package app.launcher;

public final class FloatArrayLocal extends ThreadLocal<float[]> {

    @Override
    public float[] initialValue() {
        return createArray();
    }

    protected float[] createArray() {
        return new float[2];
    }

}
