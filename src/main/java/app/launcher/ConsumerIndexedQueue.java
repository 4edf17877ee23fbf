/*
 * Adds a consumer index to the padded array queue and looks up that field's offset once, at class
 * load, for Unsafe access.
 */
package app.launcher;

import rx.internal.util.unsafe.UnsafeAccess;

abstract class ConsumerIndexedQueue<E> extends PaddedArrayQueue<E> {
	protected static final long consumerIndexOffset;

	static {
		consumerIndexOffset = UnsafeAccess.addressOf(ConsumerIndexedQueue.class, "consumerIndex");
	}

	protected long consumerIndex;

	public ConsumerIndexedQueue(int capacity) {
		super(capacity);
	}
}
