/*
 * Static helpers that read colour attributes from a context's theme and apply tints to drawables
 * and views. Each attribute lookup puts the id into a shared one-element array, obtains a
 * TintTypedArray for it and recycles that array afterwards. getDisabledColor builds on both
 * lookups: it prefers the disabled entry of the attribute's colour state list, and otherwise dims
 * the plain colour by the theme's disabledAlpha. The static int arrays are state specs for such
 * lookups.
 */
package app.launcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import android.support.v7.widget.TintTypedArray;

public class ThemeColors2 {

	/**
	 * One TypedValue per thread, created on first use by getDisabledColor and reused afterwards.
	 */
	private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
	/**
	 * A negative attribute in a state spec means the state must be absent, so this spec matches a
	 * view that is not enabled.
	 */
	static final int[] stateDisabled = new int[]{
		-android.R.attr.state_enabled
	};
	static final int[] stateFocused = new int[]{
		android.R.attr.state_focused
	};
	static final int[] stateActivated = new int[]{
		android.R.attr.state_activated
	};
	static final int[] statePressed = new int[]{
		android.R.attr.state_pressed
	};
	static final int[] stateChecked = new int[]{
		android.R.attr.state_checked
	};
	static final int[] stateSelected = new int[]{
		android.R.attr.state_selected
	};
	static final int[] stateUnpressedUnfocused = new int[]{
		-android.R.attr.state_pressed,
		-android.R.attr.state_focused,
	};
	static final int[] stateEmpty = new int[]{};
	/**
	 * Reused by every attribute lookup here; each call overwrites its only entry before obtaining
	 * the attributes.
	 */
	private static final int[] singleStateBuffer = new int[1];

	public static int resolveColor(Context context, int attrId) {
		singleStateBuffer[0] = attrId;
		TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, null, singleStateBuffer);
		try {
			// Gives 0, fully transparent, when the attribute has no colour.
			return a.getColor(0, 0);
		}
		finally {
			// a.recycle() runs in finally, even when reading the color throws.
			a.recycle();
		}
	}

	public static ColorStateList resolveColorStateList(Context context, int attrId) {
		singleStateBuffer[0] = attrId;
		TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, null, singleStateBuffer);
		try {
			return a.getColorStateList(0);
		}
		finally {
			a.recycle();
		}
	}
	public static int getDisabledColor(final Context context, int attrId) {
		final ColorStateList colorStateList = resolveColorStateList(context, attrId);
		// A stateful list supplies its own disabled colour, falling back to its default colour
		// when no entry matches the disabled spec.
		if (colorStateList != null && colorStateList.isStateful()) {
			return colorStateList.getColorForState(stateDisabled, colorStateList.getDefaultColor());
		}
		else {
			TypedValue typedValue = typedValueCache.get();
			if (typedValue == null) {
				typedValue = new TypedValue();
				typedValueCache.set(typedValue);
			}
			final Resources.Theme theme = context.getTheme();
			theme.resolveAttribute(android.R.attr.disabledAlpha, typedValue, true);
			final int originalColor = resolveColor(context, attrId);
			// Scales the colour's own alpha by the theme's fraction: with disabledAlpha 0.5 and an
			// opaque colour, round(0.5 * 255) gives 128.
			return ColorUtils.withAlpha(
				originalColor,
				Math.round(
					typedValue.getFloat() *  Color.alpha(originalColor))
				);
		}
	}

	/**
	 * The attribute's colour with its own alpha scaled by alpha, as for a disabled state.
	 */
	public static int resolveColor(Context context, int attrId, float alpha) {
		final int color = resolveColor(context, attrId);
		// For example, alpha 0.38 on a colour with alpha 200 gives round(76.0) = 76.
		return ColorUtils.withAlpha(color, Math.round(alpha * Color.alpha(color)));
	}

	/**
	 * Tints in place, so drawables held by the caller change too; returns the same drawable.
	 */
	public static Drawable tintDrawable(Drawable drawable, int color) {
		DrawableCompat.setTint(drawable, color);
		return drawable;
	}

	public static Drawable tintDrawable(Drawable drawable, ColorStateList tint) {
		DrawableCompat.setTintList(drawable, tint);
		return drawable;
	}

	/**
	 * Tints the view's background, as the underline of a text field.
	 */
	public static void tintView(View view, ColorStateList tint) {
		ViewCompat.setBackgroundTintList(view, tint);
	}

	/**
	 * Tints one compound drawable: index 0 is left, 1 top, 2 right, 3 bottom.
	 */
	public static void tintView(TextView view, int index, int color) {
		tintDrawable(view.getCompoundDrawables()[index], color);
	}
}
