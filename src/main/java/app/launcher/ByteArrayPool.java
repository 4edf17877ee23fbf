/*
 * Recycles 28 KB byte buffers. obtain reuses a pooled buffer or allocates one, and release keeps
 * at most 10, refusing buffers of any other length.
 */
package app.launcher;

import java.util.ArrayDeque;

public class ByteArrayPool {
	private final static ArrayDeque<byte[]> pool = new ArrayDeque<byte[]>();

	public static byte[] obtain() {
		byte[] obj;
		synchronized (pool) {
			obj = pool.pollFirst();
		}
		if(obj == null) {
			obj = new byte[28 * 1024];
		}
		return obj;
	}

	public static boolean release(byte[] obtain) {
		if(obtain != null && obtain.length == 28 * 1024) {
			synchronized (pool) {
				if(pool.size() < 10) {
					pool.add(obtain);
					return true;
				}
			}
		}
		return false;
	}
}
