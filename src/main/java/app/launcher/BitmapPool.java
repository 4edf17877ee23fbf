/*
 * Keeps released bitmaps behind soft references so the garbage collector can still reclaim them,
 * and hands one back for an exact width and height. Pooling works only while
 * BuildVersionFlags.isLegacyHtcSafe is set. Otherwise obtain returns null and release refuses
 * every bitmap. All access to the list is synchronized on the list itself.
 */
package app.launcher;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Pool of reusable mutable ARGB_8888 bitmaps held by soft references.
 */
public class BitmapPool {
	private final static ArrayList<SoftReference<Bitmap>> pool = new ArrayList<SoftReference<Bitmap>>();

	public static Bitmap obtain(int w, int h) {
		Bitmap bitmap = null;
		if (BuildVersionFlags.isLegacyHtcSafe) {
			synchronized (pool) {
				if (pool.size() > 0) {
					// Cleared references are dropped during the scan. The first w×h bitmap is
					// removed from the list before it is returned, so it leaves the pool.
					for (Iterator<SoftReference<Bitmap>> it = pool.iterator(); it.hasNext();) {
						final Bitmap b = it.next().get();
						if (b == null) {
							it.remove();
						} else if (b.getWidth() == w && b.getHeight() == h) {
							it.remove();
							return b;
						}
					}
				}
			}
		}
		return bitmap;
	}

	public static Bitmap createOrObtain(int w, int h) {
		Bitmap res = obtain(w, h);
		if (res == null) {
			res = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} else {
			// A pooled bitmap still holds its old pixels, so it is cleared to transparent before
			// use.
			res.eraseColor(0x00000000);
		}
		return res;
	}
	
	public static boolean release(Bitmap obtain) {
		if (BuildVersionFlags.isLegacyHtcSafe) {
		    if(!obtain.isMutable() || obtain.getConfig() != Bitmap.Config.ARGB_8888) {
		        TaggedLogger.forTag("Nova.BitmapSoftHeap").log("rejecting invalid bitmap %b %s", obtain.isMutable(), obtain.getConfig());
		        return false;
            }
			synchronized (pool) {
				pool.add(new SoftReference<Bitmap>(obtain));
			}
		
            UiLock.wakeWaiters();
			return true;
		} else {
			return false;
		}
	}
	
	public static void clear() {
		synchronized (pool) {
			for (int i=pool.size()-1; i >= 0; --i) {
				final SoftReference<Bitmap> ref = pool.get(i);
				final Bitmap bmp = ref.get(); 
				if (bmp != null) {
					bmp.recycle();
				}
				ref.clear();
			}
			pool.clear();
		}
	}
}
