package app.launcher;

import android.graphics.Shader;

/**
 * Describes a shader by id, along with its size and scale.
 */
public interface ShaderSpec {
    int getId();
    Shader createShader();
    float getSize();
    float getScale();
}
