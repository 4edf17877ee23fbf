/*
 * Keeps one Matrix per thread and resets it to identity on every get, so callers start from a
 * clean transform yet share one object per thread.
 */
package app.launcher;

import android.graphics.Matrix;

public final class MatrixLocal extends ThreadLocal<Matrix> {
    MatrixLocal() {}

    @Override
    public Matrix get() {
        return obtainMatrix();
    }

    @Override
    public Matrix initialValue() {
        return this.createMatrix();
    }

    protected Matrix createMatrix() {
        return new Matrix();
    }

    public Matrix obtainMatrix() {
        final Matrix matrix = super.get();
        matrix.reset();
        return matrix;
    }

}
