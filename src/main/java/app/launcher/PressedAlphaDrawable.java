/*
 * Wrapper drawable that reports itself as stateful, so it receives state changes, and switches its
 * alpha between 255 and 149.
 */
package app.launcher;

import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawableWrapper;

public class PressedAlphaDrawable extends DrawableWrapper {
	private boolean pressed = false;

	@Override
	public boolean isStateful() {
		return true;
	}

	// Dims the drawable while it is pressed or focused.
	@Override
	public boolean setState(int[] stateSet) {
		boolean statePressed = false;
		boolean pressed = this.pressed;

		for(int i : stateSet) {
			if(i == 16842919 || i == 16842908) {
				statePressed = true;
			}
		}

		if(statePressed != pressed) {
			this.pressed = statePressed;
			if(statePressed) {
				this.setAlpha(149);
			} else {
				this.setAlpha(255);
			}
		}

		// The local pressed still holds the old value, so this returns true when either the
		// wrapped state or the alpha changed, telling the caller to redraw.
		return !super.setState(stateSet) && pressed == statePressed?false:true;
	}

	public PressedAlphaDrawable(Drawable d) {
		super(d);
		this.setBounds(d.getBounds());
	}
}
