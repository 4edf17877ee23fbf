/*
 * Single function object that builds the erasing Paint for EdgeFadeDrawer's lazy holder. DST_OUT
 * mode removes destination pixels in proportion to the color's alpha.
 */
package app.launcher;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FadePaintSupplier extends Lambda implements Function0 {
	public static final FadePaintSupplier INSTANCE = new FadePaintSupplier();

	@Override
	public Object invoke() {
		Paint paint = new Paint();
		paint.setColor(0x80FFFFFF);
		paint.setXfermode((Xfermode) (new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)));
		return paint;
	}

	FadePaintSupplier() {
		super(0);
	}
}
