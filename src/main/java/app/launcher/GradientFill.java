/*
 * Describes a sweep gradient centred at (50, 50) in a 100-unit square, using the given colors and
 * stop positions.
 */
package app.launcher;

import android.graphics.Shader;
import android.graphics.SweepGradient;

public final class GradientFill implements ShaderSpec {
	private final int id;
	private final int[] colors;
	private final float[] positions;
	public GradientFill(int id, int[] colors, float[] positions) {
		this.id = id;
		this.colors = colors;
		this.positions = positions;
	}
	
	@Override
	public Shader createShader() {
		return new SweepGradient(50, 50, colors, positions);
	}

	@Override
	public float getSize() {
		return 100;
	}

	@Override
	public float getScale() {
		// The scale reuses the size, so both are 100.
		return getSize();
	}
	
	@Override
	public int getId() {
		return id;
	}
}
