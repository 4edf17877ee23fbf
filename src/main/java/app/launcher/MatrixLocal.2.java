package app.launcher;

import android.graphics.Matrix;

public final class MatrixLocal
extends ThreadLocal<Matrix> {
    /**
     * Gives each thread its own Matrix, created on that thread's first get.
     */
    MatrixLocal() {}

    protected Matrix createMatrix() {
        return new Matrix();
    }

    @Override
    public Matrix initialValue() {
        return this.createMatrix();
    }

}
