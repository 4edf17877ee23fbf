package app.launcher;

import android.graphics.Shader;

public final class SolidColorFill implements ShaderSpec {
    private final int color;

    /**
     * The argument is stored as the colour and returned by getId. This fill has no shader, and
     * its scale and width are always 0.
     */
    public SolidColorFill(int alpha) {
        this.color = alpha;
    }

    @Override
    public float getScale() {
        return 0.0f;
    }

    @Override
    public float getSize() {
        return 0.0f;
    }

    @Override
    public Shader createShader() {
        return null;
    }

    @Override
    public int getId() {
        return this.color;
    }
}
