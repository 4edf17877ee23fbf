/*
 * Fades two horizontal bands of whatever a drawing block paints. setWidths gives the band heights,
 * and drawFadedEdges runs the block inside alpha layers and then erases part of each band with a
 * shared Paint. FadePaintSupplier builds the Paint lazily on first use, with no locking.
 */
package app.launcher;

import android.graphics.Canvas;
import android.graphics.Paint;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class EdgeFadeDrawer {
	private int leftWidth;
	private int rightWidth;
	private final Lazy paintHolder = LazyKt.lazy(LazyThreadSafetyMode.NONE, FadePaintSupplier.INSTANCE);

	static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EdgeFadeDrawer.class), "paint", "getPaint()Landroid/graphics/Paint;"))};

	public static final int getRightWidth(EdgeFadeDrawer drawer) {
		return drawer.rightWidth;
	}

	public static final int getLeftWidth(EdgeFadeDrawer drawer) {
		return drawer.leftWidth;
	}

	public static final Paint getPaint(EdgeFadeDrawer drawer) {
		Lazy holder = drawer.paintHolder;
		KProperty property = delegatedProperties[0];
		return (Paint) holder.getValue();
	}

	public final void setWidths(int left, int right) {
		this.leftWidth = left;
		this.rightWidth = right;
	}

	// Runs block, then fades out a band of leftWidth at the top and rightWidth at the bottom.
	public final void drawFadedEdges(final Canvas canvas, final int left, final int top, final int right, final int bottom, final Function0<Unit> block) {
		class DrawBlock extends Lambda implements Function0 {
			@Override
			public Object invoke() {
				// Both bands are skipped when VendorFeatures.isSdkAtLeast(27, 2) holds, and a
				// width of zero skips its own band. Each layer is opened before the block runs, so
				// the erase below affects only what the block drew in that band.
				if(!VendorFeatures.isSdkAtLeast(27, 2)) {
					if(EdgeFadeDrawer.getLeftWidth(EdgeFadeDrawer.this) > 0) {
						// Example: top 0 and leftWidth 24 give a layer over rows 0 to 24.
						canvas.saveLayer((float) left, (float) top, (float) right, (float) (top + EdgeFadeDrawer.getLeftWidth(EdgeFadeDrawer.this)), null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
					}

					if(EdgeFadeDrawer.getRightWidth(EdgeFadeDrawer.this) > 0) {
						canvas.saveLayer(left, bottom - EdgeFadeDrawer.getRightWidth(EdgeFadeDrawer.this), right, bottom, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
					}
				}

				block.invoke();
				if(!VendorFeatures.isSdkAtLeast(27, 2)) {
					if(EdgeFadeDrawer.getLeftWidth(EdgeFadeDrawer.this) > 0) {
						// The DST_OUT paint removes part of what the block drew across the whole
						// band, uniformly rather than as a gradient.
						canvas.drawRect(left, top, right, top + EdgeFadeDrawer.getLeftWidth(EdgeFadeDrawer.this), EdgeFadeDrawer.getPaint(EdgeFadeDrawer.this));
					}

					if(EdgeFadeDrawer.getRightWidth(EdgeFadeDrawer.this) > 0) {
						canvas.drawRect(left, bottom - EdgeFadeDrawer.getRightWidth(EdgeFadeDrawer.this), right, bottom, EdgeFadeDrawer.getPaint(EdgeFadeDrawer.this));
					}
				}

				return Unit.INSTANCE;
			}

			DrawBlock() {
				super(0);
			}
		}

		CanvasUtils.withSavedCanvas(canvas, (Function0) (new DrawBlock()));
	}
}
