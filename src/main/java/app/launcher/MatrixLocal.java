package app.launcher;

import android.graphics.Matrix;

public final class MatrixLocal extends ThreadLocal {

    @Override
    public Object get() {
        return obtainMatrix();
    }

    @Override
    public Object initialValue() {
        return createMatrix();
    }

    protected Matrix createMatrix() {
        return new Matrix();
    }

    /**
     * Per-thread instance, reset to identity on every get so no transform carries over.
     */
    public Matrix obtainMatrix() {
        final Matrix matrix = (Matrix) super.get();
        matrix.reset();
        return matrix;
    }

}
